package com.solrito.blesdk.bean;

/**
 * 设备服务: the service UUID as lowercase text, and whether it is a primary service.
 */
public class BleService {
    private String uuid;
    private boolean primary;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    @Override
    public String toString() {
        return "BleService{uuid='" + uuid + "', primary=" + primary + '}';
    }
}
