/*
 * Receives the services of a connected device, or a failure code instead.
 */
package com.solrito.blesdk.bluetooth;

import com.solrito.blesdk.bean.BleService;

import java.util.List;

/**
 * 获取设备服务监听
 */
public interface IServicesDiscoveredListener {
    void getBLEDeviceServices(List<BleService> bleServices);

    void onFail(int code);
}
