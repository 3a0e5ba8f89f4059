/*
 * Maps the SDK's callback-style calls onto one BluetoothComService. The service is created lazily
 * from the application context by init or openBluetoothAdapter, and most calls report the
 * not-initialised code when neither has run. Each one-shot request wraps its callback in a fresh
 * listener and sets it on the service just before the request is made. Long-lived on* callbacks
 * sit in fields and reach the app through four fixed listener objects. Writes and notify switches
 * both target the device, service and characteristic last given to setBleDeviceData.
 */
package com.solrito.blesdk.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.solrito.blesdk.IBleDeviceService;
import com.solrito.blesdk.bean.BleCharacteristics;
import com.solrito.blesdk.bean.BleDevice;
import com.solrito.blesdk.bean.BleErrorCode;
import com.solrito.blesdk.bean.BleService;
import com.solrito.blesdk.bean.BleState;
import com.solrito.blesdk.bean.CharacterValue;
import com.solrito.blesdk.bean.ConnectState;
import com.solrito.blesdk.bean.ScanDeviceData;
import com.solrito.blesdk.bluetooth.BluetoothComService;
import com.solrito.blesdk.bluetooth.ICharacterChangeListener;
import com.solrito.blesdk.bluetooth.ICloseConnectListener;
import com.solrito.blesdk.bluetooth.IConnectLockListener;
import com.solrito.blesdk.bluetooth.IConnectStateChangeListener;
import com.solrito.blesdk.bluetooth.IDeviceCharacterListener;
import com.solrito.blesdk.bluetooth.INotifyCharacterChangeListener;
import com.solrito.blesdk.bluetooth.IScanLockListener;
import com.solrito.blesdk.bluetooth.IServicesDiscoveredListener;
import com.solrito.blesdk.bluetooth.IStateChangeListener;
import com.solrito.blesdk.bluetooth.IWriteCharacterListener;
import com.solrito.blesdk.callback.ICallback;
import com.solrito.blesdk.callback.IComLogCallback;
import com.solrito.blesdk.util.BluetoothUtil;
import com.solrito.blesdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * IBleDeviceService over one BluetoothComService. Results of each call go to the callback passed
 * with it; the on* callbacks are kept and fed by the service's listeners. The service clears all
 * its listeners whenever connections are torn down, so the kept ones are set on it again before
 * each scan and connect.
 */
public class BleDeviceServiceImpl implements IBleDeviceService {
    private static final String TAG = "BleDeviceServiceImpl";

    /**
     * Null until createService runs with a non-null context; checkInit gates most calls on it.
     */
    private BluetoothComService bluetoothComService;
    /**
     * Used for every adapter-enabled check, including the state built by getState.
     */
    private Context appContext;

    // 当前读写的设备、服务和特征值 (setBleDeviceData)
    private String deviceId;
    private String serviceId;
    private String characteristicId;

    private ICallback adapterStateCallback;
    private ICallback deviceFoundCallback;
    private ICallback connectionStateCallback;
    private ICallback characterValueCallback;
    /**
     * Volatile because the scan-finished listener can clear it on whatever thread the service
     * calls back on, while app calls read and set it.
     */
    private volatile boolean discovering;

    @Override
    public void init(Context context) {
        createService(context);
    }

    /**
     * Synchronized so two concurrent first calls cannot build two services. Once a service exists,
     * later contexts are ignored, and a null context leaves nothing created.
     */
    private synchronized void createService(Context context) {
        if (bluetoothComService == null && context != null) {
            // The given context is used only if getApplicationContext returns null.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            bluetoothComService = new BluetoothComService(appContext);
        }
    }

    /**
     * Reports 10000 to the callback when no service exists yet (neither init nor
     * openBluetoothAdapter ran).
     */
    private boolean checkInit(ICallback callback) {
        if (bluetoothComService != null) return true;
        // Reports the failure without throwing; each caller returns as soon as this gives false.
        fail(callback, BleErrorCode.BleErrNotInit);
        return false;
    }

    @Override
    public void openBluetoothAdapter(Context appContext, ICallback callback) {
        // Creates the service here too, so this call alone initialises the SDK. The parameter
        // shadows the field, which is why the check below reads this.appContext.
        createService(appContext);
        if (!checkInit(callback)) return;
        // 蓝牙未打开时返回 10001
        if (BluetoothUtil.isBluetoothEnabled(this.appContext)) {
            // Success carries a BleState with available true and the current discovering flag.
            if (callback != null) callback.onSuccess(getState());
        } else {
            fail(callback, BleErrorCode.BleErrNotAvailable);
        }
    }

