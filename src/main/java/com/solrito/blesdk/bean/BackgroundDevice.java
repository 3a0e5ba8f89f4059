/*
 * Plain holder for one device's connection report: its id, the service and characteristic UUIDs,
 * and a connected flag. The setters do no checks, and each field stays null or false until its
 * setter runs.
 */
package com.solrito.blesdk.bean;

/**
 * 已连接设备的信息, as getDeviceByDeviceId reports it: an unknown address gives only
 * connected false.
 */
public class BackgroundDevice {
    private String deviceId;
    private String serviceUuid;
    private String characteristicId;
    /**
     * Defaults to false, so a report whose other fields were never set still reads as not
     * connected.
     */
    private boolean connected;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public String getCharacteristicId() {
        return characteristicId;
    }

    public void setCharacteristicId(String characteristicId) {
        this.characteristicId = characteristicId;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
