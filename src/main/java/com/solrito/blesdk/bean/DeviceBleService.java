package com.solrito.blesdk.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Queue;

/**
 * BluetoothComService's state for one device, keyed there by the device address: the GATT link,
 * the ids last used, the characteristic being written and the packets still to send.
 */
public class DeviceBleService {
    private BluetoothDevice device;
    private String deviceId;
    private BluetoothGatt bluetoothGatt;
    private int connectionState;
    private int scanState;
    private boolean connected;
    private String serviceUuid;
    private String characteristicId;
    private BluetoothGattCharacteristic characteristicWrite;
    /**
     * Volatile: the write path waits on another thread until the previous queue is drained.
     */
    private volatile Queue<byte[]> dataQueue;
    /**
     * The whole value of the last write, before it was split into packets.
     */
    private byte[] values;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public void setScanState(int scanState) {
        this.scanState = scanState;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public String getCharacteristicId() {
        return characteristicId;
    }

    public void setCharacteristicId(String characteristicId) {
        this.characteristicId = characteristicId;
    }

    public BluetoothGattCharacteristic getCharacteristicWrite() {
        return characteristicWrite;
    }

    public void setCharacteristicWrite(BluetoothGattCharacteristic characteristicWrite) {
        this.characteristicWrite = characteristicWrite;
    }

    public Queue<byte[]> getDataQueue() {
        return dataQueue;
    }

    public void setDataQueue(Queue<byte[]> dataQueue) {
        this.dataQueue = dataQueue;
    }

    public void setValues(byte[] values) {
        this.values = values;
    }
}