    @Override
    public void closeBluetoothAdapter(ICallback callback) {
        if (!checkInit(callback)) return;
        // Tears down every link, stops scanning and drops every listener and kept callback.
        bluetoothComService.disconnectAll();
        // The kept callbacks are dropped as well, so after reopening the app must register its on*
        // callbacks again.
        adapterStateCallback = null;
        deviceFoundCallback = null;
        connectionStateCallback = null;
        characterValueCallback = null;
        discovering = false;
        if (callback != null) callback.onSuccess("");
    }

    @Override
    public void getBluetoothAdapterState(ICallback callback) {
        if (!checkInit(callback)) return;
        if (callback != null) callback.onSuccess(getState());
    }

    private BleState getState() {
        BleState state = new BleState();
        // The adapter is read afresh on each call, while discovering only records the scans this
        // class started or saw end.
        state.setAvailable(BluetoothUtil.isBluetoothEnabled(appContext));
        state.setDiscovering(discovering);
        return state;
    }

    @Override
    public void startBluetoothDevicesDiscovery(BleDevice bleDevice, ICallback callback) {
        if (!checkInit(callback)) return;
        // A missing filter is rejected before the adapter is checked, so the result is invalid
        // data even when Bluetooth is off.
        if (bleDevice == null) {
            fail(callback, BleErrorCode.BleErrInvalidData);
            return;
        }
        if (!BluetoothUtil.isBluetoothEnabled(appContext)) {
            fail(callback, BleErrorCode.BleErrNotAvailable);
            return;
        }
        bindListeners();
        // Set on every scan, so found devices and the scan-finished event reach
        // deviceFoundCallback even if onBluetoothDeviceFound ran before the service existed.
        bluetoothComService.setScanLockListener(scanLockListener);
        bluetoothComService.startScan(bleDevice.getServices(), bleDevice.getInterval(),
                bleDevice.isAllowDuplicatesKey(), bleDevice.getTimeout());
        // The service sets the scanning state only when the scan really started.
        if (bluetoothComService.getScanState() == 1) {
            // Set only when getScanState reports 1. Otherwise the call fails with the system error
            // code and discovering keeps its old value.
            discovering = true;
            if (callback != null) callback.onSuccess("");
        } else {
            fail(callback, BleErrorCode.BleErrSysErr);
        }
    }

    @Override
    public void stopBluetoothDevicesDiscovery(ICallback callback) {
        if (!checkInit(callback)) return;
        // A stop asked for here does not report the scan as finished.
        bluetoothComService.stopScan();
        // Cleared whether or not a scan was running, and the callback always gets success.
        discovering = false;
        if (callback != null) callback.onSuccess("");
    }

    @Override
    public void onBluetoothAdapterStateChange(ICallback callback) {
        adapterStateCallback = callback;
        // Without a service the callback is only stored; bindListeners attaches it at the next
        // scan or connect.
        if (bluetoothComService != null) bluetoothComService.setStateChangeListener(stateChangeListener);
    }

    @Override
    public void offBluetoothAdapterStateChange(ICallback callback) {
        adapterStateCallback = null;
        // The service-side listener is removed as well as the field cleared.
        if (bluetoothComService != null) bluetoothComService.offStateChange();
        if (callback != null) callback.onSuccess("");
    }

    @Override
    public void onBluetoothDeviceFound(ICallback callback) {
        deviceFoundCallback = callback;
        // bindListeners does not cover this listener; startBluetoothDevicesDiscovery sets it
        // itself.
        if (bluetoothComService != null) bluetoothComService.setScanLockListener(scanLockListener);
    }

