/*
 * Declares the Bluetooth Low Energy operations that ComDeviceSdk forwards to, one per facade
 * method, under Bluetooth-specific names. Every method returns void, and those that take an
 * ICallback report through it.
 */
package com.solrito.blesdk;

import android.content.Context;

import com.solrito.blesdk.bean.BleDevice;
import com.solrito.blesdk.callback.ICallback;
import com.solrito.blesdk.callback.IComLogCallback;

public interface IBleDeviceService {


    //  BLE初始化
    void init(Context context);

    //  打开适配器
    void openBluetoothAdapter(Context appContext, ICallback callback);

    //  关闭适配器
    void closeBluetoothAdapter(ICallback callback);

    //  获取适配器状态
    void getBluetoothAdapterState(ICallback callback);

    //  启动适配器搜索
    void startBluetoothDevicesDiscovery(BleDevice bleDevice, ICallback callback);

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
    void onBLECharacteristicValueChange(ICallback callback);

    //  写特征值数据
    void writeBLECharacteristicValue(byte[] data,long timeout, ICallback callback);

    //  监听特征值数据变化
    void notifyBLECharacteristicValueChange(boolean notify, ICallback callback);


    /**
     * Void with no callback, so after the three ids go in, nothing is reported back except an
     * exception.
     */
    void setBleDeviceData(String deviceId,String serviceId,String characteristicId);

    void getDeviceByDeviceId(String deviceId,ICallback callback);

    void clearOnlineDevice();

    /**
     * Unlike closeBluetoothAdapter, this takes a device id as well as a callback.
     */
    void closeBLEConnection(String deviceId, ICallback callback);

    /**
     * The log listener is an IComLogCallback, a separate type from the ICallback used by the other
     * methods here.
     */
    void setBleLogCallback(IComLogCallback callback);

    /**
     * A flag setter with no callback; ComDeviceSdk passes its argument straight through.
     */
    void setEnableReceiveBle(boolean checked);
}
