/*
 * Maps connectivity and Wi-Fi broadcasts onto an optional INetListener. A general connectivity
 * change asks NetUtil for the current state and reports a disconnect when it returns -1, otherwise
 * a connect. A Wi-Fi network-state change reports disconnect or connect from the NetworkInfo
 * attached to the intent. Signal-strength changes and Wi-Fi being switched on or off are only
 * logged.
 */
package com.jalrario.cdi.js.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.NetUtil;
import com.jalrario.cdi.js.listener.INetListener;

public class NetBroadcastReceiver extends BroadcastReceiver {
    String TAG = "NetBroadcastReceiver";
    private INetListener listener;

    public void setListener(INetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The four action checks are separate ifs, but an intent carries one action, so at most
        // one branch does any work.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int netWorkState = NetUtil.getNetWorkState(context);
            LogUtil.d(TAG, "网络状态发生了变化" + netWorkState);
            // -1 is the only value treated as offline; any other value counts as connected.
            if (-1 == netWorkState) {
                if (listener != null) {
                    listener.onDisconnected();
                }
            } else {
                if (listener != null) {
                    // onConnected receives null on both connect paths, so a listener gets no
                    // network details from its argument.
                    listener.onConnected(null);
                }
            }
        }

        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            LogUtil.d(TAG, "wifi信号强度变化");
        }

        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo extraInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Intermediate states such as CONNECTING or DISCONNECTING match neither branch and
            // produce no callback.
            if (extraInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                if (listener != null) {
                    listener.onDisconnected();
                }
                LogUtil.d(TAG, "wifi断开");

            } else if (extraInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                // The connection info is read only to log the SSID; it has no effect on what the
                // listener is told.
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (listener != null) {
                    listener.onConnected(null);
                }
                LogUtil.d(TAG, "连接到网络 " + wifiInfo.getSSID());

            }

        }

        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // With WIFI_STATE_DISABLED as the default, an intent without the extra is logged as
            // Wi-Fi switched off.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);

            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                LogUtil.d(TAG, "系统关闭wifi");

            } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                LogUtil.d(TAG, "系统开启wifi");

            }

        }
    }
}
