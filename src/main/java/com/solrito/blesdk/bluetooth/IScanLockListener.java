package com.solrito.blesdk.bluetooth;

import com.solrito.blesdk.bean.ScanDeviceData;

import java.util.List;

/**
 * 搜索结果监听
 */
public interface IScanLockListener {
    /**
     * One batch of found devices. The list is the service's own and is cleared after this call.
     */
    void onFoundDevice(List<ScanDeviceData> scanDeviceDataList);

    /**
     * The scan period ran out (not called for a stop asked by the app).
     */
    void onScanFinished();
}
