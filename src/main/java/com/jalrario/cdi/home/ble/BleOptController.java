/*
 * Finds, connects to and exchanges data with a BLE device through the ComDeviceSdk singleton, and
 * reports each outcome to one IBleCallback. openComAdapter registers the SDK listeners and starts
 * a scan. Each scan result goes through toStartConnectDev and checkScanDev. A chosen device then
 * runs a fixed chain: startConnectDev, getBleDevServices, getBleDevCharacteristic,
 * notifyCharacterService and finally onConnectSuccess. Each step stores the id it finds
 * (mDeviceId, mServiceId, mWriteCharacterId) for the next step to read, so the steps only work in
 * that order. Failures from every stage pass through dealFail, tagged with a BleFlagConstants
 * type, and sendCharacter writes data once the caller holds the connection ids.
 */
package com.jalrario.cdi.home.ble;

import android.content.Context;
import android.text.TextUtils;

import com.solrito.blesdk.ComDeviceSdk;
import com.solrito.blesdk.bean.BleCharacteristics;
import com.solrito.blesdk.bean.BleDevice;
import com.solrito.blesdk.bean.BleErrorCode;
import com.solrito.blesdk.bean.BleService;
import com.solrito.blesdk.bean.CharacterProperties;
import com.solrito.blesdk.bean.ConnectState;
import com.solrito.blesdk.bean.ScanDeviceData;
import com.solrito.blesdk.callback.ICallback;
import com.solrito.blesdk.util.ByteUtil;
import com.solrito.common.utils.FileUtil;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.Service;
import com.solrito.common.utils.constant.BuildType;
import com.jalrario.cdi.home.bean.BleDeviceInfo;
import com.jalrario.cdi.home.bean.BleFlagConstants;
import com.jalrario.cdi.home.bean.BleFailMsg;
import com.jalrario.cdi.home.bean.IBleCallback;
import com.jalrario.cdi.home.listener.IOnConnectChangeListener;
import com.jalrario.cdi.home.util.DataParseUtil;

import java.util.ArrayList;
import java.util.List;

public class BleOptController {
    private final String TAG = "BleOptController";
    /**
     * Only the value 1 is tested; any other value, including the default 0, takes the BLE path in
     * openComAdapter.
     */
    private int comFlag = 0;


    // 设备标识符，从设备广播名称里取出后比对
    private final String SERIAL_HUKA_RULE = "79";
    //车小灵硬件固定编码
    private final String SERIAL_VEHICLE_RULE = "0E";
    //行卡硬件固定编码
    private final String SERIAL_XINGKA_RULE = "91";
    //卡修硬件固定编码
    private final String SERIAL_KAXIU_RULE = "86,73,67";
    //卡修通硬件固定编码
    private final String SERIAL_KX_RULE = "67";
    /**
     * Comma-joined code list that the xtruckspirit build matches through
     * DataParseUtil.containsIgnoreCase; the x003 and x005 builds each compare against one of these
     * codes alone. SERIAL_KAXIU_RULE and SERIAL_KX_RULE are instead matched by plain
     * String.contains against the whole string.
     */
    private final String SERIAL_XTRUCK_RULE = "0Q,0R,0S,0T";
    //查询的设备名
    private String searchName;
    //所有的设备
    private List<ScanDeviceData> searchAllDevList;

    /**
     * volatile so the double-checked locking in getSingleInstance never hands out a half-built
     * instance to another thread.
     */
    private static volatile BleOptController bleOptController;

    /**
     * Set when a device is chosen and read by getBleDevServices for its advertised UUIDs;
     * resetData sets it back to null.
     */
    private ScanDeviceData mScanDeviceData;
    private String mDeviceId;  //设备ID
    private String mServiceId; //服务ID
    private String mWriteCharacterId; //可写特征值ID
    private String mReadCharacterId;  //可读特征值ID
    private IBleCallback mCallback;
    /**
     * Becomes true once a device is chosen, and the discovery listener then ignores later result
     * batches until startScan calls resetData.
     */
    private boolean isFoundDev;
    /**
     * Guards stopScan from repeated SDK calls; it only turns true after the SDK confirms the stop,
     * and a failed stop sets it back to false.
     */
    private boolean isStopScan; //是否停止扫描
    private IOnConnectChangeListener listener;
    /**
     * Last state reported by the connection listener; it stays null until the first change event,
     * and getConnectState treats null as "0".
     */
    private ConnectState connectState;
    public static final String BLE_NAME_FLAG = "_BLE";

