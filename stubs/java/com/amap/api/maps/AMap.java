// Stand-in for the AMap SDK's AMap: the map behind a MapView, keeping its markers, camera and
// click listener. Nothing is rendered.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 10f);
    private OnMapClickListener mOnMapClickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    AMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mPosition;
    }

    public float getMaxZoomLevel() {
        return 19f;
    }

    /**
     * Returns every marker, even off-screen ones; the SDK gives only those in view.
     */
    public List<Marker> getMapScreenMarkers() {
        return mMarkers;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    // A tap on the view counts as a tap on the camera's target.
    void click() {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(mCameraPosition.target);
        }
    }
}
