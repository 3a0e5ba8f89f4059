package com.solrito.blesdk.bean;

import java.util.List;

/**
 * 搜索参数: the service UUIDs to filter on (none means every device), the scan period and the
 * interval between found-device reports, both in milliseconds, and whether a device already
 * reported in this scan is reported again.
 */
public class BleDevice {
    private List<String> services;
    private long timeout;
    private boolean allowDuplicatesKey;
    private int interval;

    public List<String> getServices() {
        return services;
    }

    public void setServices(List<String> services) {
        this.services = services;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isAllowDuplicatesKey() {
        return allowDuplicatesKey;
    }

    public void setAllowDuplicatesKey(boolean allowDuplicatesKey) {
        this.allowDuplicatesKey = allowDuplicatesKey;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
