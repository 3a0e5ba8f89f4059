/*
 * Drives Android Bluetooth LE as a central: it scans and batches advertisement reports, connects
 * over GATT, discovers services and the MTU, lists characteristics, turns on notifications, writes
 * commands in packets and forwards incoming notifications. Per-device state lives in
 * deviceBleServiceMap keyed by address, while one listener slot per operation is shared by all
 * devices and must be set through its setter before the matching call. A connection goes connect,
 * then discoverServices from the main-thread handler, then an optional MTU request, then service
 * listing. A write queues packets and sends each next one only from onCharacteristicWrite, with
 * retries and timeouts on a background handler.
 */
package com.solrito.blesdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.solrito.blesdk.bean.BackgroundDevice;
import com.solrito.blesdk.bean.BleCharacteristics;
import com.solrito.blesdk.bean.BleErrorCode;
import com.solrito.blesdk.bean.BleService;
import com.solrito.blesdk.bean.CharacterProperties;
import com.solrito.blesdk.bean.CharacterValue;
import com.solrito.blesdk.bean.DeviceBleService;
import com.solrito.blesdk.bean.ScanDeviceData;
import com.solrito.blesdk.callback.ICallback;
import com.solrito.blesdk.callback.IComLogCallback;
import com.solrito.blesdk.util.ByteUtil;
import com.solrito.blesdk.util.LogUtil;
import com.solrito.blesdk.util.ThreadManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * 蓝牙操作类
 **/
public class BluetoothComService {
    private static final String TAG = "BluetoothComService";
    /**
     * Connection states for curConnState and for each DeviceBleService; stopConnectRunnable treats
     * anything other than STATE_CONNECTED at its deadline as a timeout.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    /**
     * Scan states kept in mScanState and returned by getScanState; STATE_SCAN_DEVICE_FOUND is set
     * by both scan callbacks and survives the end of the scan period, while a period with no
     * result falls back to STATE_NOT_SCANNING.
     */
    private static final int STATE_NOT_SCANNING = 0;
    private static final int STATE_SCANNING = 1;
    private static final int STATE_SCAN_DEVICE_FOUND = 2;
    private final Context context;
    /**
     * Background handler created in the constructor; it carries the scan stop, batched scan
     * delivery, connect timeout, write timeout and write retries, so removeCallbacks on it is how
     * each of those is cancelled.
     */
    private final Handler handler;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Entries are added in startConnect and removed on disconnect, on a failed or lost connection
     * and in disconnectAll; most public operations look their device up here and give up when the
     * address is absent.
     */
    private final Map<String, DeviceBleService> deviceBleServiceMap = Collections.synchronizedMap(new HashMap<>());// 存放多个BLE
    /**
     * Filled from notifications, drained in onCharacteristicChanged.
     */
    private final Queue<BluetoothGattCharacteristic> receiveDataQueue = new LinkedList<>();   //接收数据的队列
    /**
     * Taken as milliseconds by postDelayed in connect; the default 10 is replaced by each
     * startConnect that passes its checks, and a value of 0 or less posts no connect timeout.
     */
    private long connectTimeout = 10;
    /**
     * Only read while startScan builds its filters; stopScan and resetData clear it.
     */
    private List<String> scanServiceUuids;
    /**
     * Milliseconds by which each found device delays foundDeviceRunnable, so results reach the
     * scan listener in batches rather than one by one; stopScan sets it back to 0.
     */
    private int interval;
    /**
     * When true every advertisement is reported, including repeats from the same address; when
     * false searchMacList lets each address through once per startScan.
     */
    private boolean allowDuplicatesKey;
    /**
     * Address of the device that several operations act on. It is written by connect, a successful
     * connection, getBLEDeviceServices, getDeviceCharacters and toWaitSendValue, and read later by
     * message 4, stopScanRunnable and waitSendValueRun, so those act on whichever device was set
     * last.
     */
    private String deviceId;
    /**
     * Set by stopScanRunnable when the scan period ends; while true, foundDeviceRunnable clears
     * pending results without delivering them. startScan and resetData set it back to false.
     */
    private boolean isStopScan;//是否停止扫描
    /**
     * Last scan state passed to stateChangeListener; onChange is called only when mScanState
     * differs from it, which keeps the listener from firing on every advertisement.
     */
    private int curBleState = STATE_NOT_SCANNING;
    /**
     * Gate for incoming notifications: writeCharacteristic sets it false, writeSendValue sets it
     * to the result of the latest GATT write, and onCharacteristicChanged drops notifications
     * while it is false. setCurWriteResult lets callers open the gate without a write.
     */
    private boolean curWriteResult;//当前写数据的返回结果
    /**
     * True while onCharacteristicChanged is draining receiveDataQueue; a notification that arrives
     * during the drain is only queued and then picked up by the loop already running.
     */
    private boolean isRunningParse;//是否正在解析数据
    /**
     * Addresses already reported in the current scan when duplicates are not allowed; created on
     * the first startScan and emptied by every later one.
     */
    private List<String> searchMacList;//临时存放搜索到的MAC地址

    /**
     * Handler 主线程
     */
    private final MainHandler mainHandler = new MainHandler(Looper.getMainLooper());