    public void setListener(IOnConnectChangeListener listener) {
        this.listener = listener;
    }

    public void setComFlag(int comFlag) {
        this.comFlag = comFlag;
    }

    private BleOptController() {
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static BleOptController getSingleInstance() {
        if (bleOptController == null) {
            synchronized (BleOptController.class) {
                if (bleOptController == null) {
                    bleOptController = new BleOptController();
                }
            }
        }
        return bleOptController;
    }

    public void setCallback(IBleCallback callback) {
        mCallback = callback;
    }

    /**
     * 打开适配器
     */
    public void openComAdapter(Context context, List<String> list, String searchName) {
        ComDeviceSdk.getSingleInstance().openComAdapter(context, new ICallback() {
            @Override
            public void onSuccess(Object result) {
                // With comFlag 1, opening the adapter registers no listeners and starts no scan. A
                // failure is reported as SERIAL_PORT_OPEN instead of BLE_OPEN.
                if (comFlag == 1) {
                    return;
                }
                //开启成功,开始各种监听
                onBleStateListener();
                onBleConnStateListener();
                onBleCharacteristicValueListener();
                onDiscoverBleDevListener();
                //开始扫描ble
                startScan(list, searchName);
            }

            @Override
            public void onFailed(int code, String msg) {
                if (comFlag == 1) {
                    dealFail(BleFlagConstants.SERIAL_PORT_OPEN, code, msg);
                } else {
                    dealFail(BleFlagConstants.BLE_OPEN, code, msg);
                }
            }
        });
    }

    /**
     * 扫描Ble
     */
    public void startScan(List<String> list, String searchName) {
        // Scan settings are passed to the SDK unchanged: the service UUID filter list, a timeout
        // of 8000, duplicates off and an interval of 1000.
        BleDevice bleDevice = new BleDevice();
        bleDevice.setServices(list);//广播uuid 数组
        bleDevice.setTimeout(8000);//搜寻时长
        bleDevice.setAllowDuplicatesKey(false);//是否允许重复的广播数据
        bleDevice.setInterval(1000);//搜寻间隔

        // Runs before searchName is stored, so isFoundDev is false again and the device list from
        // a previous scan is dropped.
        resetData();//先重置一下数据
        this.searchName = searchName;
        //开始搜寻附近的蓝牙
        ComDeviceSdk.getSingleInstance().startBluetoothDevicesDiscovery(bleDevice, new ICallback() {
            @Override
            public void onFailed(int code, String msg) {
                dealFail(BleFlagConstants.BLE_SCN, code, msg);
            }

            // Success reports nothing here; found devices arrive through the listener set in
            // onDiscoverBleDevListener.
            @Override
            public void onSuccess(Object result) {
            }
        });
    }

    /**
     * 连接设备
     */
    public boolean toStartConnectDev(ScanDeviceData deviceData) {
        // A null device is reported as a BLE_CONN failure with code 0 and an empty message.
        if (deviceData == null) {
            dealFail(BleFlagConstants.BLE_CONN, 0, "");
            return false;
        }
        // With no searchName, each matching device is collected and false is returned so the
        // discovery loop goes on; the list is delivered when scanning ends. With a searchName, the
        // first match is reported on its own and connected, and true stops the loop.
        if (checkScanDev(deviceData.getName())) {
            if (TextUtils.isEmpty(searchName)) {
                if (searchAllDevList == null) {
                    searchAllDevList = new ArrayList<>();
                }
                searchAllDevList.add(deviceData);
                return false;
            }
            //搜索匹配完成
            dealDiscoverSuccess(deviceData);
            startConnectDev(deviceData);
            return true;
        }
        return false;
    }

    /**
     * Public so a caller can connect to a device picked from the collected list. Setting
     * isFoundDev before stopScan makes any discovery batch still in flight be ignored. The connect
     * timeout passed is 20000.
     */
    public void startConnectDev(ScanDeviceData data) {
        if (data == null) {
            return;
        }
        String deviceId = data.getDeviceId();
        mScanDeviceData = data;
        mDeviceId = deviceId;
        isFoundDev = true;
        //发现设备后,停止扫描
        stopScan();
        //创建连接
        ComDeviceSdk.getSingleInstance().createBLEConnection(deviceId, 20000, new ICallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtil.d(TAG, "已连接设备: " + deviceId);
                //连接成功后,通过设备ID,获取服务
                getBleDevServices();
            }

            @Override
            public void onFailed(int code, String msg) {
                dealFail(BleFlagConstants.BLE_CONN, code, msg);
            }
        });
    }

    /**
     * 获取设备的服务Id
     */
    private void getBleDevServices() {
        //获取Ble蓝牙的服务
        ComDeviceSdk.getSingleInstance().getBLEDeviceServices(mDeviceId, new ICallback() {
            @Override
            public void onSuccess(Object result) {
                //把获取到的服务设置到具体的服务ID中
                if (result != null) {
                    // Cleared so that a service id from a previous device is never reused. With no
                    // advertised UUIDs the lookup fails with BLE_GET_SERVICE.
                    mServiceId = "";
                    // The lookup below only runs when result is non-null; a null result starts no
                    // later step and reports no failure.
                    List<BleService> list = (List<BleService>) result;

                    // The service UUID is lowercased before the lookup, so the advertised list
                    // must hold lowercase strings. For example, a service "0000FFF0-..." matches
                    // an advertised "0000fff0-...". The first match ends the search.
                    List<String> advertisServiceUUIDs = mScanDeviceData.getAdvertisServiceUUIDs();
                    if (advertisServiceUUIDs != null && advertisServiceUUIDs.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            BleService bleService = list.get(i);
                            String uuid = bleService.getUuid();
                            if (!TextUtils.isEmpty(uuid) && advertisServiceUUIDs.contains(uuid.toLowerCase())) {
                                mServiceId = uuid;
                                break;
                            }
                        }
                    }
                    //设置具体的服务id后,继续往下走,特征值id
                    if (!TextUtils.isEmpty(mServiceId)) {
                        getBleDevCharacteristic();
                    } else {
                        dealFail(BleFlagConstants.BLE_GET_SERVICE, 0, "没有找到指定的服务");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                dealFail(BleFlagConstants.BLE_GET_SERVICE, code, msg);
            }
        });
    }

    /**
     * 获取设备的特征值
     */
    private void getBleDevCharacteristic() {
        //获取服务下的特征值信息
        ComDeviceSdk.getSingleInstance().getBLEDeviceCharacteristics(mDeviceId, mServiceId, new ICallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    //获取特征值的id

                    mWriteCharacterId = "";
                    mReadCharacterId = "";
                    LogUtil.d(TAG, "getBleDevCharacteristic  bleCharacteristics : " + result);

                    //获取到了指定服务下的所有特征值,根据自所需功能进行筛选,
                    List<BleCharacteristics> list = (List<BleCharacteristics>) result;
                    // Only runs while at least one of the two ids is still empty, and a later
                    // match overwrites an earlier one until both are set. For example, with
                    // [A(write,notify), B(read only)], A fills the write id and B fails the notify
                    // test. The read id stays empty, and the loop ends after B.
                    for (int i = 0; i < list.size(); i++) {
                        //发现想要的特征值后跳出循环
                        if (TextUtils.isEmpty(mReadCharacterId) || TextUtils.isEmpty(mWriteCharacterId)) {
                            BleCharacteristics bleCharacteristics = list.get(i);
                            //读写能力判断
                            CharacterProperties properties = bleCharacteristics.getProperties();
                            if (properties != null) {
                                //既可写入,又可以模拟notify 的特征值
                                if (properties.isWrite() && properties.isNotify()) {
                                    mWriteCharacterId = bleCharacteristics.getUuid();
                                }
                                //既可以读取,又可以模拟notify 的特征值
                                if (properties.isRead() && properties.isNotify()) {
                                    mReadCharacterId = bleCharacteristics.getUuid();
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    // Only the write id is required; an empty read id does not stop the
                    // connection.
                    if (!TextUtils.isEmpty(mWriteCharacterId)) {
                        //开始notify 模拟双向通信
                        notifyCharacterService();
                    } else {
                        dealFail(BleFlagConstants.BLE_GET_CHARACTER, 0, "没有找到可用的特征值");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                dealFail(BleFlagConstants.BLE_GET_CHARACTER, code, msg);
            }
        });
    }

    /**
     * notify 模拟双向通信
     */
    private void notifyCharacterService() {
        //设置模拟notify的设备ID，服务ID 和 特征值ID
        ComDeviceSdk.getSingleInstance().setBleDeviceData(mDeviceId, mServiceId, mWriteCharacterId);
        ComDeviceSdk.getSingleInstance().notifyComValueChange(new ICallback() {
            @Override
            public void onSuccess(Object result) {
                //整个扫描连接就结束了
                BleDeviceInfo bleDeviceInfo = new BleDeviceInfo();
                bleDeviceInfo.setDeviceId(mDeviceId);
                bleDeviceInfo.setServiceId(mServiceId);
                bleDeviceInfo.setCharacterId(mWriteCharacterId);
                //设备连接成功
                dealConnSuccess(bleDeviceInfo);
            }

            @Override
            public void onFailed(int code, String msg) {
                dealFail(BleFlagConstants.BLE_NOTIFY_CHARACTER, code, msg);
            }
        });
    }

    /**
     * 通过uuid 写入数据
     */
    public void writeCharacter(String deviceId, String serviceId, String characterId, byte[] data, long timeout) {
        // A newline is written to the daily BLE log before each send, separating entries. The SDK
        // target is then set from the arguments, so a write can address ids other than those found
        // during connect.
        FileUtil.writeBleDayLogFile("\n");
        ComDeviceSdk.getSingleInstance().setBleDeviceData(deviceId, serviceId, characterId);
        if (mCallback != null) {
            // The outgoing bytes are echoed to the callback as hex before the write starts, so the
            // echo happens even if the write later fails.
            mCallback.onSendValue(ByteUtil.bytesToHex(data));
        }
        ComDeviceSdk.getSingleInstance().writeComValue(data, timeout, new ICallback() {
            @Override
            public void onSuccess(Object result) {
                // Only the write result is passed on here; data sent back by the device arrives
                // separately through onComValueChange.
                dealSuccess(result);
            }

            @Override
            public void onFailed(int code, String msg) {
                dealFail(BleFlagConstants.BLE_WRITE_CHARACTER, code, msg);
            }
        });
    }

    /**
     * 监听蓝牙适配器状态变化
     */
    private void onBleStateListener() {
        ComDeviceSdk.getSingleInstance().onBluetoothAdapterStateChange(new ICallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailed(int code, String msg) {
                dealFail(BleFlagConstants.BLE_STATE, code, msg);
            }
        });
    }

    /**
     * 监听蓝牙设备扫描的变化
     */
    private void onDiscoverBleDevListener() {
        ComDeviceSdk.getSingleInstance().onBluetoothDeviceFound(new ICallback() {
            @Override
            public void onSuccess(Object result) {
                // Once a device has been chosen, later batches are dropped, so a single scan never
                // starts a second connection.
                if (isFoundDev) {
                    return;
                }
                if (result != null) {
                    List<ScanDeviceData> list = (List<ScanDeviceData>) result;
                    LogUtil.d(TAG, list.toString());
                    for (int i = 0; i < list.size(); i++) {
                        ScanDeviceData scanDeviceData = list.get(i);
                        // Stops at the first device that starts a connection; in collect mode
                        // every device in the batch is checked.
                        if (toStartConnectDev(scanDeviceData)) {
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // In collect mode a failure with code 4 delivers searchAllDevList through
                // onDiscoverSuccess instead of reporting a failure. The list is null if no device
                // matched, because resetData clears it. Any other code, or a set searchName, is a
                // BLE_DISCOVER failure.
                if (code == 4 && TextUtils.isEmpty(searchName)) {
                    dealDiscoverSuccess(searchAllDevList);
                } else {
                    dealFail(BleFlagConstants.BLE_DISCOVER, code, msg);
                }
            }
        });

    }

    /**
     * 蓝牙连接状态监听
     */
    private void onBleConnStateListener() {
        ComDeviceSdk.getSingleInstance().onBLEConnectionStateChange(new ICallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    // Stored before listener and callback are told, so getConnectState already
                    // reflects this event when they run.
                    connectState = (ConnectState) result;
                    if (listener != null) {
                        listener.onConnectChange(connectState.isConnected());
                    }
                    // A disconnect is reported to the listener first, then as a BLE_CONN failure
                    // with code BleErrNotConnect, the same type used for connect failures.
                    if (!connectState.isConnected()) {
                        dealFail(BleFlagConstants.BLE_CONN, BleErrorCode.BleErrNotConnect, "连接断开");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                dealFail(BleFlagConstants.BLE_CONN, code, msg);
            }
        });
    }

    /**
     * 蓝牙特征值数据变化监听
     * 可用于双向通信,服务端返回数据的监听
     */
    private void onBleCharacteristicValueListener() {
        ComDeviceSdk.getSingleInstance().onComValueChange(new ICallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    dealCharacterValueChange(result);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                dealFail(BleFlagConstants.BLE_CHARACTER_CHANGE, code, msg);
            }
        });
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        // Skips the SDK call if a stop has already been confirmed since the last resetData.
        if (isStopScan) {
            return;
        }
        ComDeviceSdk.getSingleInstance().stopBluetoothDevicesDiscovery(new ICallback() {
            @Override
            public void onSuccess(Object result) {
                isStopScan = true;
            }

            @Override
            public void onFailed(int code, String msg) {
                isStopScan = false;
                dealFail(BleFlagConstants.BLE_STOP_SCAN, code, msg);
            }
        });
    }

    /**
     * 关闭蓝牙连接
     */
    public void disconnectDev() {
        // Only the SDK's online device is cleared; local ids, connectState and isFoundDev keep
        // their values.
        ComDeviceSdk.getSingleInstance().clearOnlineDevice();
    }

    /**
     * 通过deviceID 关闭指定蓝牙的连接
     */
    public void closeConnectById(String deviceId) {
        // An empty id is ignored, and the close result is only logged, never sent to mCallback.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        LogUtil.d(TAG, "closeConnectById deviceId: " + deviceId);
        ComDeviceSdk.getSingleInstance().closeBLEConnection(deviceId, new ICallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtil.d(TAG, "closeConnectById onSuccess");
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtil.d(TAG, "closeConnectById onFailed code: " + code);
            }
        });
    }

    // ---------------------[蓝牙操作统一回调处理]-----------------------------------
    /**
     * 操作成功
     */
    private void dealSuccess(Object result) {
        if (mCallback != null) {
            mCallback.onSuccess(result);
        }
    }

    /**
     * 返回蓝牙的连接状态
     *
     * @return 0 未连接  1连接
     */
    public String getConnectState() {
        // Returns a string, "1" only when a state has been received and it says connected.
        return connectState != null && connectState.isConnected() ? "1" : "0";
    }

    /**
     * 连接设备成功
     */
    private void dealConnSuccess(Object result) {
        if (mCallback != null) {
            mCallback.onConnectSuccess(result);
        }
    }

    /**
     * 设备扫描成功
     */
    private void dealDiscoverSuccess(Object result) {
        if (mCallback != null) {
            mCallback.onDiscoverSuccess(result);
        }
    }


    /**
     * 服务端发来消息了
     */
    private void dealCharacterValueChange(Object data) {
        if (mCallback != null) {
            mCallback.onCharacterValueChange(data);
        }
    }

    /**
     * 失败
     *
     * @param code 错误码
     */
    private void dealFail(int type, int code, String msg) {
        // Every failure is logged, then passed on with its stage type only when a callback is set.
        LogUtil.e(TAG, "dealFail code : " + code + ", msg: " + msg);
        if (mCallback != null) {
            BleFailMsg failMsg = new BleFailMsg();
            failMsg.setCode(code);
            failMsg.setMsg(msg);
            mCallback.onFailed(type, failMsg);
        }
    }

    /**
     * 重置数据
     */
    private void resetData() {
        // searchName is not cleared here because startScan sets it right after. mServiceId and the
        // characteristic ids are left alone, since their own steps clear them before each lookup.
        isFoundDev = false;
        mDeviceId = "";
        isStopScan = false;
        mScanDeviceData = null;
        searchAllDevList = null;
    }

    /**
     * 发送
     *
     * @param data 数据
     */
    public void sendCharacter(String deviceId, String serviceId, String characterId, byte[] data, long time) {
        // A time of 0 means the default of 800. For example, sendCharacter(..., 0) writes with
        // 800, while 1500 is passed through unchanged.
        long writeTime = 0 == time ? 800 : time;
        writeCharacter(deviceId, serviceId, characterId, data, writeTime);
    }

    /**
     * 校验设备
     *
     * @return 是否是需要的设备
     */
    private boolean checkScanDev(String devName) {
        //指定了设备名时,按名称包含关系匹配
        if (!TextUtils.isEmpty(searchName)) {
            // Matching checks that searchName contains the name with "_BLE" removed, not the other
            // way round. For example, with searchName "ABC123456789", both "ABC123456789_BLE" and
            // a shorter "ABC_BLE" match.
            String checkName = devName;
            if(!TextUtils.isEmpty(devName)){
                //蓝牙设备都添加了_BLE
                checkName = devName.replace(BleOptController.BLE_NAME_FLAG, "");
            }
            //检查包含关系（无名称的设备不匹配）
            return !TextUtils.isEmpty(checkName) && searchName.contains(checkName);
        }
        //标识不存在,直接返回失败
        if (TextUtils.isEmpty(devName) || !devName.contains(BleOptController.BLE_NAME_FLAG)) {
            // Without a searchName, only names containing "_BLE" are considered.
            return false;
        }
        //是否为专属蓝牙
        String bluName = devName.replace(BleOptController.BLE_NAME_FLAG, "");
        //蓝牙名称长度判断
        if (TextUtils.isEmpty(bluName) ||( bluName.length() != 12 && bluName.length() != 14)) {
            // After "_BLE" is removed the name must be 12 or 14 characters, which also makes
            // substring(6, 8) below safe.
            return false;
        }
        //取名称第6-7位作为设备标识符,按构建类型匹配
        String deviceSerial = bluName.substring(6, 8);

        // The build type picks the rule. Most rules compare without case, but the final fallback
        // uses case-sensitive equals against SERIAL_HUKA_RULE.
        if (Service.getBuildType() == BuildType.vehiclespirit) {
            return SERIAL_VEHICLE_RULE.equalsIgnoreCase(deviceSerial);
        } else if (Service.getBuildType() == BuildType.xingkaspirit) {
            return SERIAL_XINGKA_RULE.equalsIgnoreCase(deviceSerial);
        } else if (Service.getBuildType() == BuildType.xtruckspirit) {
            return DataParseUtil.getSingleInstance().containsIgnoreCase(SERIAL_XTRUCK_RULE, deviceSerial);
        } else if (Service.getBuildType() == BuildType.x003spirit) {
            return "0Q".equalsIgnoreCase(deviceSerial);
        } else if (Service.getBuildType() == BuildType.x003Plusspirit) {
            return "0R".equalsIgnoreCase(deviceSerial);
        } else if (Service.getBuildType() == BuildType.x005spirit) {
            return "0S".equalsIgnoreCase(deviceSerial);
        } else if (Service.getBuildType() == BuildType.x005Plusspirit) {
            return "0T".equalsIgnoreCase(deviceSerial);
        } else if (Service.getBuildType() == BuildType.kaxiuspirit) {
            // Plain containment in "86,73,67", so "73" matches, and so does any two characters
            // that appear side by side in that string.
            return SERIAL_KAXIU_RULE.contains(deviceSerial);
        } else if (Service.getBuildType() == BuildType.kxspirit) {
            return SERIAL_KX_RULE.contains(deviceSerial);
        } else {
            return SERIAL_HUKA_RULE.equals(deviceSerial);
        }
    }

}
