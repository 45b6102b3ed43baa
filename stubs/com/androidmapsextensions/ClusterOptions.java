// Stands in for android-maps-extensions' ClusterOptions.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ClusterOptions {

    BitmapDescriptor icon;

    public ClusterOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
