/*
 * Reports one change of link state for one device address.
 */
package com.solrito.blesdk.bean;

/**
 * 连接状态变化: the device address and whether the link is now up.
 */
public class ConnectState {
    private String deviceId;
    private boolean connected;

    public ConnectState() {
    }

    /**
     * Fills both fields at once; BleDeviceServiceImpl builds it this way with connected true only
     * for STATE_CONNECTED.
     */
    public ConnectState(String deviceId, boolean connected) {
        this.deviceId = deviceId;
        this.connected = connected;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public String toString() {
        return "ConnectState{deviceId='" + deviceId + "', connected=" + connected + '}';
    }
}
