/*
 * Network state callbacks; onConnected alone carries a WifiInfo, and the other two take no
 * arguments.
 */
package com.jalrario.cdi.js.listener;

import android.net.wifi.WifiInfo;

public interface INetListener {

    void onConnected(WifiInfo wifiInfo);
    void onClose();
    void onDisconnected();
}