    /**
     * 主线程的Handler，用来处理连接相关的消息
     */
    private final class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, "msg code : " + msg.what);
            switch (msg.what) {
                // Message 2 comes from onConnectionStateChange when a connection ends with a
                // non-success status, with the device address in obj; the GATT is disconnected,
                // its service cache refreshed while the object is still open, and then closed.
                case 2:
                    String address = (String) msg.obj;
                    //  发现了连接失败
                    DeviceBleService deviceBleService = deviceBleServiceMap.get(address);
                    if(null != deviceBleService){
                        BluetoothGatt mBluetoothGatt = deviceBleService.getBluetoothGatt();
                        if(null != mBluetoothGatt){
                            mBluetoothGatt.disconnect();
                            refreshBluetoothCache(mBluetoothGatt);
                            mBluetoothGatt.close();
                        }
                    }
                    // The entry is removed even when it held no GATT; resetData then clears
                    // deviceId and every listener, including the connect listener the failure was
                    // reported to.
                    deviceBleServiceMap.remove(address);
                    resetData();
                    break;
                // Message 4 arrives 500 ms after a successful connection. It looks the device up
                // by deviceId as it stands when the message is handled, not by the address of the
                // connection that sent it, and starts service discovery, whose result comes back
                // in onServicesDiscovered.
                case 4:
                    DeviceBleService bleService = deviceBleServiceMap.get(deviceId);
                    if(null != bleService){
                        BluetoothGatt mBluetoothGatt = bleService.getBluetoothGatt();
                        if(null != mBluetoothGatt){
                            // The return value is only logged; when discovery cannot start, the
                            // 3.5-second watchdog posted at connection time reports the failure.
                            boolean discoverServiceResult = mBluetoothGatt.discoverServices();
                            LogUtil.d(TAG, "discoverServiceResult:" + discoverServiceResult);
                        }
                    }
                    break;
                // Message 5 is the service discovery watchdog; it fails the pending services
                // listener with BleErrNoService and clears it, so a later discovery result finds
                // no listener in getBLEDeviceServices and reports nothing.
                case 5:
                    if (servicesDiscoveredListener != null) {
                        servicesDiscoveredListener.onFail(BleErrorCode.BleErrNoService);//  扫描服务失败
                        servicesDiscoveredListener = null;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Read by getScanState; disconnect and disconnectAll also reset it to STATE_NOT_SCANNING.
     */
    private int mScanState = STATE_NOT_SCANNING;//手机搜索状态
    /**
     * One connection state for all devices, unlike the per-device state in DeviceBleService;
     * stopConnectRunnable reads it at its deadline.
     */
    private int curConnState = STATE_DISCONNECTED;
    /**
     * One flag for all devices: set by any successful connection and cleared by any dropped link,
     * disconnect or disconnectAll, so with several devices it reflects the latest of those events.
     */
    private boolean isConnected = false;//是否已经连接
    /**
     * 停止扫描的线程
     */
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the background handler when the period given to startScan, or 60 seconds,
            // runs out. isStopScan is set before stopping so a pending foundDeviceRunnable
            // discards its batch, and onScanFinished is sent while the scan listener stays set.
            try {
                isStopScan = true;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.stopLeScan(leCallback);
                    }
                } else {
                    if (mBLEScanner != null) {
                        mBLEScanner.stopScan(scanCallback);
                    }
                }
                if (scanLockListener != null) {
                    scanLockListener.onScanFinished();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: a scan that found a device leaves mScanState at 2, while one that found
            // nothing moves it from 1 to 0. The result is also copied into the entry for deviceId
            // when that device has one.
            if (mScanState != STATE_SCAN_DEVICE_FOUND) {
                //  没有发现设备
                mScanState = STATE_NOT_SCANNING;
            }
            DeviceBleService bleService = deviceBleServiceMap.get(deviceId);
            if(null != bleService){
                bleService.setScanState(mScanState);
            }
        }
    };
    /**
     * 停止连接的线程
     */
    private final Runnable stopConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports BleErrTimeOut to the connect listener when the connection is not up by the
            // deadline; it only calls onFail, and the GATT opened by connect is left as it is.
            if (curConnState != STATE_CONNECTED) {// 连接失败
                if (connectLockListener != null)
                    connectLockListener.onFail(BleErrorCode.BleErrTimeOut);
            }
        }
    };
    /**
     * 定时返回扫描结果
     */
    private final List<ScanDeviceData> scanDeviceDataList = new ArrayList<>();
    private final Runnable foundDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            // Each found device posts another run of this with the same interval, so several runs
            // can follow each other; the first delivers everything collected so far and a later
            // run delivers only what was added since the clear.
            if (scanLockListener != null) {
                // After the scan period ends, pending batches are discarded instead of delivered.
                // Locked with the scan callback's add, so no device arrives between delivery and clear.
                synchronized (scanDeviceDataList) {
                    if (!isStopScan) {
                        scanLockListener.onFoundDevice(scanDeviceDataList);
                    }
                    scanDeviceDataList.clear();
                }
            }
        }
    };

    /**
     * 写命令超时
     */
    private final Runnable writeCharacterRunnable = new Runnable() {
        @Override
        public void run() {
            // Write timeout, armed after each accepted packet. It drops any packet awaiting retry
            // and its runnable, reports BleWriteTimeOut and clears the write listener, so the next
            // writeCharacteristic returns at once unless setWriteCharacterListener is called
            // again.
            curSendValues = null;
            handler.removeCallbacks(waitSendValueRun);
            if (writeCharacterListener != null) {
                writeCharacterListener.onFail(BleErrorCode.BleWriteTimeOut, "命令超时不回");
                writeCharacterListener = null;
            }
        }
    };
    /**
     * 旧的搜索回调
     */
    private final BluetoothAdapter.LeScanCallback leCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices whose name is null or empty are skipped and never reach the scan listener.
            if (device == null || TextUtils.isEmpty(device.getName())) return;
            LogUtil.i(TAG, "onLeScan:" + device.getAddress());
            LogUtil.i(TAG, "getScanState():" + getScanState());
            try {
                // Trace: after startScan mScanState is 1 and curBleState 0, so the first device
                // fires onChange(1) and then sets mScanState to 2; the second device sees 1
                // against 2 and fires onChange(2); from then on both are 2 and nothing more fires.
                if (stateChangeListener != null && curBleState != mScanState) {
                    //  因为这里的状态是很快的，每扫描出一个新设备的时候状态就会变化一次，所以这里不应该每次都会调
                    curBleState = mScanState;
                    stateChangeListener.onChange(getScanState());
                }
                mScanState = STATE_SCAN_DEVICE_FOUND;
                if (scanLockListener != null) {
                    // With no scan listener the device is neither reported nor added to
                    // searchMacList, so it can still be reported once a listener is set.
                    if (allowDuplicatesKey) {//重复上传扫描到的设备
                        getSearchDeviceData(device, rssi, scanRecord);
                    } else if (!searchMacList.contains(device.getAddress())) {
                        searchMacList.add(device.getAddress());
                        getSearchDeviceData(device, rssi, scanRecord);
                    }
                }
            } catch (Exception e) {
                // An exception while handling one advertisement is logged and scanning goes on.
                LogUtil.d(TAG, "onLeScan err: " + e.getMessage());
            }
        }
    };
    /**
     * 新的搜索回调
     */
    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Same steps as onLeScan, with the RSSI and raw advertisement bytes taken from the
            // ScanResult; a missing scan record is passed on as null bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(result == null) return;
                try {
                    BluetoothDevice device = result.getDevice();
                    if (device == null || TextUtils.isEmpty(device.getName())) return;
                    LogUtil.i(TAG, "onScanResult:" + device.getAddress());
                    if (stateChangeListener != null && curBleState != mScanState) {
                        curBleState = mScanState;
                        stateChangeListener.onChange(getScanState());
                    }
                    mScanState = STATE_SCAN_DEVICE_FOUND;
                    if (scanLockListener != null) {
                        ScanRecord record = result.getScanRecord();
                        byte[] scanRecord = record == null ? null : record.getBytes();
                        if (allowDuplicatesKey) {//重复上传扫描到的设备
                            getSearchDeviceData(device, result.getRssi(), scanRecord);
                        } else if (!searchMacList.contains(device.getAddress())) {
                            searchMacList.add(device.getAddress());
                            getSearchDeviceData(device, result.getRssi(), scanRecord);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, "onScanResult err: " + e.getMessage());
                }
            }
        }
    };

    /**
     * 解析搜索内容并返回数据
     *
     * @param device     搜到的设备
     * @param rssi       设备的信号强度
     * @param scanRecord 设备的广告数据
     */
    private void getSearchDeviceData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Turns one advertisement into a ScanDeviceData: address, system name and RSSI
        // unconditionally, and local name, manufacturer data as hex, advertised service UUIDs and
        // service data only when the record parses. The entry joins the shared batch under its
        // lock and posts foundDeviceRunnable after interval milliseconds.
        ScanRecordUtil scanRecordUtil = ScanRecordUtil.parseFromBytes(scanRecord);
        ScanDeviceData scanDeviceData = new ScanDeviceData();
        scanDeviceData.setDeviceId(device.getAddress());
        scanDeviceData.setName(device.getName());
        if (scanRecordUtil != null) {
            scanDeviceData.setLocalName(scanRecordUtil.getDeviceName());
            byte[] manufacturerData = scanRecordUtil.getManufacturerData();//扩展数据
            if (manufacturerData != null) {
                scanDeviceData.setAdvertisData(ByteUtil.bytesToHex(manufacturerData));
            }
            List<ParcelUuid> serviceUuids = scanRecordUtil.getServiceUuids();
            // The UUID list is set even when empty, so a parsed record without service UUIDs gives
            // the listener an empty list rather than null.
            List<String> uuidList = new ArrayList<>();
            if (serviceUuids != null && serviceUuids.size() > 0) {
                for (int i = 0; i < serviceUuids.size(); i++) {
                    uuidList.add(serviceUuids.get(i).getUuid().toString());
                }
            }
            scanDeviceData.setAdvertisServiceUUIDs(uuidList);
            scanDeviceData.setServiceData(scanRecordUtil.getServiceData());
        }
        scanDeviceData.setRSSI(rssi);
        synchronized (scanDeviceDataList) {
            scanDeviceDataList.add(scanDeviceData);
        }
        handler.postDelayed(foundDeviceRunnable, interval);
    }

    /**
     * Fetched from the adapter in startScan on Lollipop and later; it stays null until such a
     * scan, which is why each stop path checks it.
     */
    private BluetoothLeScanner mBLEScanner;
    /**
     * Payload bytes per write packet. 0 selects 20-byte packets; a nonzero value set before
     * connecting makes onServicesDiscovered request that MTU, and onMtuChanged then replaces it
     * with mtu - 32 or with 0.
     */
    private int mtuSize;

    public BluetoothComService(final Context context) {
        // Only the adapter is fetched here; scanning, connecting and writing each need their
        // listener set through the setters below before the call.
        this.context = context;
        // All timeouts, retries and batched scan reports run on this background thread.
        HandlerThread handlerThread = new HandlerThread("bleHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    public void setMtuSize(int mtuSize) {
        // Takes effect only if set before a connection reaches onServicesDiscovered;
        // writeCharacteristic then picks the packet size from whatever value onMtuChanged leaves.
        this.mtuSize = mtuSize;
    }

    public void setCurWriteResult(boolean curWriteResult) {
        // Lets the caller open or close the notification gate in onCharacteristicChanged directly.
        this.curWriteResult = curWriteResult;
    }

    /**
     * 连接单个设备
     */
    public void startConnect(String macAddress, long connectTimeout) {
        // Nothing is reported when no connect listener is set, and on systems older than Lollipop
        // the call returns without any callback.
        if (connectLockListener == null) return;
        if (TextUtils.isEmpty(macAddress)) {
            connectLockListener.onFail(BleErrorCode.BleErrInvalidData);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        String mac = macAddress;
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            // A 12-character address without separators is reformatted and checked again. Trace
            // for "a1b2c3d4e5f6": a colon follows each odd index except the last (1, 3, 5, 7, 9),
            // giving "a1:b2:c3:d4:e5:f6", which upper-casing turns into "A1:B2:C3:D4:E5:F6". Other
            // lengths, or characters that are not hex, fail the second check.
            if (mac != null && mac.length() == 12) {
                char[] chars = mac.toCharArray();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < chars.length; i++) {
                    sb.append(chars[i]);
                    if (i != 0 && ((i + 1) % 2 == 0) && i != chars.length - 1) {
                        sb.append(":");
                    }
                }
                mac = sb.toString().toUpperCase().trim();
            }
            if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                connectLockListener.onFail(BleErrorCode.BleErrNoDevice);//设备不存在
                return;
            }
        }
        LogUtil.d(TAG, "start connect of mac ... " + macAddress);
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            connectLockListener.onFail(BleErrorCode.BleErrNoDevice);//设备不存在
            return;
        }
        DeviceBleService deviceBleService = new DeviceBleService();
        deviceBleService.setDevice(device);
        String address = device.getAddress();
        deviceBleService.setDeviceId(address);
        // The entry is keyed by the address the device object returns, which is the reformatted
        // form when the input had no colons; later calls must pass that form to find it.
        deviceBleServiceMap.put(address, deviceBleService);
        this.connectTimeout = connectTimeout;
        // onDiscoveryLock reports onFoundDevice and then opens the GATT, arming the connect
        // timeout stored just above.
        onDiscoveryLock(address);
    }

    /**
     * 断开所有BLE的连接
     */
    public void disconnectAll() {
        Log.e(TAG, "disconnect all...");
        // Needs no close listener and reports to none; every entry is closed and removed, the
        // listeners are cleared and the serial number is reset.
        isConnected = false;
        mScanState = STATE_NOT_SCANNING;
        curConnState = STATE_DISCONNECTED;
        if (deviceBleServiceMap.size() > 0) {
            // 遍历副本，循环中会从map里移除设备
            Collection<DeviceBleService> deviceBleServices = new ArrayList<>(deviceBleServiceMap.values());
            // The loop walks a copy of the values because each pass removes its own entry from the
            // map.
            for (DeviceBleService deviceBleService : deviceBleServices) {
                if (null == deviceBleService) {
                    LogUtil.d(TAG, "deviceBleService == null");
                    continue;
                }
                BluetoothGatt mBluetoothGatt = deviceBleService.getBluetoothGatt();
                if (null != mBluetoothGatt) {
                    mBluetoothGatt.disconnect();
                    refreshBluetoothCache(mBluetoothGatt);
                }
                if (null != mBluetoothGatt) mBluetoothGatt.close();
                String tempDeviceId = deviceBleService.getDeviceId();
                if(!TextUtils.isEmpty(tempDeviceId)) deviceBleServiceMap.remove(tempDeviceId);
                // The state listener fires at most once across the loop, because curBleState
                // equals mScanState after the first call.
                if (null != stateChangeListener) {
                    if (curBleState != mScanState) {
                        curBleState = mScanState;
                        stateChangeListener.onChange(getScanState());
                    }
                }
            }
        }
        // The pending scan stop and connect timeout are cancelled before the scan itself is
        // stopped.
        handler.removeCallbacks(stopScanRunnable);
        handler.removeCallbacks(stopConnectRunnable);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.stopLeScan(leCallback);
                }
            } else {
                if (bluetoothAdapter != null && mBLEScanner != null) {
                    mBLEScanner.stopScan(scanCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetData();
        MessageSerialNumberUtil.resetSerialNumber();
    }

    /**
     * Clears the target device and every operation listener, the state listener included, so after
     * disconnect, disconnectAll or a failed connection each listener must be set again. isStopScan
     * is reset, but interval, allowDuplicatesKey and mtuSize keep their values.
     */
    private void resetData() {
        deviceId = null;
        scanServiceUuids = null;
        writeCharacterListener = null;
        deviceCharacterListener = null;
        notifyCharacterChangeListener = null;
        connectLockListener = null;
        scanLockListener = null;
        connectStateChangeListener = null;
        stateChangeListener = null;
        servicesDiscoveredListener = null;
        characterChangeListener = null;
        closeConnectListener = null;
        isStopScan = false;
    }

    /**
     * 主动断开
     */
    public synchronized void disconnect(String macAddress) {
        LogUtil.d(TAG, "disconnect by " + macAddress);
        // Returns silently without a close listener. Failure code 2 means no entry or no GATT for
        // the address, while BleErrNoDevice means the GATT belongs to another address.
        if (closeConnectListener == null) return;
        if (TextUtils.isEmpty(macAddress)) {
            closeConnectListener.onFail(BleErrorCode.BleErrInvalidData);
            return;
        }
        DeviceBleService deviceBleService = deviceBleServiceMap.get(macAddress);
        if (null == deviceBleService) {
            if (closeConnectListener != null) closeConnectListener.onFail(2);
            return;
        }
        BluetoothGatt mBluetoothGatt = deviceBleService.getBluetoothGatt();
        if (mBluetoothGatt == null) {
            if (closeConnectListener != null) closeConnectListener.onFail(2);
            return;
        }
        BluetoothDevice mBluetoothDevice = mBluetoothGatt.getDevice();
        String address = mBluetoothDevice.getAddress();
        if (!address.equals(macAddress)) {
            if (closeConnectListener != null) closeConnectListener.onFail(BleErrorCode.BleErrNoDevice);
            return;
        }
        // Order matters: disconnect, refresh the cached services while the GATT object is still
        // open, then close and drop the entry. A later disconnect callback for this device finds
        // no entry and returns early.
        isConnected = false;
        mScanState = STATE_NOT_SCANNING;
        curConnState = STATE_DISCONNECTED;
        mBluetoothGatt.disconnect();
        refreshBluetoothCache(mBluetoothGatt);
        mBluetoothGatt.close();
        deviceBleServiceMap.remove(macAddress);
        if (null != stateChangeListener) {
            if (curBleState != mScanState) {
                curBleState = mScanState;
                stateChangeListener.onChange(getScanState());
            }
        }
        handler.removeCallbacks(stopScanRunnable);
        handler.removeCallbacks(stopConnectRunnable);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.stopLeScan(leCallback);
                }
            } else {
                if (mBLEScanner != null) {
                    mBLEScanner.stopScan(scanCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onSuccess runs before resetData, which then clears this listener along with the rest.
        if (closeConnectListener != null) closeConnectListener.onSuccess("");
        resetData();
        MessageSerialNumberUtil.resetSerialNumber();
    }

    /**
     * 是否有设备连接上了
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 搜索回调给出了支持的设备
     */
    private void onDiscoveryLock(String macAddress) {
        // onFoundDevice is called only when both the listener and the entry exist; connect runs
        // either way.
        DeviceBleService deviceBleService = deviceBleServiceMap.get(macAddress);
        if (connectLockListener != null && deviceBleService != null) {
            BluetoothDevice device = deviceBleService.getDevice();
            connectLockListener.onFoundDevice(device);
        }
        connect(macAddress);
    }

    /**
     * 开始连接设备
     *
     * @param macAddress 设备的MAC
     */
    private void connect(String macAddress) {
        LogUtil.d(TAG, "connect " + macAddress);
        // deviceId is set even when no entry exists; then no GATT is opened and only the connect
        // timeout is posted.
        this.deviceId = macAddress;
        DeviceBleService deviceBleService = deviceBleServiceMap.get(macAddress);
        if (deviceBleService != null) {
            BluetoothDevice device = deviceBleService.getDevice();
            BluetoothGatt bluetoothGatt;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // autoConnect false makes a direct attempt; from Marshmallow the LE transport is
                // requested explicitly.
                bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
            }
            deviceBleService.setBluetoothGatt(bluetoothGatt);
            // Marking the entry STATE_CONNECTING is what lets onConnectionStateChange tell a
            // failed attempt, reported to the connect listener, from the loss of an established
            // link.
            deviceBleService.setConnectionState(STATE_CONNECTING);
            curConnState = STATE_CONNECTING;
        }
        // Example: startConnect(mac, 10000) arms a 10-second timeout and 0 arms none. A successful
        // connection does not remove this runnable; when it runs it finds STATE_CONNECTED and
        // reports nothing.
        if (connectTimeout > 0)
            handler.postDelayed(stopConnectRunnable, connectTimeout);
    }
    /**
     * Set false on each successful connection and true once discovery returns at least one
     * service; the 3.5-second check reads it to decide whether to send message 5.
     */
    private boolean isDiscoverServices = false;
    /**
     * 连接后一些列回调
     */
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            // Callbacks for an address with no entry are ignored, so a device removed by
            // disconnect or by message 2 reports nothing more here. The connect state listener
            // hears each remaining change with the raw newState before any branching.
            LogUtil.d(TAG, "onConnectionStateChange status is " + status + " , newState is " + newState);
            if (null == gatt) return;
            final String address = gatt.getDevice().getAddress();
            LogUtil.d(TAG, "onConnectionStateChange : address" + address);
            DeviceBleService deviceBleService = deviceBleServiceMap.get(address);
            if (null == deviceBleService) {
                LogUtil.d(TAG, "deviceBleService == null");
                return;
            }
            final BluetoothGatt bluetoothGatt = deviceBleService.getBluetoothGatt();
            if (connectStateChangeListener != null) {
                connectStateChangeListener.onChange(address, newState);
            }
            // Read before the branches update it, so a drop from STATE_CONNECTING can be reported
            // as a failed connection.
            int previousConnectionState = deviceBleService.getConnectionState();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    //  扫描发现Service
                    curConnState = STATE_CONNECTED;
                    isDiscoverServices = false;
                    LogUtil.d(TAG, "onConnectionStateChange STATE_CONNECTED");
                    deviceId = address;
                    isConnected = true;
                    deviceBleService.setConnectionState(STATE_CONNECTED);
                    deviceBleService.setConnected(true);
                    // Connection success is reported here, before service discovery has started;
                    // the connect listener stays set.
                    if (connectLockListener != null) connectLockListener.onSuccess("");
                    deviceBleServiceMap.put(address, deviceBleService);
                    // Service discovery starts 500 ms later on the main thread through message 4,
                    // and a watchdog 3.5 seconds after connecting sends message 5 unless
                    // onServicesDiscovered has found services by then.
                    Message message = mainHandler.obtainMessage();
                    message.what = 4;
                    mainHandler.sendMessageDelayed(message, 500);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isDiscoverServices) {
                                Message message = mainHandler.obtainMessage();
                                message.what = 5;
                                mainHandler.sendMessage(message);
                            }
                        }
                    }, 3500);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    //  当前处于断开状态
                    LogUtil.d(TAG, "onConnectionStateChange STATE_DISCONNECTED");
                    isConnected = false;
                    // The entry is removed at once, but refresh and close run later on the main
                    // handler, using the GATT taken from the entry when this callback began.
                    deviceBleServiceMap.remove(address);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(null != bluetoothGatt){
                                // The cache refresh needs the gatt object, so it runs before close.
                                refreshBluetoothCache(bluetoothGatt);
                                bluetoothGatt.close();
                            }
                        }
                    });
                    // Only a drop during an attempt counts as a connect failure; losing an
                    // established link is reported only through the connect state listener.
                    if (previousConnectionState == STATE_CONNECTING) {
                        if (connectLockListener != null) connectLockListener.onFail(BleErrorCode.BleErrConnectFail);
                    }
                    curConnState = STATE_DISCONNECTED;
                }
            } else {
                LogUtil.d(TAG, "onConnectionStateChange fail, status: " + status);
                // A non-success status cancels the connect timeout so the attempt is not reported
                // a second time as BleErrTimeOut; cleanup and resetData run through message 2, and
                // the raw GATT status is passed on as the failure code.
                handler.removeCallbacks(stopConnectRunnable);
                Message message = mainHandler.obtainMessage();
                message.what = 2;
                message.obj = address;
                mainHandler.sendMessage(message);
                if (previousConnectionState == STATE_CONNECTING) {
                    if (connectLockListener != null) connectLockListener.onFail(status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A non-success status does nothing here, so the failure surfaces through the
            // 3.5-second watchdog; zero services does the same, since isDiscoverServices stays
            // false.
            super.onServicesDiscovered(gatt, status);
            LogUtil.d(TAG, "onServicesDiscovered service discovered of status : " + status);
            if (null == gatt) return;
            String address = gatt.getDevice().getAddress();
            LogUtil.d(TAG, "onServicesDiscovered : address" + address);
            DeviceBleService deviceBleService = deviceBleServiceMap.get(address);
            if (null == deviceBleService) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                deviceBleService.setBluetoothGatt(gatt);
                LogUtil.d(TAG, "onServicesDiscovered service size:" + gatt.getServices().size());
                if (gatt.getServices().size() == 0) {
                    return;
                }
                isDiscoverServices = true;
                deviceBleServiceMap.put(address, deviceBleService);
                // With a nonzero mtuSize the service listing waits for onMtuChanged; systems older
                // than Lollipop skip the MTU request and list at once.
                if (mtuSize != 0) {//发送mtu请求
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        LogUtil.d(TAG, "requestMtu : " + mtuSize);
                        boolean ret = gatt.requestMtu(mtuSize);
                        if (!ret) {
                            // No exchange follows: writes fall back to 20-byte packets.
                            mtuSize = 0;
                            getBLEDeviceServices(address);
                        }
                    } else {
                        getBLEDeviceServices(address);
                    }
                } else {
                    getBLEDeviceServices(address);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The next packet of a write is sent only from here, so one packet at a time is handed
            // to the GATT; an emptied queue reports onSuccess(null).
            if (null == gatt) return;
            String address = gatt.getDevice().getAddress();
            DeviceBleService deviceBleService = deviceBleServiceMap.get(address);
            if (null == deviceBleService) return;
            Queue<byte[]> dataQueue = deviceBleService.getDataQueue();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //有超过20字节的，要重复调用write方法，把超过的部分传递过去
                if (dataQueue != null && !(dataQueue.isEmpty())) {
                    sendMessageData(address);
                } else {
                    if (writeCharacterListener != null) {
                        writeCharacterListener.onSuccess(null);
                    }
                }
            } else {
                // The rest of this write is dropped, so the next write does not wait on it.
                deviceBleService.setDataQueue(null);
                dealWriteCharacterFail(1);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Reads are only logged; nothing in this class starts a read.
            LogUtil.d(TAG, "receive data of status : " + status);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Notifications are dropped while the latest write was not accepted, and
            // isRunningParse is reset so the next accepted notification can start a drain.
            if (!curWriteResult) {
                LogUtil.d(TAG, "onCharacteristicChanged--");
                isRunningParse = false;
                return;
            }
            if (characteristic != null) receiveDataQueue.offer(characteristic);
            // Any notification that passes the gate cancels a pending write retry.
            handler.removeCallbacks(waitSendValueRun);
            if (gatt == null) {//断开连接
                isRunningParse = false;
                dealWriteCharacterFail(2);
                return;
            }
            String address = gatt.getDevice().getAddress();
            DeviceBleService deviceBleService = deviceBleServiceMap.get(address);
            if (deviceBleService == null) {//断开连接
                isRunningParse = false;
                dealWriteCharacterFail(2);
                return;
            }
            // A call that arrives while a drain runs leaves its item in the queue for that drain.
            if (isRunningParse) return;
            for (; !receiveDataQueue.isEmpty(); ) {
                isRunningParse = true;
                BluetoothGattCharacteristic queuedCharacteristic = receiveDataQueue.poll();
                // Without a listener each queued item is still polled and discarded. Otherwise
                // each delivered item cancels the write timeout; a null item reports
                // onChange(null) and stops the drain, leaving later items queued.
                if (characterChangeListener == null) continue;
                handler.removeCallbacks(writeCharacterRunnable);
                if (queuedCharacteristic == null) {
                    characterChangeListener.onChange(null);
                    break;
                } else {
                    // The value is hex-encoded and sent with the device address and the service
                    // and characteristic UUIDs as strings; the deviceId here is a local and leaves
                    // the field untouched.
                    final byte[] value = queuedCharacteristic.getValue();
                    LogUtil.d(TAG, "ble recv: " + ByteUtil.bytesToHex(value));
                    String characterId = queuedCharacteristic.getUuid().toString();
                    String serviceId = queuedCharacteristic.getService().getUuid().toString();
                    String deviceId = gatt.getDevice().getAddress();
                    CharacterValue cv = new CharacterValue();
                    cv.setDeviceId(deviceId);
                    cv.setServiceId(serviceId);
                    cv.setCharacteristicId(characterId);
                    cv.setValue(ByteUtil.bytesToHex(value));
                    characterChangeListener.onChange(cv);
                }
            }
            isRunningParse = false;
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Example: with mtuSize set, an MTU of 247 gives 215-byte packets (247 - 32); an MTU
            // of 52 or less, or a failed status, sets 0 and writes fall back to 20 bytes.
            super.onMtuChanged(gatt, mtu, status);
            String log = "";
            if (mtuSize == 0) {
                log = "MTU no change, status: " + status;
            } else {
                if (status == BluetoothGatt.GATT_SUCCESS && mtu > 52) {
                    log = "MTU change success = " + mtu;
                    mtuSize = mtu - 32;
                } else {
                    mtuSize = 0;
                    log = "MTU change fail! status : " + status;
                }
            }
            LogUtil.d(TAG, log);
            // Services are listed from here whether or not the MTU exchange succeeded; a failed
            // exchange has set mtuSize to 0 above.
            if (gatt != null) {
                String address = gatt.getDevice().getAddress();
                getBLEDeviceServices(address);
            }
        }
    };

    /**
     * Single listener slots shared by all devices; each setter replaces the previous one. The
     * services listener is cleared after it reports, the write listener by the write timeout, the
     * scan listener by stopScan, and resetData clears every one.
     */
    private IScanLockListener scanLockListener;
    private IStateChangeListener stateChangeListener;
    private IConnectLockListener connectLockListener;
    private IConnectStateChangeListener connectStateChangeListener;
    private IServicesDiscoveredListener servicesDiscoveredListener;
    private IDeviceCharacterListener deviceCharacterListener;
    private INotifyCharacterChangeListener notifyCharacterChangeListener;
    private ICharacterChangeListener characterChangeListener;
    private IWriteCharacterListener writeCharacterListener;
    private ICloseConnectListener closeConnectListener;

    /**
     * 获取BLE服务
     */
    public void getBLEDeviceServices(String macAddress) {
        LogUtil.d(TAG, "getBLEDeviceServices: " + macAddress);
        // One-shot listener: cleared after a service list, an empty address or a mismatched
        // device. With no entry, or a GATT that lists no services, the method returns without
        // calling it and leaves it set. onServicesDiscovered and onMtuChanged call this method
        // too.
        if (servicesDiscoveredListener == null) {
            LogUtil.d(TAG, "servicesDiscoveredListener == null");
            return;
        }
        if (TextUtils.isEmpty(macAddress)) {
            LogUtil.d(TAG, "TextUtils.isEmpty(deviceId)");
            servicesDiscoveredListener.onFail(BleErrorCode.BleErrInvalidData);
            servicesDiscoveredListener = null;
            return;
        }
        DeviceBleService deviceBleService = deviceBleServiceMap.get(macAddress);
        if (null == deviceBleService) {
            LogUtil.d(TAG, "deviceBleService == null");
            return;
        }
        BluetoothGatt mBluetoothGatt = deviceBleService.getBluetoothGatt();
        BluetoothDevice mBluetoothDevice = mBluetoothGatt.getDevice();
        String address = mBluetoothDevice.getAddress();
        if (!address.equals(macAddress)) {
            if (servicesDiscoveredListener != null) {
                servicesDiscoveredListener.onFail(BleErrorCode.BleErrNoDevice);//设备不存在
                servicesDiscoveredListener = null;
            }
        } else {
            deviceId = macAddress;
            LogUtil.d(TAG, "now get the service!");
            if (servicesDiscoveredListener != null) {
                List<BluetoothGattService> gattServices;
                if (mBluetoothGatt.getServices() != null && mBluetoothGatt.getServices().size() > 0) {
                    //获取设备里的服务UUID
                    gattServices = mBluetoothGatt.getServices();
                    List<BleService> bleServices = new ArrayList<>();
                    for (int i = 0; i < gattServices.size(); i++) {
                        BluetoothGattService service = gattServices.get(i);
                        UUID uuid = service.getUuid();
                        BleService bleService = new BleService();
                        // Primary is true only for SERVICE_TYPE_PRIMARY; secondary services are
                        // listed with primary false.
                        bleService.setPrimary(service.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY);//是否为主服务
                        bleService.setUuid(uuid.toString());
                        bleServices.add(bleService);
                    }
                    servicesDiscoveredListener.getBLEDeviceServices(bleServices);
                    servicesDiscoveredListener = null;
                }
            }
        }
    }

    /**
     * 获取BLE特征
     */
    public void getDeviceCharacters(String macAddress, String serviceId) {
        // Unlike the services listener, this one stays set after reporting. The service UUID is
        // stored on the entry before the address and service checks, so it changes what
        // getDeviceByDeviceId reports even when the lookup then fails.
        if (deviceCharacterListener == null) return;
        if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(serviceId)) {
            deviceCharacterListener.onFail(BleErrorCode.BleErrInvalidData);
            return;
        }
        this.deviceId = macAddress;
        DeviceBleService deviceBleService = deviceBleServiceMap.get(macAddress);
        if (null == deviceBleService) {
            LogUtil.d(TAG, "deviceBleService == null");
            return;
        }
        BluetoothGatt mBluetoothGatt = deviceBleService.getBluetoothGatt();
        deviceBleService.setServiceUuid(serviceId);
        BluetoothDevice mBluetoothDevice = mBluetoothGatt.getDevice();
        String address = mBluetoothDevice.getAddress();
        if (!address.equals(macAddress)) {
            deviceCharacterListener.onFail(BleErrorCode.BleErrNoDevice);//设备不存在
        } else {
            BluetoothGattService mBluetoothGattService = mBluetoothGatt.getService(UUID.fromString(serviceId));
            if (null != mBluetoothGattService) {
                List<BluetoothGattCharacteristic> characteristics = mBluetoothGattService.getCharacteristics();
                List<BleCharacteristics> characteristicsList = new ArrayList<>();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    BleCharacteristics bleCharacteristics = new BleCharacteristics();
                    bleCharacteristics.setUuid(characteristic.getUuid().toString());
                    CharacterProperties cp = new CharacterProperties();
                    // The write flag comes from PROPERTY_WRITE_NO_RESPONSE alone, matching the
                    // no-response write type that writeCharacteristic uses; a characteristic with
                    // only PROPERTY_WRITE shows write false.
                    cp.setRead((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0);
                    cp.setWrite((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0);
                    cp.setIndicate((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0);
                    cp.setNotify((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0);
                    bleCharacteristics.setProperties(cp);
                    characteristicsList.add(bleCharacteristics);
                }
                deviceCharacterListener.getBLEDeviceCharacteristics(characteristicsList);
            } else {
                deviceCharacterListener.onFail(BleErrorCode.BleErrNoService);//蓝牙设备服务不存在
            }
        }
    }

    /**
     * 监听BLE特征值变化
     */
    public void notifyCharacterValueChange(final String macAddress, String serviceId, String characteristicId, final boolean isEnable) {
        // The calling thread is held for about 200 ms on success, in sleeps of 50, 100 and 50 ms
        // around setCharacteristicNotification and the descriptor writes, so the main thread would
        // stall that long if it called this.
        if (notifyCharacterChangeListener == null) return;
        if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(characteristicId)) {
            notifyCharacterChangeListener.onFail(BleErrorCode.BleErrInvalidData);
            return;
        }
        DeviceBleService deviceBleService = deviceBleServiceMap.get(macAddress);
        if (null == deviceBleService) {
            LogUtil.d(TAG, "deviceBleService == null");
            return;
        }
        BluetoothGatt mBluetoothGatt = deviceBleService.getBluetoothGatt();
        // The address compared here comes from the stored device rather than from the GATT, unlike
        // the other lookups.
        final BluetoothDevice mBluetoothDevice = deviceBleService.getDevice();
        String address = mBluetoothDevice.getAddress();
        if (!address.equals(macAddress)) {
            notifyCharacterChangeListener.onFail(BleErrorCode.BleErrNoDevice);//设备不存在
        } else {
            BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(serviceId));
            if (gattService != null) {
                final BluetoothGattCharacteristic characterIn = gattService.getCharacteristic(UUID.fromString(characteristicId));
                try {
                    Thread.currentThread().sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (characterIn != null) {
                    //开启监听
                    boolean setNotify = mBluetoothGatt.setCharacteristicNotification(characterIn, isEnable);
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // setCharacteristicNotification only changes local delivery; the descriptor
                    // writes below tell the device. A false result is reported as
                    // BleErrPropertyNotSupport.
                    if (setNotify) {
                        List<BluetoothGattDescriptor> descriptors = characterIn.getDescriptors();
                        if (descriptors != null && descriptors.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                // Every descriptor of the characteristic is written with
                                // ENABLE_NOTIFICATION_VALUE, or DISABLE_NOTIFICATION_VALUE when
                                // notifications are turned off. The writeDescriptor results are not
                                // checked; onNotify follows after the last delay.
                                descriptor.setValue(isEnable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                                mBluetoothGatt.writeDescriptor(descriptor);
                            }
                        }
                        try {
                            Thread.currentThread().sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        notifyCharacterChangeListener.onNotify();
                    } else {
                        notifyCharacterChangeListener.onFail(BleErrorCode.BleErrPropertyNotSupport);//监听失败
                    }
                } else {
                    notifyCharacterChangeListener.onFail(BleErrorCode.BleErrNotCharacter);//当前服务没有该UUID的特征
                }
            } else {
                notifyCharacterChangeListener.onFail(BleErrorCode.BleErrNoService);//蓝牙设备服务不存在
            }
        }
    }

    /**
     * 写数据
     *
     * @param macAddress   设备的MAC地址
     * @param serviceId    设备服务的UUID
     * @param characterId  设备属性的UUID
     * @param values       要发送的命令
     * @param curTimeOut   超时时间
     */
    public void writeCharacteristic(String macAddress, String serviceId, String characterId, byte[] values, long curTimeOut) {
        // These resets run before the listener check, so even a call without a write listener
        // closes the notification gate and empties the received queue.
        curWriteResult = false;
        isRunningParse = false;
        receiveDataQueue.clear();
        if (writeCharacterListener == null) return;
        handler.removeCallbacks(waitSendValueRun);
        handler.removeCallbacks(writeCharacterRunnable);
        if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(characterId) || values == null) {
            dealWriteCharacterFail(BleErrorCode.BleErrInvalidData);
            return;
        }
        DeviceBleService deviceBleService = deviceBleServiceMap.get(macAddress);
        if (null == deviceBleService) {
            LogUtil.d(TAG, "deviceBleService == null");
            dealWriteCharacterFail(2);//连接断开
            return;
        }
        // 等待上一条数据发送完毕
        while (true) {
            // Waits in 100 ms steps while an earlier write to this device still has packets
            // queued, holding the caller; the loop ends when the queue is empty or null, as after
            // a failed onCharacteristicWrite or three refused attempts in writeSendValue.
            Queue<byte[]> queue = deviceBleService.getDataQueue();
            if (queue != null && !(queue.isEmpty())) {
                try {
                    Thread.currentThread().sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        // Example: curTimeOut 0 becomes 1000 ms; a negative value is kept, and writeSendValue then
        // arms no timeout.
        this.curTimeOut = curTimeOut == 0 ? 1000 : curTimeOut;
        writeCount = 0;
        curSendValues = null;
        deviceBleService.setValues(values);
        BluetoothGatt mBluetoothGatt = deviceBleService.getBluetoothGatt();
        if (!TextUtils.isEmpty(serviceId)) deviceBleService.setServiceUuid(serviceId);
        if (!TextUtils.isEmpty(characterId)) deviceBleService.setCharacteristicId(characterId);
        BluetoothDevice bluetoothDevice = mBluetoothGatt.getDevice();
        String address = bluetoothDevice.getAddress();
        if (!address.equals(macAddress)) {
            dealWriteCharacterFail(BleErrorCode.BleErrNoDevice);//设备不存在
        } else {
            BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(serviceId));
            if (null != bluetoothGattService) {
                BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(UUID.fromString(characterId));
                if (null != characteristic) {
                    // The write type is set to no-response whatever the characteristic offers.
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    // Example: 45 bytes with mtuSize 0 give packets of 20, 20 and 5; 500 bytes
                    // with mtuSize 215 give 215, 215 and 70. Only the first packet is sent here
                    // and the rest follow from onCharacteristicWrite.
                    Queue<byte[]> queue = mtuSize == 0 ? splitPacketFor20Byte(values) : splitPacketForByte(values, mtuSize);
                    deviceBleService.setDataQueue(queue);
                    deviceBleService.setCharacteristicWrite(characteristic);
                    sendMessageData(macAddress);
                } else {
                    dealWriteCharacterFail(BleErrorCode.BleErrNotCharacter);//当前服务没有该UUID的特征
                }
            } else {
                dealWriteCharacterFail(BleErrorCode.BleErrNoService);//蓝牙设备服务不存在
            }
        }
    }

    /**
     * 根据DeviceId获取Device信息
     */
    public void getDeviceByDeviceId(String deviceId, ICallback callback) {
        //  这个方法是根据当前的DeviceId获取Device对象
        if (TextUtils.isEmpty(deviceId)) {
            // The callback must be non-null. A missing entry reports a disconnected device with no
            // id set, while a present entry copies its stored service, characteristic and
            // connection flag.
            callback.onFailed(2, "参数错误");
        } else {
            BackgroundDevice device = new BackgroundDevice();
            if (deviceBleServiceMap.size() == 0 || deviceBleServiceMap.get(deviceId) == null) {
                device.setConnected(false);
                callback.onSuccess(device);
            } else {
                DeviceBleService deviceBleService = deviceBleServiceMap.get(deviceId);
                device.setDeviceId(deviceId);
                if (deviceBleService != null) {
                    device.setServiceUuid(deviceBleService.getServiceUuid());
                    device.setCharacteristicId(deviceBleService.getCharacteristicId());
                    device.setConnected(deviceBleService.isConnected());
                }
                callback.onSuccess(device);
            }
        }
    }

    /**
     * 清空连接的设备
     */
    public void clearOnlineDevices() {
        // Does nothing with an empty map, so the listeners stay set in that case; otherwise
        // disconnectAll also clears every listener.
        if (deviceBleServiceMap.size() == 0) return;
        disconnectAll();
    }

    /**
     * Packet awaiting a retry, set by toWaitSendValue and cleared by writeCharacteristic and by
     * the write timeout.
     */
    private byte[] curSendValues;
    /**
     * Milliseconds for the write timeout armed after each accepted packet, chosen in
     * writeCharacteristic.
     */
    private long curTimeOut;

    /**
     * 发送消息（为保证数据一致性，所以就把所有的发送都传递到 onCharacteristicWrite 方法中再发送下一条消息）
     */
    private void sendMessageData(String macAddress) {
        // Takes one packet from the entry's queue and hands it to the thread pool; an empty or
        // null queue sends nothing and reports nothing.
        DeviceBleService deviceBleService = deviceBleServiceMap.get(macAddress);
        if (null == deviceBleService) {
            dealWriteCharacterFail(2);//连接断开
            return;
        }
        Queue<byte[]> dataQueue = deviceBleService.getDataQueue();
        BluetoothGattCharacteristic characteristicWrite = deviceBleService.getCharacteristicWrite();
        if (dataQueue != null && !dataQueue.isEmpty()) {
            if (characteristicWrite != null) {
                writeCharacteristic(macAddress, dataQueue.poll());
            } else {
                dealWriteCharacterFail(BleErrorCode.BleErrNotCharacter);//当前服务没有该UUID的特征
            }
        }
    }

    /**
     * 写入数据失败去掉超时的倒计时并且抛出异常
     *
     * @param failCode       失败码
     */
    private void dealWriteCharacterFail(int failCode) {
        // Cancels the write timeout and reports the code while keeping the listener, unlike
        // writeCharacterRunnable. Code 1 marks a failed GATT write and code 2 a missing entry or
        // packet.
        handler.removeCallbacks(writeCharacterRunnable);
        if (writeCharacterListener != null)
            writeCharacterListener.onFail(failCode, "");
    }

    /**
     * 处理发送数据
     *
     * @param macAddress 设备的MAC
     * @param values     要发送出去的数据
     */
    private void writeCharacteristic(final String macAddress, final byte[] values) {
        // The GATT write runs on a thread from ThreadManager's pool, so sendMessageData returns
        // before the write is attempted.
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                writeSendValue(macAddress, values);
            }
        });
    }

    /**
     * 发送数据
     *
     * @param macAddress 设备的MAC
     * @param values     要发送出去的数据
     */
    private void writeSendValue(final String macAddress, final byte[] values) {
        // Any earlier retry is cancelled first, so only the packet handled here can be retried.
        handler.removeCallbacks(waitSendValueRun);
        if (values == null) {
            LogUtil.d(TAG, "bytes == null");
            dealWriteCharacterFail(2);//连接断开
            return;
        }
        DeviceBleService deviceBleService = deviceBleServiceMap.get(macAddress);
        if (null == deviceBleService) {
            LogUtil.d(TAG, "deviceBleService == null");
            return;
        }
        String hex = ByteUtil.bytesToHex(values);
        LogUtil.d(TAG, "ble send: " + hex);
        final BluetoothGattCharacteristic characterOut = deviceBleService.getCharacteristicWrite();
        BluetoothGatt mBluetoothGatt = deviceBleService.getBluetoothGatt();
        // characterOut comes from the entry, set by writeCharacteristic; the packet is placed in
        // it just before the write.
        characterOut.setValue(values);
        boolean isSuccess = mBluetoothGatt.writeCharacteristic(characterOut);
        curWriteResult = isSuccess;
        LogUtil.d(TAG, "ble send isSuccess: " + isSuccess);
        // writeCount is raised before scheduling, so the first refusal retries after 150 ms and
        // the second after 300 ms. A third refusal, with writeCount at 2, sets the queue to null
        // and reports nothing itself; waitSendValueRun then arms the write timeout, which reports
        // BleWriteTimeOut when curTimeOut is positive.
        if (!isSuccess) {
            if (writeCount < 2) {
                LogUtil.d(TAG, "ble send writeCount: " + writeCount);
                handler.removeCallbacks(writeCharacterRunnable);
                writeCount++;
                toWaitSendValue(macAddress, values);
            }else{
                deviceBleService.setDataQueue(null);
            }
        } else {
            // Each accepted packet restarts the timeout and calls onSuccess with that packet's
            // hex. A multi-packet write can therefore report success once per packet, and again
            // with null from onCharacteristicWrite when the queue empties.
            // The next packet gets its own two retries.
            writeCount = 0;
            if(curTimeOut > 0) handler.postDelayed(writeCharacterRunnable, curTimeOut);
            if (writeCharacterListener != null)
                writeCharacterListener.onSuccess(hex);
        }
    }

    private int writeCount;
    /**
     * Retry step on the background handler: resends curSendValues to deviceId, then arms the write
     * timeout again, which a successful resend has already armed once; removeCallbacks later
     * cancels both copies.
     */
    private final Runnable waitSendValueRun = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "执行方法: waitSendValueRun");
            writeSendValue(deviceId, curSendValues);
            if (curTimeOut > 0) {
                handler.postDelayed(writeCharacterRunnable, curTimeOut);
            }
        }
    };


    /**
     * 延时发送数据（因为有的设备不能接收太快次数的指令）
     *
     * @param macAddress 设备的MAC
     * @param values     要发送出去的数据
     */
    private final long FINAL_INTERVAL = 150;
    /**
     * Example: writeCount 1 delays 150 ms and writeCount 2 delays 300 ms. deviceId and
     * curSendValues carry the target into waitSendValueRun, which reads them only when it runs.
     */
    private void toWaitSendValue(String macAddress, byte[] values) {
        deviceId = macAddress;
        curSendValues = values;
        long sendTime = FINAL_INTERVAL * (writeCount);
        LogUtil.d(TAG, "执行方法: toWaitSendValue");
        handler.postDelayed(waitSendValueRun, sendTime);
    }

    /**
     * 根据协议把要发送的信息，每20字节分割开来封装到FIFO的package中
     *
     * @param bytes
     * @return
     */
    private Queue<byte[]> splitPacketFor20Byte(byte[] bytes) {
        // The do-while runs at least once, so an empty array gives one zero-length packet and null
        // gives an empty queue. The remainder is copied into data_tmp on each pass before the next
        // packet is cut from it.
        Queue<byte[]> linkedList = new LinkedList<>();
        if (bytes != null) {
            int index = 0;
            do {
                byte data_tmp[] = new byte[bytes.length - index];
                System.arraycopy(bytes, index, data_tmp, 0, bytes.length - index);
                byte data[];
                if (data_tmp.length <= 20) {//一个包可传输数据长度为20字节,如果不足20字节,则剩下的字节即为需要传输的
                    data = new byte[data_tmp.length];
                    System.arraycopy(data_tmp, 0, data, 0, data_tmp.length);
                    index = index + data_tmp.length;
                } else {
                    data = new byte[20];
                    System.arraycopy(bytes, index, data, 0, 20);
                    index = index + 20;
                }
                linkedList.offer(data);
            } while (index < bytes.length);
        }
        return linkedList;
    }

    /**
     * lengthFor caps the packet size at the data length; the loop works as in the 20-byte
     * splitter, so an empty array also gives one empty packet. writeCharacteristic uses the
     * 20-byte splitter when mtuSize is 0, so 0 does not reach this method from there.
     */
    private Queue<byte[]> splitPacketForByte(byte[] bytes, int mtuSize) {
        Queue<byte[]> linkedList = new LinkedList<>();
        if (bytes != null) {
            int lengthFor = (mtuSize <= bytes.length) ? mtuSize : bytes.length;
            int index = 0;
            do {
                byte data_tmp[] = new byte[bytes.length - index];
                System.arraycopy(bytes, index, data_tmp, 0, bytes.length - index);
                byte data[];
                if (data_tmp.length <= lengthFor) {//一个包可传输数据长度,如果不足,则剩下的字节即为需要传输的
                    data = new byte[data_tmp.length];
                    System.arraycopy(data_tmp, 0, data, 0, data_tmp.length);
                    index = index + data_tmp.length;
                } else {
                    data = new byte[lengthFor];
                    System.arraycopy(bytes, index, data, 0, lengthFor);
                    index = index + lengthFor;
                }
                linkedList.offer(data);
            } while (index < bytes.length);
        }
        return linkedList;
    }


    private void refreshBluetoothCache(BluetoothGatt bluetoothGatt) {
        // Calls BluetoothGatt's non-public refresh method by reflection to drop the cached service
        // table; any exception, including a missing method, is swallowed and false is logged.
        boolean refresh = false;
        try {
            if (bluetoothGatt != null) {
                final Method refreshMethod = BluetoothGatt.class.getMethod("refresh");
                if (refreshMethod != null) {
                    refreshMethod.setAccessible(true);
                    refresh = (Boolean) refreshMethod.invoke(bluetoothGatt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "refreshBluetoothCache:" + refresh);
    }

    public void startScan(List<String> scanServiceUuids, int interval, boolean allowDuplicatesKey, long scanPeriod) {
        // Each call empties searchMacList, so addresses reported by a previous scan can be
        // reported again.
        this.scanServiceUuids = scanServiceUuids;
        this.interval = interval;
        this.allowDuplicatesKey = allowDuplicatesKey;
        isStopScan = false;
        if (searchMacList == null) {
            searchMacList = new ArrayList<>();
        }
        searchMacList.clear();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                UUID[] uuids = null;
                // Before Lollipop the service UUIDs become a UUID array filter; an invalid UUID
                // string throws, which the catch below swallows, leaving mScanState unchanged and
                // no stop posted.
                if (scanServiceUuids != null && scanServiceUuids.size() > 0) {
                    uuids = new UUID[this.scanServiceUuids.size()];
                    for (int i = 0; i < this.scanServiceUuids.size(); i++) {
                        uuids[i] = UUID.fromString(this.scanServiceUuids.get(i));
                    }
                }
                if (uuids != null) {
                    bluetoothAdapter.startLeScan(uuids, leCallback);
                } else {
                    bluetoothAdapter.startLeScan(leCallback);
                }
            } else {
                // From Lollipop one ScanFilter is built per UUID; a device matching any of them is
                // reported, and an empty filter list reports all devices.
                List<ScanFilter> scanFilters = new ArrayList<>();
                if (scanServiceUuids != null && scanServiceUuids.size() > 0) {
                    for (int i = 0; i < this.scanServiceUuids.size(); i++) {
                        ScanFilter scanFilter = new ScanFilter.Builder()
                                .setServiceUuid(ParcelUuid.fromString(scanServiceUuids.get(i)))
                                .build();
                        scanFilters.add(scanFilter);
                    }
                }
                mBLEScanner = bluetoothAdapter.getBluetoothLeScanner();
                // Low-latency mode scans continuously, trading battery for faster results.
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                mBLEScanner.startScan(scanFilters, scanSettings, scanCallback);

            }
            // Without a positive period, the scan stops after 60 seconds. A stop pending from an
            // earlier scan is dropped first, so it cannot end this one early.
            handler.removeCallbacks(stopScanRunnable);
            if (scanPeriod > 0)
                handler.postDelayed(stopScanRunnable, scanPeriod);
            else handler.postDelayed(stopScanRunnable, 60 * 1000);
            // Reached only when the scan started without an exception.
            mScanState = STATE_SCANNING;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopScan() {
        // Stops at once without calling onScanFinished and clears the scan listener, so batches
        // still posted on the handler find no listener and do nothing. isStopScan is left
        // unchanged.
        handler.removeCallbacks(stopScanRunnable);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.stopLeScan(leCallback);
                }
            } else {
                if (mBLEScanner != null) {
                    mBLEScanner.stopScan(scanCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mScanState = STATE_NOT_SCANNING;
        scanServiceUuids = null;
        interval = 0;
        allowDuplicatesKey = false;
        scanLockListener = null;
    }

    /**
     * 关闭蓝牙状态回调
     */
    public void offStateChange() {
        // Clears only the state listener; scanning and connections go on.
        stateChangeListener = null;
    }

    public void setScanLockListener(IScanLockListener scanLockListener) {
        this.scanLockListener = scanLockListener;
    }

    public void setStateChangeListener(IStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public void setConnectLockListener(IConnectLockListener connectLockListener) {
        this.connectLockListener = connectLockListener;
    }

    public void setConnectStateChangeListener(IConnectStateChangeListener connectStateChangeListener) {
        this.connectStateChangeListener = connectStateChangeListener;
    }

    /**
     * Needed for each connection's service listing, since it is cleared after one report or by the
     * watchdog.
     */
    public void setServicesDiscoveredListener(IServicesDiscoveredListener servicesDiscoveredListener) {
        this.servicesDiscoveredListener = servicesDiscoveredListener;
    }

    public void setDeviceCharacterListener(IDeviceCharacterListener deviceCharacterListener) {
        this.deviceCharacterListener = deviceCharacterListener;
    }

    public void setNotifyCharacterChangeListener(INotifyCharacterChangeListener notifyCharacterChangeListener) {
        this.notifyCharacterChangeListener = notifyCharacterChangeListener;
    }

    public void setCharacterChangeListener(ICharacterChangeListener characterChangeListener) {
        this.characterChangeListener = characterChangeListener;
    }

    public void setWriteCharacterListener(IWriteCharacterListener writeCharacterListener) {
        // Needed again before writeCharacteristic after a write timeout or resetData, since both
        // clear it.
        this.writeCharacterListener = writeCharacterListener;
    }

    public void setCloseConnectListener(ICloseConnectListener closeConnectListener) {
        this.closeConnectListener = closeConnectListener;
    }

    /**
     * 设置日志回调
     *
     * @param callback 回调
     */
    public void setBleLogCallback(IComLogCallback callback) {
        // The callback is handed to LogUtil through a static call, so it applies to all logging in
        // this class.
        LogUtil.setComLogCallback(callback);
    }

    /**
     * Returns 0, 1 or 2, matching the STATE_ scan constants.
     */
    public int getScanState() {
        return mScanState;
    }

}
