package com.solrito.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public class NetUtil {

    /**
     * @return -1 without a connected network, otherwise the ConnectivityManager TYPE_* of the
     * active one (TYPE_MOBILE 0, TYPE_WIFI 1 ...)
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return -1;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static boolean isNetWorkConnect() {
        return getNetWorkState(Service.getApplicationContext()) != -1;
    }
}
