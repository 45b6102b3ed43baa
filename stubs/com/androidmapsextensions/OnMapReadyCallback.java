// Stands in for android-maps-extensions' OnMapReadyCallback.
package com.androidmapsextensions;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
