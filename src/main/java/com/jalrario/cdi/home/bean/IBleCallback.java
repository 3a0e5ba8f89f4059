/*
 * Callback for BLE outcomes: success, failure by int flag plus BleFailMsg, sent text, connection,
 * discovery and value changes.
 */
package com.jalrario.cdi.home.bean;

public interface IBleCallback {
    void onSuccess(Object object);
    void onFailed(int flag, BleFailMsg msg);
    void onSendValue(String sendValue);
    void onConnectSuccess(Object object);
    void onDiscoverSuccess(Object table);
    void onCharacterValueChange(Object object);
}
