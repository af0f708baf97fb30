// Stand-in for the AMap SDK's Marker: a marker placed on the map by AMap.addMarker.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }
}
