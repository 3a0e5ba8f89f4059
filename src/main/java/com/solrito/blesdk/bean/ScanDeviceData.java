/*
 * Holds what one scan result reports about a device, as a mutable holder with getters and setters
 * and no checks. The address and system name sit next to values parsed from the advertising data,
 * so the two names can differ.
 */
package com.solrito.blesdk.bean;

import java.util.List;
import java.util.Map;

/**
 * 搜索到的设备: address, system name, the local name and the manufacturer data (hex) from the
 * advertising data, the advertised service UUIDs, the service data (UUID to hex) and the signal
 * strength.
 */
public class ScanDeviceData {
    private String deviceId;
    private String name;
    /**
     * Comes from the advertising data, not from the system, so it can differ from name.
     */
    private String localName;
    /**
     * The text form of the manufacturer bytes; ScanRecordUtil keeps the two little-endian company
     * identifier bytes at their start.
     */
    private String advertisData;
    private List<String> advertisServiceUUIDs;
    /**
     * Keys are UUID text; each value is the hex of the bytes that follow the UUID in one service
     * data structure.
     */
    private Map<String, String> serviceData;
    /**
     * Signal strength in dBm, as the scan reported it.
     */
    private int RSSI;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getAdvertisData() {
        return advertisData;
    }

    public void setAdvertisData(String advertisData) {
        this.advertisData = advertisData;
    }

    public List<String> getAdvertisServiceUUIDs() {
        return advertisServiceUUIDs;
    }

    public void setAdvertisServiceUUIDs(List<String> advertisServiceUUIDs) {
        this.advertisServiceUUIDs = advertisServiceUUIDs;
    }

    public Map<String, String> getServiceData() {
        return serviceData;
    }

    public void setServiceData(Map<String, String> serviceData) {
        this.serviceData = serviceData;
    }

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    @Override
    public String toString() {
        return "ScanDeviceData{" +
                "deviceId='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", localName='" + localName + '\'' +
                ", advertisData='" + advertisData + '\'' +
                ", advertisServiceUUIDs=" + advertisServiceUUIDs +
                ", serviceData=" + serviceData +
                ", RSSI=" + RSSI +
                '}';
    }
}
