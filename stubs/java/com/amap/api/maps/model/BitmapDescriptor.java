// Stand-in for the AMap SDK's BitmapDescriptor: a marker icon, here only the hue it was made with.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }
}
