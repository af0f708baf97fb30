// Stand-in for the AMap SDK's MarkerOptions: what a marker is built from (chained setters).
package com.amap.api.maps.model;

public class MarkerOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    // Markers are never dragged here.
    public MarkerOptions draggable(boolean draggable) {
        // The flag is ignored here, unlike the AMap SDK, which keeps it.
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
