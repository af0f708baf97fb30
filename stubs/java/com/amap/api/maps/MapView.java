// Stand-in for the AMap SDK's MapView: a plain view with a flat background in place of map tiles.
// A tap reaches the AMap's OnMapClickListener with the camera's target.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final AMap mMap = new AMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        setClickable(true);
    }

    // No tiles are loaded, so the lifecycle calls have nothing to start or release.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return mMap;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        mMap.click();
        return handled;
    }
}
