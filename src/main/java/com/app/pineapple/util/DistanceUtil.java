/*
 * Measures the straight-line distance from the user's saved location to a given point and returns
 * it as kilometre text; a saved coordinate that is missing defaults to "0".
 */
package com.app.pineapple.util;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.app.common.util.DecimalUtils;
import com.app.common.util.SPUtils;

public class DistanceUtil {

    public static String getDistance(Context context, String longitude, String latitude) {

        String lat = SPUtils.getString(context, "USER_LOCATION_LATITUDE", "0");
        String lon = SPUtils.getString(context, "USER_LOCATION_LONGITUDE", "0");

        LatLng startLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
        LatLng endLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));

        // AMap returns metres, so 2500 m becomes 2.5 before DecimalUtils formats it; any input
        // that does not parse as a double makes Double.valueOf throw.
        float distance = AMapUtils.calculateLineDistance(startLatLng, endLatLng);
        return DecimalUtils.getDecimalNumber(distance / 1000) + " km";
    }
}