    @Override
    public void createBLEConnection(String deviceId, long timeout, final ICallback callback) {
        if (!checkInit(callback)) return;
        bindListeners();
        bluetoothComService.setConnectLockListener(new IConnectLockListener() {
            @Override
            public void onFoundDevice(BluetoothDevice device) {
                // onFoundDevice only logs, so the app's callback hears only the final success or
                // failure.
                LogUtil.d(TAG, "connecting " + device.getAddress());
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onFail(int code) {
                fail(callback, code);
            }
        });
        bluetoothComService.startConnect(deviceId, timeout);
    }

    @Override
    public void getBLEDeviceServices(String deviceId, final ICallback callback) {
        if (!checkInit(callback)) return;
        // When services are not discovered yet, the service keeps this listener and answers once
        // discovery ends.
        bluetoothComService.setServicesDiscoveredListener(new IServicesDiscoveredListener() {
            @Override
            public void getBLEDeviceServices(List<BleService> bleServices) {
                if (callback != null) callback.onSuccess(bleServices);
            }

            @Override
            public void onFail(int code) {
                fail(callback, code);
            }
        });
        bluetoothComService.getBLEDeviceServices(deviceId);
    }

    @Override
    public void getBLEDeviceCharacteristics(String deviceId, String serviceId, final ICallback callback) {
        if (!checkInit(callback)) return;
        bluetoothComService.setDeviceCharacterListener(new IDeviceCharacterListener() {
            @Override
            public void getBLEDeviceCharacteristics(List<BleCharacteristics> characteristics) {
                if (callback != null) callback.onSuccess(characteristics);
            }

            @Override
            public void onFail(int code) {
                fail(callback, code);
            }
        });
        bluetoothComService.getDeviceCharacters(deviceId, serviceId);
    }

    @Override
    public void onBLEConnectionStateChange(ICallback callback) {
        connectionStateCallback = callback;
        // Without a service the callback is only stored; bindListeners attaches it later.
        if (bluetoothComService != null) bluetoothComService.setConnectStateChangeListener(connectStateChangeListener);
    }

    @Override
    public void onBLECharacteristicValueChange(ICallback callback) {
        characterValueCallback = callback;
        // Without a service the callback is only stored; bindListeners attaches it at the next
        // scan or connect.
        if (bluetoothComService != null) bluetoothComService.setCharacterChangeListener(characterChangeListener);
    }

    /**
     * Writes to the device, service and characteristic set by setBleDeviceData. onSuccess comes
     * with the hex of each packet accepted and with null after the last one.
     */
    @Override
    public void writeBLECharacteristicValue(byte[] data, long timeout, final ICallback callback) {
        if (!checkInit(callback)) return;
        bluetoothComService.setWriteCharacterListener(new IWriteCharacterListener() {
            @Override
            public void onSuccess(String value) {
                if (callback != null) callback.onSuccess(value);
            }

            @Override
            public void onFail(int code, String msg) {
                // When the service sends a null or empty text, this class's message for the code
                // is used instead.
                if (callback != null) callback.onFailed(code, msg == null || msg.isEmpty() ? message(code) : msg);
            }
        });
        // Uses the ids from setBleDeviceData, so a write before that call hands nulls to the
        // service.
        bluetoothComService.writeCharacteristic(deviceId, serviceId, characteristicId, data, timeout);
    }

    /**
     * Turns notifications of the characteristic set by setBleDeviceData on or off.
     */
    @Override
    public void notifyBLECharacteristicValueChange(boolean notify, final ICallback callback) {
        if (!checkInit(callback)) return;
        bluetoothComService.setNotifyCharacterChangeListener(new INotifyCharacterChangeListener() {
            @Override
            public void onNotify() {
                if (callback != null) callback.onSuccess("");
            }

            @Override
            public void onFail(int code) {
                fail(callback, code);
            }
        });
        bluetoothComService.notifyCharacterValueChange(deviceId, serviceId, characteristicId, notify);
    }

    @Override
    public void setBleDeviceData(String deviceId, String serviceId, String characteristicId) {
        // Only stored; nothing checks these values until a write or notify switch uses them.
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
    }

    @Override
    public void getDeviceByDeviceId(String deviceId, ICallback callback) {
        if (!checkInit(callback)) return;
        // The app's callback goes straight to the service, which answers it directly.
        bluetoothComService.getDeviceByDeviceId(deviceId, callback);
    }

    @Override
    public void clearOnlineDevice() {
        // Does nothing before init, unlike the calls that report code 10000.
        if (bluetoothComService == null) return;
        bluetoothComService.clearOnlineDevices();
    }

    @Override
    public void closeBLEConnection(String deviceId, final ICallback callback) {
        if (!checkInit(callback)) return;
        bluetoothComService.setCloseConnectListener(new ICloseConnectListener() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onFail(int code) {
                fail(callback, code);
            }
        });
        bluetoothComService.disconnect(deviceId);
    }

