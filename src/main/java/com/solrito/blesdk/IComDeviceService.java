/*
 * Declares the operations the app calls on ComDeviceSdk. Every one returns void, and those that
 * take an ICallback report through it. Adapter and characteristic-value methods carry Com names,
 * while discovery and connection methods keep Bluetooth names.
 */
package com.solrito.blesdk;

import android.content.Context;

import com.solrito.blesdk.bean.BleDevice;
import com.solrito.blesdk.callback.ICallback;
import com.solrito.blesdk.callback.IComLogCallback;

public interface IComDeviceService {

    //  通讯适配器初始化
    void init(Context context);

    //  打开通讯适配器
    void openComAdapter(Context appContext, ICallback callback);

    //  关闭通讯适配器
    void closeComAdapter(ICallback callback);

    //  启动适配器搜索
    void startBluetoothDevicesDiscovery(BleDevice bleDevice, ICallback callback);

    //  获取适配器状态
    void getBluetoothAdapterState(ICallback callback);

    //  停止适配器搜索
    void stopBluetoothDevicesDiscovery(ICallback callback);

    //  监听适配器状态
    void onBluetoothAdapterStateChange(ICallback callback);

    //  取消监听适配器状态
    void offBluetoothAdapterStateChange(ICallback callback);

    //  监听有新设备被发现
    void onBluetoothDeviceFound(ICallback callback);

    //  连接设备
    void createBLEConnection(String deviceId, long timeout, ICallback callback);

    //  获取设备服务
    void getBLEDeviceServices(String deviceId, ICallback callback);

    //  获取设备特征值
    void getBLEDeviceCharacteristics(String deviceId, String serviceId, ICallback callback);

    //  监听连接状态变化
    void onBLEConnectionStateChange(ICallback callback);


    //  监听特征值数据
    void onComValueChange(ICallback callback);


    //  写特征值数据
    void writeComValue(byte[] data, long timeout, ICallback callback);


    //  监听特征值数据变化
    void notifyComValueChange(ICallback callback);


    /**
     * Takes no callback, so nothing comes back except an exception.
     */
    void setBleDeviceData(String deviceId,String serviceId,String characteristicId);

    /**
     * The lookup result for the given id arrives through the callback.
     */
    void getDeviceByDeviceId(String deviceId,ICallback callback);

    void clearOnlineDevice();

    /**
     * Keeps its BLE name even in this Com-named interface, and needs the device id.
     */
    void closeBLEConnection(String deviceId, ICallback callback);

    /**
     * Takes an IComLogCallback; ComDeviceSdk hands it to setBleLogCallback.
     */
    void setLogCallback(IComLogCallback callback);

    /**
     * Void and callback-free; ComDeviceSdk forwards the flag unchanged.
     */
    void setEnableReceiveBle(boolean checked);
}
