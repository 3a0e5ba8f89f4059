package com.solrito.blesdk.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 连接设备监听
 */
public interface IConnectLockListener {
    /**
     * The device for the address is known and the connection starts.
     */
    void onFoundDevice(BluetoothDevice device);

    void onSuccess(String result);

    void onFail(int code);
}
