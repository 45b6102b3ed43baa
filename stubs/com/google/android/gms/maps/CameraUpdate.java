// Stands in for the Google Maps SDK's CameraUpdate: how a camera call moves the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;

    CameraUpdate(CameraPosition position, LatLng target) {
        this.position = position;
        this.target = target;
    }

    /** The camera after this update; a new target alone keeps zoom, tilt and bearing. */
    public CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
    }
}
