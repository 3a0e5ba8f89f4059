/*
 * Gives the app one process-wide object that implements IComDeviceService and answers every
 * interface method by forwarding it to a single IBleDeviceService held in a static field.
 * getSingleInstance creates the service and the instance together on first use, and every later
 * call reuses them. All forwarded methods return void, so results come back through the ICallback
 * each one passes along. The comFlag value is set through setComFlag and defaults to BLE_FLAG.
 */
package com.solrito.blesdk;

import android.content.Context;

import com.solrito.blesdk.bean.BleDevice;
import com.solrito.blesdk.bean.ComFlagConstants;
import com.solrito.blesdk.callback.ICallback;
import com.solrito.blesdk.callback.IComLogCallback;
import com.solrito.blesdk.impl.BleDeviceServiceImpl;

public class ComDeviceSdk implements IComDeviceService {

    /**
     * volatile makes the unlocked null check in getSingleInstance see either null or a fully built
     * object, never a half-constructed one.
     */
    private static volatile ComDeviceSdk comDeviceSdk;
    /**
     * Static and shared by every caller. The methods below use it with no null check, which holds
     * because the only way to obtain an instance also assigns it.
     */
    private static IBleDeviceService bleDeviceServiceImpl;

    private int comFlag = ComFlagConstants.BLE_FLAG;//默认蓝牙ble方式

    /**
     * Private, so getSingleInstance is the only construction path, and that ties creation of the
     * service to creation of the instance.
     */
    private ComDeviceSdk() {}

    // 双重校验
    public static ComDeviceSdk getSingleInstance() {
        // Fast path: after the first call, readers return the published instance without taking
        // the lock.
        if (comDeviceSdk == null) {
            synchronized (ComDeviceSdk.class) {
                // Tested again under the lock because two threads can both pass the first check;
                // the second thread to enter must not build a second service.
                if (comDeviceSdk == null) {
                    // Built in the same locked block, so the service is created exactly once,
                    // together with the instance, and before the instance is published: a
                    // thread that sees the instance also sees the service. Nothing here
                    // reassigns it afterwards.
                    bleDeviceServiceImpl = new BleDeviceServiceImpl();
                    comDeviceSdk = new ComDeviceSdk();
                }
            }
        }
        return comDeviceSdk;
    }

    public void setComFlag(int comFlag) {
        this.comFlag = comFlag;
    }

    @Override
    public void init(Context context) {
        // The Context goes through unchanged; what is kept from it is up to the service.
        bleDeviceServiceImpl.init(context);
    }

    @Override
    public void closeComAdapter(ICallback callback) {
        // The Com-named adapter calls map onto the service's Bluetooth adapter calls.
        bleDeviceServiceImpl.closeBluetoothAdapter(callback);
    }

    @Override
    public void openComAdapter(Context appContext, ICallback callback) {
        bleDeviceServiceImpl.openBluetoothAdapter(appContext, callback);
    }


    @Override
    public void writeComValue(byte[] data, long timeout, ICallback callback) {
        bleDeviceServiceImpl.writeBLECharacteristicValue(data, timeout, callback);
    }


    @Override
    public void notifyComValueChange(ICallback callback) {
        // Always passes true, so through this facade notifications can only be switched on; no
        // call here passes false.
        bleDeviceServiceImpl.notifyBLECharacteristicValueChange(true, callback);
    }


    @Override
    public void getBluetoothAdapterState(ICallback callback) {
      bleDeviceServiceImpl.getBluetoothAdapterState(callback);
    }


    @Override
    public void startBluetoothDevicesDiscovery(BleDevice bleDevice, ICallback callback) {
        bleDeviceServiceImpl.startBluetoothDevicesDiscovery(bleDevice, callback);
    }


    @Override
    public void stopBluetoothDevicesDiscovery(ICallback callback) {
        bleDeviceServiceImpl.stopBluetoothDevicesDiscovery(callback);
    }


    @Override
    public void onBluetoothAdapterStateChange(ICallback callback) {
        bleDeviceServiceImpl.onBluetoothAdapterStateChange(callback);
    }


    @Override
    public void offBluetoothAdapterStateChange(ICallback callback) {
        bleDeviceServiceImpl.offBluetoothAdapterStateChange(callback);
    }


    @Override
    public void onBluetoothDeviceFound(ICallback callback) {
        bleDeviceServiceImpl.onBluetoothDeviceFound(callback);
    }


    @Override
    public void createBLEConnection(String deviceId, long timeout, ICallback callback) {
        bleDeviceServiceImpl.createBLEConnection(deviceId, timeout, callback);
    }


    @Override
    public void getBLEDeviceServices(String deviceId, ICallback callback) {
        bleDeviceServiceImpl.getBLEDeviceServices(deviceId, callback);
    }


    @Override
    public void getBLEDeviceCharacteristics(String deviceId, String serviceId, ICallback callback) {
        bleDeviceServiceImpl.getBLEDeviceCharacteristics(deviceId, serviceId, callback);
    }


    @Override
    public void onBLEConnectionStateChange(ICallback callback) {
        bleDeviceServiceImpl.onBLEConnectionStateChange(callback);
    }


    @Override
    public void onComValueChange(ICallback callback) {
        // The Com-named listener maps to the service's characteristic-value listener, which is a
        // separate call from notifyComValueChange.
        bleDeviceServiceImpl.onBLECharacteristicValueChange(callback);
    }

    @Override
    public void setBleDeviceData(String deviceId,String serviceId,String characteristicId) {
        bleDeviceServiceImpl.setBleDeviceData(deviceId,serviceId,characteristicId);
    }

    @Override
    public void getDeviceByDeviceId(String deviceId,ICallback callback) {
        bleDeviceServiceImpl.getDeviceByDeviceId(deviceId,callback);
    }

    @Override
    public void clearOnlineDevice() {
        bleDeviceServiceImpl.clearOnlineDevice();
    }


    @Override
    public void closeBLEConnection( String deviceId,ICallback callback) {
        bleDeviceServiceImpl.closeBLEConnection(deviceId,callback);
    }

    @Override
    public void setLogCallback(IComLogCallback callback) {
        // Renamed here: setLogCallback reaches setBleLogCallback, and it takes an IComLogCallback,
        // not an ICallback.
        bleDeviceServiceImpl.setBleLogCallback(callback);
    }

    @Override
    public void setEnableReceiveBle(boolean checked) {
        bleDeviceServiceImpl.setEnableReceiveBle(checked);
    }

}