    @Override
    public void setBleLogCallback(IComLogCallback callback) {
        LogUtil.setComLogCallback(callback);
    }

    /**
     * true lets notifications through before the next write is accepted, false drops them.
     */
    @Override
    public void setEnableReceiveBle(boolean checked) {
        // Does nothing before init and reports nothing.
        if (bluetoothComService == null) return;
        bluetoothComService.setCurWriteResult(checked);
    }

    /**
     * Sets the kept on* callbacks on the service again.
     */
    private void bindListeners() {
        // Each listener is attached only when its callback is kept; the scan listener is left to
        // the scan call.
        if (adapterStateCallback != null) bluetoothComService.setStateChangeListener(stateChangeListener);
        if (connectionStateCallback != null) bluetoothComService.setConnectStateChangeListener(connectStateChangeListener);
        if (characterValueCallback != null) bluetoothComService.setCharacterChangeListener(characterChangeListener);
    }

    private final IScanLockListener scanLockListener = new IScanLockListener() {
        @Override
        public void onFoundDevice(List<ScanDeviceData> scanDeviceDataList) {
            // A copy: the service clears its list right after this call.
            ICallback callback = deviceFoundCallback;
            // The local copy is both checked and used, so a close that nulls the field in between
            // cannot cause a null call.
            if (callback != null) callback.onSuccess(new ArrayList<>(scanDeviceDataList));
        }

        @Override
        public void onScanFinished() {
            // 搜索时间到: reported as code 4, which the callers read as "scan finished".
            discovering = false;
            // The event arrives on the found-device callback's onFailed. With no callback kept it
            // is lost, but discovering is still cleared.
            fail(deviceFoundCallback, BleErrorCode.BleErrorCodeTimeout);
        }
    };

    private final IStateChangeListener stateChangeListener = new IStateChangeListener() {
        @Override
        public void onChange(int state) {
            ICallback callback = adapterStateCallback;
            // The numeric state is ignored and a fresh BleState is sent, so the app sees
            // availability and discovering rather than 0, 1 or 2.
            if (callback != null) callback.onSuccess(getState());
        }
    };

    private final IConnectStateChangeListener connectStateChangeListener = new IConnectStateChangeListener() {
        @Override
        public void onChange(String deviceId, int state) {
            ICallback callback = connectionStateCallback;
            if (callback != null) {
                // Every state other than STATE_CONNECTED, connecting and disconnecting included,
                // maps to connected false.
                callback.onSuccess(new ConnectState(deviceId, state == BluetoothProfile.STATE_CONNECTED));
            }
        }
    };

    private final ICharacterChangeListener characterChangeListener = new ICharacterChangeListener() {
        @Override
        public void onChange(CharacterValue characterValue) {
            ICallback callback = characterValueCallback;
            // Passes the packet on unchanged, null included.
            if (callback != null) callback.onSuccess(characterValue);
        }
    };

    private static void fail(ICallback callback, int code) {
        // Each failure sent through here pairs the code with message(code); an unknown code gets
        // an empty text.
        if (callback != null) callback.onFailed(code, message(code));
    }

    private static String message(int code) {
        switch (code) {
            // 1 and 2 are the service's own write and link failures.
            case 1:
                return "写入失败";
            case 2:
                return "连接断开";
            case BleErrorCode.BleErrorCodeTimeout:
                return "搜索结束";
            case BleErrorCode.BleErrNotInit:
                return "没有初始化蓝牙模块";
            case BleErrorCode.BleErrNotAvailable:
                return "蓝牙适配器不可用";
            case BleErrorCode.BleErrNoDevice:
                return "没有找到指定设备";
            case BleErrorCode.BleErrConnectFail:
                return "连接失败";
            case BleErrorCode.BleErrNoService:
                return "没有找到指定服务";
            case BleErrorCode.BleErrNotCharacter:
                return "没有找到指定特征值";
            case BleErrorCode.BleErrPropertyNotSupport:
                return "该操作不支持该特征值的读写";
            case BleErrorCode.BleErrSysErr:
                return "系统错误";
            case BleErrorCode.BleErrTimeOut:
                return "连接超时";
            case BleErrorCode.BleErrInvalidData:
                return "参数无效";
            default:
                return "";
        }
    }
}
