/*
 * Chooses the coordinates in onCreate before anything else is built, because both the map and the
 * two list fragments read mLat and mLng. initMap centres a green marker on that point, and
 * initSlidingTable puts a new-posts fragment and a hot-posts fragment, each given the same
 * coordinates, behind two tabs. The MapView needs the activity's lifecycle passed to it, so
 * onCreate, onResume, onPause and onDestroy each forward their call.
 */
package com.app.pineapple.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.app.common.IntentKeys;
import com.app.common.util.SPUtils;
import com.app.pineapple.R;
import com.app.pineapple.adapter.TabPagerAdapter;
import com.app.pineapple.view.fragment.SliverHotFragment;
import com.app.pineapple.view.fragment.SliverNewFragment;
import com.app.slidingtablelayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a point on the map with the new and hot posts around it. show_location 1 takes the point
 * from show_lat/show_lng, 0 takes the stored user location.
 */
public class LocationActivity extends BaseActivity {

    /**
     * The coordinates are kept as the strings they arrive as, from the intent or from SPUtils.
     * They are parsed to doubles only for the marker, and the fragments receive the strings
     * unchanged.
     */
    private MapView mMapView;
    private String mLat;
    private String mLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // A missing show_location counts as 0 and selects the stored location. If that location
        // was never saved, both values fall back to "0", and the marker sits at latitude 0,
        // longitude 0.
        if (getIntent().getIntExtra(IntentKeys.SHOW_LOCATION, 0) == 1) {
            mLat = getIntent().getStringExtra(IntentKeys.SHOW_LAT);
            mLng = getIntent().getStringExtra(IntentKeys.SHOW_LNG);
        } else {
            mLat = SPUtils.getString(this, "USER_LOCATION_LATITUDE", "0");
            mLng = SPUtils.getString(this, "USER_LOCATION_LONGITUDE", "0");
        }
        // Both initMap and initSlidingTable read mLat and mLng, so they must run after the branch
        // above.
        initTopBar();
        initMap(savedInstanceState);
        initSlidingTable();
    }

    private void initTopBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar title is emptied so that only the separate title view shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.location_title);
        toolbar.setBackgroundResource(R.color.default_actionbar);
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map_view);
        // The MapView gets the activity's onCreate, with the saved state, before its map is read.
        mMapView.onCreate(savedInstanceState);
        AMap aMap = mMapView.getMap();
        LatLng latLng = new LatLng(Double.valueOf(mLat), Double.valueOf(mLng));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        aMap.addMarker(markerOptions);
        // The zoom is two levels below the map's maximum; for example, a maximum of 20 opens the
        // camera at 18.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getMaxZoomLevel() - 2));
    }

    private void initSlidingTable() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        List<String> tabNames = new ArrayList<>();
        tabNames.add(getString(R.string.tab_new));
        tabNames.add(getString(R.string.tab_hot));

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(SliverNewFragment.newInstance(mLat, mLng));
        fragments.add(SliverHotFragment.newInstance(mLat, mLng));
        // The tab names are listed in the same order as the fragments, because getPageTitle looks
        // up titles by the same position.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabNames, fragments);
        viewPager.setAdapter(tabPagerAdapter);
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setCustomTabView(R.layout.view_sliding_tab, R.id.name);
        tabLayout.setViewPager(viewPager);
        // The indicator uses the same colour as the toolbar background set in initTopBar.
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.default_actionbar));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing destruction to the MapView ends the lifecycle forwarding that started in
        // initMap.
        mMapView.onDestroy();
    }
}
