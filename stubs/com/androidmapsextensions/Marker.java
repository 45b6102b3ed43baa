// Stands in for android-maps-extensions' Marker: what addMarker was given, copied at that time.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    final BitmapDescriptor icon;
    private final Object data;

    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        data = options.data;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getData() {
        return data;
    }

    /** The stand-in draws no clusters: every marker is a single one. */
    public boolean isCluster() {
        return false;
    }

    public List<Marker> getMarkers() {
        return null;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
