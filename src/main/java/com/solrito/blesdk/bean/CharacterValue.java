/*
 * Carries one received packet as four strings: the device address, the service and characteristic
 * ids it came from, and the payload. It is a mutable holder with no checks, so any field stays
 * null until set, and toString quotes each one.
 */
package com.solrito.blesdk.bean;

/**
 * 设备发来的一包数据: where it came from and its bytes as uppercase hex.
 */
public class CharacterValue {
    private String deviceId;
    private String serviceId;
    private String characteristicId;
    /**
     * Hex text, two characters per byte, so three received bytes give six characters.
     */
    private String value;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getCharacteristicId() {
        return characteristicId;
    }

    public void setCharacteristicId(String characteristicId) {
        this.characteristicId = characteristicId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "CharacterValue{deviceId='" + deviceId + "', serviceId='" + serviceId
                + "', characteristicId='" + characteristicId + "', value='" + value + "'}";
    }
}
