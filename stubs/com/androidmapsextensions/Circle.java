// Stands in for android-maps-extensions' Circle.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public interface Circle {

    boolean contains(LatLng position);

    Object getData();
}
