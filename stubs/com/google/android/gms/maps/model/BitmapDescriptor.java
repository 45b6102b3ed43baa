// Stands in for the Google Maps SDK's BitmapDescriptor: an opaque marker image (a resource id, a hue or a bitmap).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor[" + source + "]";
    }
}
