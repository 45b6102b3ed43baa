// Stands in for android-maps-extensions' ClusteringSettings (kept by the map; the stand-in draws no clusters).
package com.androidmapsextensions;

public class ClusteringSettings {

    ClusterOptionsProvider clusterOptionsProvider;
    boolean addMarkersDynamically;

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider clusterOptionsProvider) {
        this.clusterOptionsProvider = clusterOptionsProvider;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }
}
