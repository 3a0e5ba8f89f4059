/*
 * Receives the characteristics of one service once they are read, or a failure code instead.
 */
package com.solrito.blesdk.bluetooth;

import com.solrito.blesdk.bean.BleCharacteristics;

import java.util.List;

/**
 * 获取服务特征值监听
 */
public interface IDeviceCharacterListener {
    void getBLEDeviceCharacteristics(List<BleCharacteristics> characteristics);

    void onFail(int code);
}
