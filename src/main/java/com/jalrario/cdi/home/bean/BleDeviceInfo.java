/*
 * Holds the three string ids for a BLE link to the VCI as plain getters and setters with no
 * checks, so each field stays null until set.
 */
package com.jalrario.cdi.home.bean;

/**
 * The connected VCI: device id, service id and the write characteristic id.
 */
public class BleDeviceInfo {

    private String deviceId;
    private String serviceId;
    /**
     * Nothing here checks this id against serviceId or deviceId.
     */
    private String characterId;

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

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }
}
