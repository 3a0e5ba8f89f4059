package com.solrito.blesdk.bluetooth;

/**
 * 连接状态变化监听
 */
public interface IConnectStateChangeListener {
    /**
     * @param state a BluetoothProfile state, e.g. STATE_CONNECTED or STATE_DISCONNECTED
     */
    void onChange(String deviceId, int state);
}
