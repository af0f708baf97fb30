// Stand-in for the AMap SDK's UiSettings: the map's on-screen controls. The stand-in map draws no
// logo or zoom buttons, so these settings have nothing to change.
package com.amap.api.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setLogoPosition(int position) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
