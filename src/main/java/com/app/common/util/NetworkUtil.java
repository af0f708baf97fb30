/*
 * Reports whether an active network exists and is connected; with no active network
 * getActiveNetworkInfo returns null, which gives false. Needs the ACCESS_NETWORK_STATE permission.
 */
package com.app.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class name : NetworkUtil.java <br>
 * Description : 网络状态 <br>
 */
public class NetworkUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
