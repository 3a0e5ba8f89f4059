/*
 * Hosts the H5 pages in a WebView and carries out what they ask. jsDataCallback takes each event
 * from JsEventHandler and routes it to the diagnosis server (through MainViewModel over a Netty
 * connection), the BLE box, remote assistance, task-file checking and download, box firmware
 * version checks, or a local action. Results come back through MainViewModel live events observed
 * in initViewObservable and through the BLE callback, and reach the page either as a reply to a
 * stored callback name or as a broadcast event. Requests to the box pass through one queue, so
 * only one step or frame waits for a reply at a time. Task and box-version work run as small state
 * machines (taskStep, vciStep) whose guards drop results meant for another step.
 */
package com.jalrario.cdi.home.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.databinding.Observable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalrario.cdi.BR;
import com.jalrario.cdi.R;
import com.jalrario.cdi.databinding.ActivityMainBinding;
import com.jalrario.cdi.home.bean.BleDeviceInfo;
import com.jalrario.cdi.home.bean.BleFailMsg;
import com.jalrario.cdi.home.bean.BleFlagConstants;
import com.jalrario.cdi.home.bean.DiagnosisSys;
import com.jalrario.cdi.home.bean.HomeInfo;
import com.jalrario.cdi.home.bean.IBleCallback;
import com.jalrario.cdi.home.bean.PackageInfo;
import com.jalrario.cdi.home.bean.ServerResult;
import com.jalrario.cdi.home.bean.VersionInfo;
import com.jalrario.cdi.home.ble.BleOptController;
import com.jalrario.cdi.home.ble.BlePackageManager;
import com.jalrario.cdi.home.diagnosis.DiagnosisRunner;
import com.jalrario.cdi.home.util.KeyBoardWorkaround;
import com.jalrario.cdi.home.util.UnzipUtil;
import com.jalrario.cdi.home.viewModel.MainViewModel;
import com.jalrario.cdi.js.IJsDataCallback;
import com.jalrario.cdi.js.JsEventHandler;
import com.jalrario.cdi.js.bean.ActionConstants;
import com.jalrario.cdi.js.bean.CallbackResult;
import com.jalrario.cdi.js.bean.RequestErrCode;
import com.jalrario.cdi.js.controller.FileManager;
import com.jalrario.cdi.js.listener.IBleListener;
import com.jalrario.cdi.js.listener.INetListener;
import com.jalrario.cdi.js.listener.IUnzipListener;
import com.jalrario.cdi.js.receiver.BleStateBroadcastReceiver;
import com.jalrario.cdi.js.receiver.NetBroadcastReceiver;
import com.jalrario.cdi.js.util.LoadPageUtil;
import com.jalrario.cdi.js.web.ConfigManager;
import com.jalrario.cdi.service.UpdateCheckService;
import com.solrito.blesdk.bean.BleErrorCode;
import com.solrito.blesdk.bean.CDBConstants;
import com.solrito.blesdk.bean.CharacterValue;
import com.solrito.blesdk.bean.ScanDeviceData;
import com.solrito.blesdk.protocal.BleControllerCmd;
import com.solrito.blesdk.util.BluetoothUtil;
import com.solrito.blesdk.util.ByteUtil;
import com.solrito.common.base.BaseActivity;
import com.solrito.common.net.ICallback;
import com.solrito.common.utils.AppUtil;
import com.solrito.common.utils.FileUtil;
import com.solrito.common.utils.JsonUtil;
import com.solrito.common.utils.LanguageUtil;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.bean.CDBFile;
import com.solrito.common.utils.bean.CDBInfo;
import com.solrito.common.utils.bean.FileInfo;
import com.solrito.common.utils.constant.Constants;
import com.solrito.common.view.LoadingDialog;
import com.solrito.serverservice.ServerServiceAdapter;
import com.solrito.serverservice.bean.ConnectState;
import com.solrito.serverservice.constants.SocketConstants;
import com.solrito.serverservice.listener.NettyClientListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主页面：承载H5页面的WebView，H5通过JsEventHandler("external")调用原生功能，事件转发到jsDataCallback。
 */
public class MainActivity extends BaseActivity<ActivityMainBinding, MainViewModel> implements IJsDataCallback {

    private JsEventHandler jsEventHandler;
    private AlertDialog loadingDialog;
    /** 诊断服务器地址设置，运行和测试时指向本机 */
    public static final String SERVER_HOST = "config.serverHost";
    public static final String SERVER_PORT = "config.serverPort";
    private static final String DEFAULT_SERVER_HOST = "127.0.0.1";
    private static final int DEFAULT_SERVER_PORT = 9020;
    /** 等待服务器结果的H5回调 */
    private String serverCallBackName = "";
    /** 诊断：进入系统、运行菜单功能的脚本 */
    private DiagnosisRunner diagnosisRunner;
    /** 蓝牙开关广播 */
    private BleStateBroadcastReceiver bleStateReceiver;
    /** 正在连接的盒子(搜索结果)，连接成功后从它的名称取序列号 */
    private ScanDeviceData connectingDevice;
    /** 已连接盒子的设备ID、服务ID和写特征值ID */
    private BleDeviceInfo bleDeviceInfo;
    /** 发给盒子的当前一步和组帧用的值；盒子回的数据按它解析 */
    private CDBInfo curCDBInfo;
    private String curAllValue = "";
    /** 当前一步的结果回调 */
    private ICallback vciCallback;
    /** 当前一步收到的数据(hex)，盒子分多次通知时拼起来 */
    private final StringBuilder bleReceiveValue = new StringBuilder();
    /** 发给盒子的是固件/配置表的一帧时，回复按parseFirmwarePkgData解析要匹配的内容(空：任意回复)；不是时为null */
    private String firmwareMatch;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
        ConfigManager.configWebView(this, binding.webView, null, null, null);
        // The handler needs the WebView already configured, and DiagnosisRunner is given the
        // handler, so these lines keep this order.
        jsEventHandler = new JsEventHandler(this, binding.webView);
        jsEventHandler.setJsDataCallback(this);
        diagnosisRunner = new DiagnosisRunner(this, jsEventHandler);
        loadPage();
        // Comes after jsEventHandler is created because a failed connection is reported to the
        // page through it.
        connectServer();
        registerBleReceiver();
        checkAppVersion();
        // 软键盘弹出时调整页面高度；网络断开和恢复
        new KeyBoardWorkaround().solve(this);
        registerNetReceiver();
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
        // LiveData delivers to these observers on the main thread, so the handlers below change
        // activity fields without locks.
        viewModel.onSuccessEvent.observe(this, this::onServerSuccess);
        viewModel.onFailEvent.observe(this, this::onServerFail);
        viewModel.onFailTipEvent.observe(this, result -> answerServer(RequestErrCode.FAILED, result));
        viewModel.onQueryVCIEvent.observe(this, this::onQueryVCI);
        viewModel.onPayEvent.observe(this, this::onPayResult);
        viewModel.updateAppEvent.observe(this, this::onAppVersionInfo);
        viewModel.onRemoteEvent.observe(this, this::onRemoteData);
        viewModel.onRemoteInfoEvent.observe(this, this::sendRemoteState);
        viewModel.onRemoteStateEvent.observe(this, this::onRemoteEnded);
        // 车型数据(任务文件)
        viewModel.onGetTaskBySerialEvent.observe(this, this::onTaskBySerial);
        // onCheckUpgradeEvent has a second observer, onVciServerVer; onTaskVersion acts only in
        // TASK_VERSION and onVciServerVer only in VCI_SERVER_VER, so the current step decides
        // which one uses the version.
        viewModel.onCheckUpgradeEvent.observe(this, this::onTaskVersion);
        viewModel.onUpgradeEvent.observe(this, this::onTaskZip);
        viewModel.onParseEvent.observe(this, this::onTaskParsed);
        viewModel.onProgressBarEvent.observe(this, this::sendTaskProgress);
        // 盒子固件和配置表的服务器版本
        viewModel.onCheckUpgradeEvent.observe(this, this::onVciServerVer);
        // Progress can arrive both through this field and through onProgressBarEvent;
        // sendTaskProgress drops a value equal to lastTaskProgress, so the page sees each value
        // once.
        viewModel.progressBar.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                sendTaskProgress(viewModel.progressBar.get());
            }
        });
        viewModel.onReconnectServer.observe(this, value -> {
            // 请求超时：记下正在发送的指令，重连后重新登录
            viewModel.setReconnectTcp(true);
            viewModel.curReSocketValue.set(viewModel.getCurSendSocketValue());
            // connectServer reads host and port from preferences again, so a changed setting takes
            // effect on this reconnect.
            connectServer();
        });
    }

    /**
     * 加载H5页面：已保存的页面地址优先，没有时解压内置资源包
     */
    private void loadPage() {
        loadingDialog = new LoadingDialog.Builder().setContext(this).build();
        // saveUrl comes from the package-named preferences file, not the default SPUtils file used
        // elsewhere in this class.
        String saveUrl = SPUtils.getInstance(getPackageName()).getString("saveUrl");
        LoadPageUtil.getSingleInstance()
                .setContext(this)
                .setCallback(new ICallback() {
                    @Override
                    public void onSuccess(Object t) {
                        LogUtil.d(TAG, "loadPage success");
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtil.e(TAG, "loadPage fail: " + msg);
                    }
                })
                .setLoadingDialog(loadingDialog)
                .toLoadUrl(binding.webView, saveUrl);
    }

    @Override
    protected void onDestroy() {
        if (jsEventHandler != null) {
            jsEventHandler.onDestroy();
        }
        // The server adapter and the BLE controller are singletons that outlive this activity, so
        // their listeners and callbacks are cleared to keep results from reaching a destroyed
        // activity.
        ServerServiceAdapter.getSingleInstance().disconnect();
        if (bleStateReceiver != null) {
            unregisterReceiver(bleStateReceiver);
        }
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
        BleOptController.getSingleInstance().setCallback(null);
        BleOptController.getSingleInstance().setListener(null);
        // Drops a pending remote timeout and a posted box check so neither runs after destroy.
        remoteHandler.removeCallbacksAndMessages(null);
        vciHandler.removeCallbacksAndMessages(null);
        if (diagnosisRunner != null) {
            diagnosisRunner.stop();
        }
        super.onDestroy();
    }

    @Override
    public void jsDataCallback(String event, String data, String callBackName) {
        LogUtil.d(TAG, "jsDataCallback event: " + event + " data: " + data + " callBackName: " + callBackName);
        // Server requests store callBackName through requestServer before the view-model call; the
        // reply goes to whatever name is stored when the answer comes, so a second request before
        // the first answer replaces the name.
        switch (event) {
            case ActionConstants.Ex_GetCode:
                requestServer(callBackName);
                viewModel.getCode(data);
                break;
            case ActionConstants.Ex_Login:
                requestServer(callBackName);
                viewModel.toLogin(data);
                break;
            case ActionConstants.Ex_Register:
                requestServer(callBackName);
                viewModel.toRegister(data);
                break;
            case ActionConstants.Ex_Verify:
                requestServer(callBackName);
                viewModel.toVerify(data);
                break;
            case ActionConstants.Ex_LogOut:
                requestServer(callBackName);
                viewModel.logOut();
                break;
            case ActionConstants.Ex_LogOff:
                requestServer(callBackName);
                viewModel.logOff();
                break;
            case ActionConstants.Ex_UnbindVCI:
                requestServer(callBackName);
                viewModel.unbindVCI();
                break;
            case ActionConstants.Ex_SearchBLE:
                searchBle();
                break;
            case ActionConstants.Ex_VipRenew:
                // data: 支付方式 ali / wechat
                payCallBackName = callBackName;
                // payCallBackName works like serverCallBackName: a new payment before the previous
                // result replaces the waiting name.
                viewModel.toPayMember(this, data);
                break;
            case ActionConstants.Ex_DeviceTradeIn:
                // data: {"type": 支付方式, "data": 支付信息}
                payCallBackName = callBackName;
                viewModel.toPayTradeIn(this, data);
                break;
            case ActionConstants.Ex_AcceptRemote:
                // 接受远程协助：生成KEY交给对方，回调的data是KEY
                requestRemote(callBackName);
                viewModel.remoteCreateKey();
                break;
            case ActionConstants.Ex_Remote:
                // data: 对方的KEY
                requestRemote(callBackName);
                // A null KEY becomes an empty string, and spaces typed around it are trimmed.
                viewModel.remoteCheckKey(data == null ? "" : data.trim());
                break;
            case ActionConstants.Ex_CloseRemote:
                closeRemote(callBackName);
                break;
            case ActionConstants.Ex_CheckInfo:
                // 车型任务有无较新版本
                startTaskJob(data, callBackName, false, ActionConstants.CREATE_VERSION_INFO, ActionConstants.UPGRADE_CONFIG_TABLE);
                break;
            case ActionConstants.Ex_UpgradeInfo:
                // 下载、解析较新版本
                startTaskJob(data, callBackName, true, ActionConstants.UPGRADE_CONFIG_TABLE, ActionConstants.UPGRADE_CONFIG_TABLE);
                break;
            case ActionConstants.Ex_OneClickCheck:
                // 车型数据之后检查盒子固件和配置表
                vciAfterTask = true;
                // Empty data makes startTaskJob look the task up by the box serial instead of
                // taking a taskId from the page.
                startTaskJob("", callBackName, false, ActionConstants.ONE_UPGRADE, ActionConstants.ONE_UPGRADE);
                break;
            case ActionConstants.Ex_OneClickUpgrade:
                vciAfterTask = true;
                startTaskJob("", callBackName, true, ActionConstants.ONE_UPGRADE, ActionConstants.ONE_UPGRADE);
                break;
            case ActionConstants.Ex_DiagnosisSysCheck:
                startSysJob(callBackName, false);
                break;
            case ActionConstants.Ex_DiagnosisSysUpgrade:
                startSysJob(callBackName, true);
                break;
            // 诊断：选系统、进入系统、菜单功能和它要用户回答的步骤(DiagnosisRunner)
            case ActionConstants.Ex_GoToSystem:
                // DiagnosisRunner received jsEventHandler when created, so these events need no
                // reply here.
                diagnosisRunner.goToSystem(data);
                break;
            case ActionConstants.Ex_EnterSystem:
                diagnosisRunner.enterSystem(data);
                break;
            case ActionConstants.Ex_ClickMenu:
                diagnosisRunner.clickMenu(data, callBackName);
                break;
            case ActionConstants.Ex_Click:
                diagnosisRunner.click(data, callBackName);
                break;
            case ActionConstants.Ex_CdsShow:
                diagnosisRunner.cdsShow(data);
                break;
            case ActionConstants.Ex_Back:
                diagnosisRunner.back(callBackName);
                break;
            case ActionConstants.Ex_ClosePopup:
                diagnosisRunner.closePopup(callBackName);
                break;
            // 配置、缓存、重启、电话、退出、头像
            case ActionConstants.Ex_SaveConfigInfo:
                saveConfigInfo(data, callBackName);
                break;
            case ActionConstants.Ex_ClearCache:
                clearCache();
                break;
            case ActionConstants.Ex_ReloadProcess:
                reloadProcess();
                break;
            case ActionConstants.Ex_CallTel:
                callTel(data);
                break;
            case ActionConstants.Ex_Exit:
                finish();
                break;
            case ActionConstants.Ex_GetHeadImg:
                // data: 头像图片；服务器保存后回它的MD5
                requestServer(callBackName);
                // Held until the server answers: onServerSuccess saves it for later logins,
                // onServerFail drops it.
                headImg = data;
                // A null image still sends the bare command with an empty payload.
                viewModel.sendValueToServer(SocketConstants.GET_HEAD_IMG + (data == null ? "" : data));
                break;
            // Unknown events are ignored and no reply is sent, so a page waiting on their callback
            // name gets nothing.
            default:
                break;
        }
    }

    // ---------------- 诊断服务器 ----------------

    /**
     * 连接诊断服务器，地址和端口来自设置(config.serverHost / config.serverPort)
     */
    private void connectServer() {
        // Both values come from the default preferences, falling back to the defaults declared
        // above.
        String host = SPUtils.getInstance().getString(SERVER_HOST, DEFAULT_SERVER_HOST);
        int port = SPUtils.getInstance().getInt(SERVER_PORT, DEFAULT_SERVER_PORT);
        ServerServiceAdapter adapter = ServerServiceAdapter.getSingleInstance();
        adapter.init(host, port, 3, 3000);
        adapter.setListener(new NettyClientListener() {
            @Override
            public void onMessageResponseClient(Object msg, int code) {
                // Netty calls back on its own thread; results are moved to the UI thread before
                // they touch the view model or the WebView.
                runOnUiThread(() -> viewModel.toDealServerResult((String) msg));
            }

            @Override
            public void onClientStatusConnectChanged(int state, int code) {
                runOnUiThread(() -> onServerStateChanged(state));
            }
        });
        // Called after the listener is set, so the first state change reaches
        // onServerStateChanged.
        adapter.connect();
    }

    private void onServerStateChanged(int state) {
        LogUtil.d(TAG, "server state: " + state);
        // isServerConnect follows every state; only STATUS_CONNECT_FAIL is also reported to the
        // page, other non-success states only clear the flag.
        boolean connected = state == ConnectState.STATUS_CONNECT_SUCCESS;
        viewModel.isServerConnect.set(connected);
        if (connected) {
            // 连接后先声明设备唯一标识，已注册则自动登录
            viewModel.toRegisterUuid();
        } else if (state == ConnectState.STATUS_CONNECT_FAIL) {
            jsEventHandler.callEvent(ActionConstants.SERVER_CONNECT_FAIL, "");
        }
    }

    /**
     * H5发起服务器请求，结果通过callBackName回调
     */
    private void requestServer(String callBackName) {
        serverCallBackName = callBackName;
        // Stays true until answerServer clears it; onServerSuccess reads it to tell an answer to a
        // page request from an unsolicited message.
        viewModel.isRequestServer.set(true);
    }

    private void onServerSuccess(String value) {
        // During TASK_MENUS a success means the menu list is ready, so the task flow handles it
        // and nothing is answered to the page.
        if (taskStep == TASK_MENUS) {
            // 诊断系统菜单取完
            onSysMenus();
            return;
        }
        if (isRemoteRequest) {
            // 远程协助的结果不走登录流程
            isRemoteRequest = false;
            answerServer(RequestErrCode.SUCCESS, value);
            // Sent after the callback so the page also sees serverMsg as the remote-state message.
            sendRemoteState(viewModel.serverMsg.get());
            return;
        }
        if (ActionConstants.AUTH_CODE.equals(value)) {
            // 盒子绑定在其他账号上，验证通过后登录该账号
            viewModel.toLoginOtherUser();
            return;
        }
        if (SocketConstants.LOGOUT.equals(value) || SocketConstants.LOGOFF.equals(value)) {
            // With isLogin false, onBleConnected no longer starts a box check and an empty reply
            // no longer leads to login below.
            SPUtils.getInstance().put("isLogin", false);
        }
        if (headImg != null) {
            // 服务器已保存头像：登录期间Ex_GetUserInfo带上它
            SPUtils.getInstance().put("headImgBase64", headImg);
            headImg = null;
        }
        // Read before answerServer, which resets isRequestServer to false.
        boolean wasRequest = viewModel.isRequestServer.get();
        answerServer(RequestErrCode.SUCCESS, value);
        // Example: a page login request answered with an empty value while isLogin is true calls
        // viewModel.login; the same empty value with no request pending does not.
        if (SocketConstants.REGISTER.equals(value)
                || (wasRequest && TextUtils.isEmpty(value) && SPUtils.getInstance().getBoolean("isLogin"))) {
            // 注册后登录；登录成功后继续查询用户信息和绑定的盒子
            viewModel.login();
        }
    }

    private void onServerFail(String result) {
        if (taskStep == TASK_MENUS) {
            // The failure payload is read as a ServerResult; its type passes to the page and an
            // empty msg is replaced by the generic request-failure text.
            ServerResult menuResult = JSON.parseObject(result, ServerResult.class);
            failTaskJob(RequestErrCode.FAILED, menuResult.getType(), TextUtils.isEmpty(menuResult.getMsg())
                    ? getString(R.string.request_server_fail) : menuResult.getMsg());
            return;
        }
        // Any failure ends a pending remote request and drops a waiting head image before the
        // answer goes out.
        isRemoteRequest = false;
        headImg = null;
        answerServer(RequestErrCode.FAILED, result);
        ServerResult serverResult = JSON.parseObject(result, ServerResult.class);
        String curSerial = getSerialNum();
        // Only NO_BIND_DEVICE with a known box serial starts the bind check; other failures end at
        // the answer.
        if (ActionConstants.NO_BIND_DEVICE.equals(serverResult.getType()) && !TextUtils.isEmpty(curSerial)) {
            // 账号未绑定盒子：检查并绑定当前连接的盒子
            viewModel.checkVCI(curSerial);
        }
    }

    /**
     * 把服务器结果交给等待的H5回调；没有回调时作为提示事件发给H5
     */
    private void answerServer(int code, String value) {
        CallbackResult result = new CallbackResult();
        result.setCode(code);
        result.setMsg(viewModel.serverMsg.get());
        // Failure values that look like JSON objects are unpacked, so the page gets the server's
        // own msg and the whole ServerResult as data; plain-text failures and all successes pass
        // the value as data with serverMsg as msg.
        if (code != RequestErrCode.SUCCESS && value != null && value.startsWith("{")) {
            ServerResult serverResult = JSON.parseObject(value, ServerResult.class);
            result.setMsg(serverResult.getMsg());
            result.setData(serverResult);
        } else {
            result.setData(value);
        }
        String json = JSON.toJSONString(result);
        viewModel.isRequestServer.set(false);
        // With no waiting callback, e.g. a message the server pushed, the result goes out as a tip
        // event; the name is cleared after one use so a later push does not reach an old callback.
        if (TextUtils.isEmpty(serverCallBackName)) {
            jsEventHandler.callEvent(ActionConstants.SHOW_TIPS, json);
        } else {
            jsEventHandler.callbackData(serverCallBackName, json, serverCallBackName);
            serverCallBackName = "";
        }
    }

    /**
     * 服务器返回账号绑定的盒子；当前连接的盒子不同时检查并绑定当前盒子
     */
    private void onQueryVCI(String serial) {
        String curSerial = getSerialNum();
        // Serials are compared ignoring case; no current serial means no bind check.
        if (!TextUtils.isEmpty(curSerial) && !curSerial.equalsIgnoreCase(serial)) {
            viewModel.checkVCI(curSerial);
        }
    }

    // ---------------- 蓝牙盒子(VCI) ----------------

    /**
     * 搜索盒子：有上次连接的盒子序列号时按它的名称搜索，找到即连接；没有时收集本型号的全部盒子，
     * 搜索结束后把列表交给H5并连接第一个
     */
    private void searchBle() {
        BleOptController controller = BleOptController.getSingleInstance();
        controller.setCallback(bleCallback);
        // Connect-state changes come on a BLE thread and are handled on the UI thread.
        controller.setListener(connect -> runOnUiThread(() -> {
            // 连接成功在整条连接流程走完后(onConnectSuccess)才告诉H5，这里只报断开
            if (!connect) {
                // 等待中的请求失败，排队的随后也因未连接而失败
                ICallback pending = vciCallback;
                if (pending != null) {
                    pending.onFailed(BleErrorCode.BleErrNotConnect, "连接断开");
                }
                sendBleState("");
            }
        }));
        // Cleared so onBleFound can tell whether this search already chose a device.
        connectingDevice = null;
        // 不按广播的服务UUID过滤
        controller.openComAdapter(getApplicationContext(), new ArrayList<>(), getSerialNum());
    }

    /**
     * 盒子的搜索、连接和收发结果；子线程来的结果转到主线程再交给H5
     */
    private final IBleCallback bleCallback = new IBleCallback() {
        @Override
        public void onSuccess(Object object) {
            // 每写入一包回调一次，结果看盒子的回复
        }

        @Override
        public void onFailed(int flag, BleFailMsg msg) {
            runOnUiThread(() -> onBleFailed(flag, msg));
        }

        @Override
        public void onSendValue(String sendValue) {
            // The log file is written on the calling thread; only the upload is moved to the UI
            // thread.
            FileUtil.writeBleDayLogFile("send: " + sendValue);
            runOnUiThread(() -> viewModel.saveBleLogToServer(sendValue, true));
        }

        @Override
        public void onConnectSuccess(Object object) {
            runOnUiThread(() -> onBleConnected((BleDeviceInfo) object));
        }

        @Override
        public void onDiscoverSuccess(Object table) {
            runOnUiThread(() -> onBleFound(table));
        }

        @Override
        public void onCharacterValueChange(Object object) {
            // Not moved to the UI thread: parsing runs on the BLE thread, which is why
            // bleReceiveValue and the fields it guards are locked.
            onVciValue((CharacterValue) object);
        }
    };

    /**
     * 搜到盒子：按名称搜索时是找到的那一个(已在连接)，否则是搜索结束时本型号的全部盒子(可能为null)
     */
    @SuppressWarnings("unchecked")
    private void onBleFound(Object result) {
        List<ScanDeviceData> list = new ArrayList<>();
        // A single device means a name search found its target and the controller is already
        // connecting, so it is recorded and no new connect starts; a list, or null, goes to the
        // page and its first entry is connected.
        if (result instanceof ScanDeviceData) {
            connectingDevice = (ScanDeviceData) result;
            list.add(connectingDevice);
        } else if (result instanceof List) {
            list.addAll((List<ScanDeviceData>) result);
        }
        jsEventHandler.callEvent(ActionConstants.CHANGE_BLE_LIST, JSON.toJSONString(list));
        // Example: a list of three devices sends all three to the page and connects index 0; an
        // empty list or null only sends [].
        if (connectingDevice == null && !list.isEmpty()) {
            connectingDevice = list.get(0);
            BleOptController.getSingleInstance().startConnectDev(connectingDevice);
        }
    }

    /**
     * 连接流程走完(服务、特征值、通知都已就绪)：记下盒子，序列号为名称去掉_BLE
     */
    private void onBleConnected(BleDeviceInfo info) {
        bleDeviceInfo = info;
        if (connectingDevice != null && !TextUtils.isEmpty(connectingDevice.getName())) {
            // replace removes every occurrence of BLE_NAME_FLAG anywhere in the name, not only at
            // its end; the result is what getSerialNum returns from now on.
            String serialNum = connectingDevice.getName().replace(BleOptController.BLE_NAME_FLAG, "");
            SPUtils.getInstance().put("serialNum", serialNum);
        }
        sendBleState("");
        // The box check starts only when logged in and no task job is running, so it does not
        // begin in the middle of a task job.
        if (SPUtils.getInstance().getBoolean("isLogin") && taskStep == TASK_IDLE) {
            // 已登录：检查盒子固件和配置表
            startVciCheck();
        }
    }

    private void onBleFailed(int flag, BleFailMsg failMsg) {
        String msg = failMsg == null ? "" : failMsg.getMsg();
        int code = failMsg == null ? 0 : failMsg.getCode();
        switch (flag) {
            case BleFlagConstants.BLE_WRITE_CHARACTER:
                // 写入失败或盒子超时不回：当前一步失败
                BlePackageManager.getSingleInstance().setCallback(null);
                if (vciCallback != null) {
                    // vciCallback is nulled before the call, so a second failure for the same step
                    // does nothing here.
                    ICallback callback = vciCallback;
                    vciCallback = null;
                    callback.onFailed(code, msg);
                }
                break;
            case BleFlagConstants.BLE_DISCOVER:
                // 按名称搜索到结束也没找到
                jsEventHandler.callEvent(ActionConstants.CHANGE_BLE_LIST, "[]");
                break;
            case BleFlagConstants.BLE_CONN:
                // 断开已由连接状态监听报过
                if (code != BleErrorCode.BleErrNotConnect) {
                    sendBleState(msg);
                }
                break;
            case BleFlagConstants.BLE_CHARACTER_CHANGE:
            case BleFlagConstants.BLE_STATE:
            case BleFlagConstants.BLE_STOP_SCAN:
                break;
            default:
                // 蓝牙未开、扫描失败或连接流程中途失败
                sendBleState(msg);
                break;
        }
    }

    /**
     * 告诉H5蓝牙状态：state 连接状态(1已连接)，enable 手机蓝牙是否开启，serialNum 盒子序列号，msg 失败原因
     */
    private void sendBleState(String msg) {
        JSONObject json = new JSONObject();
        json.put("state", BleOptController.getSingleInstance().getConnectState());
        json.put("enable", BluetoothUtil.isBluetoothEnabled(this) ? "1" : "0");
        json.put("serialNum", getSerialNum());
        json.put("msg", msg);
        jsEventHandler.callEvent(ActionConstants.ON_BLE_STATE_CHANGE, json.toJSONString());
    }

    /**
     * 注册蓝牙开关广播，开关都告诉H5
     */
    private void registerBleReceiver() {
        bleStateReceiver = new BleStateBroadcastReceiver();
        bleStateReceiver.setListener(new IBleListener() {
            @Override
            public void onOpen() {
                sendBleState("");
            }

            @Override
            public void onClose() {
                sendBleState("");
            }
        });
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // RECEIVER_EXPORTED exists from API 33, so older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bleStateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(bleStateReceiver, filter);
        }
    }

    /**
     * 发给盒子一步：按这一步(cdbInfo, allValue)组帧写入已连接的盒子；盒子回的数据交给BlePackageManager
     * 按这一步解析，结果(或失败)回调callback
     */
    public void sendToVci(CDBInfo cdbInfo, String allValue, ICallback callback) {
        // The send runs when the queue reaches it; the wrapper from thenNextVci starts the next
        // queued request after this one's first result.
        enqueueVci(() -> sendToVciNow(cdbInfo, allValue, thenNextVci(callback)));
    }

    private void sendToVciNow(CDBInfo cdbInfo, String allValue, ICallback callback) {
        // In remote state 1 the box belongs to the other side, so no local BLE connection is
        // required.
        boolean remote = getRemoteState() == 1;
        if (!remote && (bleDeviceInfo == null || !"1".equals(BleOptController.getSingleInstance().getConnectState()))) {
            // Failing through the wrapper also releases the queue, so queued requests still run,
            // and fail in turn while the box stays disconnected.
            callback.onFailed(BleErrorCode.BleErrNotConnect, "连接断开");
            return;
        }
        byte[] data = BlePackageManager.getSingleInstance().getPkgDataByValue(cdbInfo, allValue, "");
        // parseVciValue reads these fields on the BLE thread, so they are reset together under its
        // lock; firmwareMatch null returns parsing to step mode.
        synchronized (bleReceiveValue) {
            bleReceiveValue.setLength(0);
            curCDBInfo = cdbInfo;
            curAllValue = allValue;
            firmwareMatch = null;
        }
        // Lets a write failure or timeout handled in onBleFailed end this step.
        vciCallback = callback;
        BlePackageManager.getSingleInstance().setCallback(callback);
        // A step without params gets timeout 0; for remote sends 0 is replaced by 800 ms before
        // the extra delay is added.
        long timeout = cdbInfo.getParam() == null ? 0 : cdbInfo.getParam().getTimeout();
        if (remote) {
            sendToRemoteVci(data, timeout);
            return;
        }
        BleOptController.getSingleInstance().sendCharacter(bleDeviceInfo.getDeviceId(), bleDeviceInfo.getServiceId(),
                bleDeviceInfo.getCharacterId(), data, timeout);
    }

    /** 盒子一次只处理一个请求(诊断的一步或固件的一帧)：前一个有结果前，后来的排队 */
    private final Queue<Runnable> vciQueue = new LinkedList<>();
    /**
     * True from the first send until a result finds the queue empty; read and written only under
     * the vciQueue lock.
     */
    private boolean vciBusy;

    private void enqueueVci(Runnable send) {
        synchronized (vciQueue) {
            // Example: A is sent and sets busy; B and C arrive and are queued; A's result runs B,
            // B's runs C, and C's finds the queue empty and clears busy.
            if (vciBusy) {
                vciQueue.add(send);
                return;
            }
            vciBusy = true;
        }
        // Runs outside the lock on the caller's thread for the first request; later requests run
        // on the UI thread through thenNextVci.
        send.run();
    }

    /** 请求第一次有结果时，在主线程发出排队的下一个 */
    private ICallback thenNextVci(ICallback callback) {
        // done lets next act only on the first of onSuccess or onFailed, so a step that reports
        // twice does not release two queued requests.
        AtomicBoolean done = new AtomicBoolean();
        return new ICallback() {
            @Override
            public void onSuccess(Object t) {
                callback.onSuccess(t);
                next();
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
                next();
            }

            private void next() {
                if (done.getAndSet(true)) {
                    return;
                }
                Runnable next;
                synchronized (vciQueue) {
                    next = vciQueue.poll();
                    // Busy stays true when a next request is taken, because that request is now
                    // the one in flight.
                    vciBusy = next != null;
                }
                if (next != null) {
                    runOnUiThread(next);
                }
            }
        };
    }

    /**
     * 盒子通知来的数据：记日志，拼到当前一步收到的数据后交给BlePackageManager解析
     */
    private void onVciValue(CharacterValue characterValue) {
        // A null value is logged and uploaded as empty, then ignored by parseVciValue.
        String value = characterValue == null ? "" : characterValue.getValue();
        FileUtil.writeBleDayLogFile("recv: " + value);
        runOnUiThread(() -> viewModel.saveBleLogToServer(value, false));
        // Relayed first; the same value is then offered to the local parser, which ignores it when
        // no step or frame is waiting.
        relayVciValue(value);
        parseVciValue(value);
    }

    /**
     * 当前一步收到的数据(hex)：拼起来交给BlePackageManager按这一步解析
     */
    private void parseVciValue(String value) {
        String received;
        CDBInfo cdbInfo;
        String allValue;
        String match;
        synchronized (bleReceiveValue) {
            // With neither curCDBInfo nor firmwareMatch set nothing is waiting, so stray
            // notifications are dropped instead of being kept for the next request.
            if ((curCDBInfo == null && firmwareMatch == null) || TextUtils.isEmpty(value)) {
                return;
            }
            // Example: a reply split into AA01 and 02BB is parsed first as AA01 and then as
            // AA0102BB; the buffer is only cleared when the next request starts.
            bleReceiveValue.append(value);
            received = bleReceiveValue.toString();
            cdbInfo = curCDBInfo;
            allValue = curAllValue;
            match = firmwareMatch;
        }
        // A non-null match means a firmware frame is waiting; sendFirmwareFrameNow set curCDBInfo
        // to null, so the frame parser is used.
        if (match != null) {
            BlePackageManager.getSingleInstance().parseFirmwarePkgData(received, match);
            return;
        }
        // Parsing runs outside the lock on the snapshot, so a request started meanwhile does not
        // change what this parse uses.
        BlePackageManager.getSingleInstance().parsePkgDataByValue(received, cdbInfo, allValue);
    }

    // ---------------- 远程协助 ----------------
    // 生成KEY的一方(remoteState 3，对方连上后2)连着盒子：对方发来的数据写入盒子，盒子回的数据转给对方。
    // 输入KEY的一方(remoteState 1)没有盒子：每一步发给盒子的数据经服务器发给对方，对方转回的盒子数据按这一步解析。

    /** 远程模式下盒子回复多等的时间，同BlePackageManager */
    private static final long REMOTE_DELAY = 2000;
    /**
     * Runs remoteVciTimeout on the main looper, so the timeout path reaches onBleFailed on the UI
     * thread.
     */
    private final Handler remoteHandler = new Handler(Looper.getMainLooper());
    /** 等待结果的是远程协助请求 */
    private boolean isRemoteRequest;

    private int getRemoteState() {
        // 0 means no remote session; 1, 2 and 3 are the roles described above this section.
        return SPUtils.getInstance().getInt("remoteState", 0);
    }

    private void requestRemote(String callBackName) {
        requestServer(callBackName);
        isRemoteRequest = true;
    }

    /**
     * 关闭远程协助：KEY一方清除KEY，输入KEY的一方断开；没有远程协助时直接回成功
     */
    private void closeRemote(String callBackName) {
        // With no session the page is answered at once, without a server call.
        if (getRemoteState() == 0) {
            requestServer(callBackName);
            answerServer(RequestErrCode.SUCCESS, "");
            return;
        }
        requestRemote(callBackName);
        viewModel.closeRemote();
    }

    /**
     * 告诉H5远程状态(同Ex_GetGlobalData)，msg为提示
     */
    private void sendRemoteState(String msg) {
        // Starts from the JSON the page gets from Ex_GetGlobalData and adds msg; a null msg is
        // sent as empty.
        JSONObject json = JSON.parseObject(jsEventHandler.Ex_GetGlobalData());
        json.put("msg", msg == null ? "" : msg);
        jsEventHandler.callEvent(ActionConstants.CHANGE_ACCEPT_REMOTE_STATE, json.toJSONString());
    }

    /**
     * 对方已不在远程协助中(KEY已清除)：本方结束远程
     */
    private void onRemoteEnded(String state) {
        // Clears the stored state and KEY, so getRemoteState returns 0 from here on.
        SPUtils.getInstance().put("remoteState", 0);
        SPUtils.getInstance().remove("remoteKey");
        sendRemoteState("");
    }

    /**
     * 对方发来的数据(hex)：输入KEY的一方是盒子的回复，按当前一步解析；KEY一方写入连接的盒子
     */
    private void onRemoteData(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        int remoteState = getRemoteState();
        if (remoteState == 1) {
            // A reply arrived, so the pending timeout for this step is cancelled before parsing.
            remoteHandler.removeCallbacks(remoteVciTimeout);
            FileUtil.writeBleDayLogFile("recv: " + value);
            parseVciValue(value);
        } else if (remoteState == 2) {
            // Without a connected box the data is only logged and dropped; the other side is not
            // told.
            if (bleDeviceInfo == null || !"1".equals(BleOptController.getSingleInstance().getConnectState())) {
                LogUtil.e(TAG, "remote data without a connected box: " + value);
                return;
            }
            BleOptController.getSingleInstance().sendCharacter(bleDeviceInfo.getDeviceId(), bleDeviceInfo.getServiceId(),
                    bleDeviceInfo.getCharacterId(), ByteUtil.hexStringToBytes(value), 0);
        }
    }

    /**
     * KEY一方：盒子回的数据转给对方
     */
    private void relayVciValue(String value) {
        // Only the KEY side with a peer connected (state 2) relays; in state 3 box replies stay
        // local.
        if (!TextUtils.isEmpty(value) && getRemoteState() == 2) {
            runOnUiThread(() -> viewModel.remoteData(value));
        }
    }

    /**
     * 输入KEY的一方：这一步的数据发给对方的盒子；对方超时不回时这一步失败(同蓝牙写入超时)
     */
    private void sendToRemoteVci(byte[] data, long timeout) {
        String value = ByteUtil.bytesToHex(data);
        FileUtil.writeBleDayLogFile("send: " + value);
        remoteHandler.removeCallbacks(remoteVciTimeout);
        // Example: a step with timeout 0 waits 800 + 2000 = 2800 ms, one with 1500 waits 3500 ms;
        // an earlier timeout is removed first, so only the latest step can time out.
        remoteHandler.postDelayed(remoteVciTimeout, (timeout == 0 ? 800 : timeout) + REMOTE_DELAY);
        viewModel.remoteData(value);
    }

    /**
     * Reported as a BLE write failure, so the step fails through the same path as a local timeout
     * and frees the queue.
     */
    private final Runnable remoteVciTimeout = () -> {
        BleFailMsg failMsg = new BleFailMsg();
        failMsg.setCode(BleErrorCode.BleErrTimeOut);
        failMsg.setMsg("远程盒子超时");
        onBleFailed(BleFlagConstants.BLE_WRITE_CHARACTER, failMsg);
    };

    // ---------------- 支付和版本更新 ----------------

    /** 等待支付结果的H5回调 */
    private String payCallBackName = "";

    /**
     * 检查新版本：UpdateCheckService在有新版本时弹出更新对话框；版本信息同时交给H5
     */
    private void checkAppVersion() {
        Intent intent = new Intent(this, UpdateCheckService.class);
        // From API 26 a started service has to be promoted to a foreground service, so
        // startForegroundService is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 服务以前台服务运行
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // The version query runs apart from the service; its answer reaches onAppVersionInfo.
        viewModel.getAppVersionInfo();
    }

    /**
     * 服务器的版本信息加上本机版本发给H5(upgradeApp)；查询失败时只有本机版本
     */
    private void onAppVersionInfo(VersionInfo versionInfo) {
        // A failed query arrives as null and is replaced by an empty info, so the local version
        // still reaches the page.
        if (versionInfo == null) {
            versionInfo = new VersionInfo();
        }
        versionInfo.setLocalVersion(AppUtil.getAppVersionCode());
        versionInfo.setLocalVerName(AppUtil.getAppVersionName(this));
        jsEventHandler.callEvent(ActionConstants.UPGRADE_APP, JSON.toJSONString(versionInfo));
    }

    /**
     * 支付结果(提示语)交给等待的H5回调；没有回调时作为提示事件发给H5
     */
    private void onPayResult(String msg) {
        CallbackResult result = new CallbackResult();
        // The code comes from matching the view model's message text against known strings; e.g.
        // the cancel tip gives PARAM_CANCEL, and any unmatched message counts as FAILED.
        if (getString(R.string.pay_success_tip).equals(msg)) {
            result.setCode(RequestErrCode.SUCCESS);
        } else if (getString(R.string.pay_cancel_tip).equals(msg)) {
            result.setCode(RequestErrCode.PARAM_CANCEL);
        } else if (getString(R.string.param_data_err_tip).equals(msg)) {
            result.setCode(RequestErrCode.PARAM_ERR);
        } else {
            result.setCode(RequestErrCode.FAILED);
        }
        result.setMsg(msg);
        String json = JSON.toJSONString(result);
        // Same delivery rule as answerServer: reply to the waiting name once, otherwise broadcast
        // a tip.
        if (TextUtils.isEmpty(payCallBackName)) {
            jsEventHandler.callEvent(ActionConstants.SHOW_TIPS, json);
        } else {
            jsEventHandler.callbackData(payCallBackName, json, payCallBackName);
            payCallBackName = "";
        }
    }

    // ---------------- 车型数据(任务文件)：检查、下载、解压、解析 ----------------

    /** 任务处理的步骤：按盒子查任务、取系统菜单、查版本、下载、解压和解析 */
    private static final int TASK_IDLE = 0;
    private static final int TASK_BY_SERIAL = 1;
    private static final int TASK_MENUS = 2;
    private static final int TASK_VERSION = 3;
    private static final int TASK_DOWNLOAD = 4;
    private static final int TASK_PARSE = 5;
    /**
     * TASK_IDLE means no job; each result handler checks its own step and drops results meant for
     * another step or a finished job.
     */
    private int taskStep = TASK_IDLE;
    /** 待处理的任务 {taskId, name, serverVer}、当前任务和处理完的任务(结果) */
    private final List<JSONObject> taskQueue = new ArrayList<>();
    private JSONObject curTask;
    private JSONArray taskResults = new JSONArray();
    /** 有较新版本时是否下载；结果是否为系统列表 */
    private boolean taskUpgrade;
    private boolean taskSysList;
    /** 结果的H5回调；没有回调时结果发的事件；下载进度发的事件 */
    private String taskCallBackName = "";
    private String taskEvent = "";
    private String taskProgressEvent = "";
    private String lastTaskProgress = "";

    /**
     * 检查(upgrade为false)或升级一个任务。data是H5指定的任务 {"taskId": 任务ID, "version": 要下载的版本(可选)}；
     * 没有指定任务时按当前盒子的序列号向服务器查询盒子的任务
     */
    private void startTaskJob(String data, String callBackName, boolean upgrade, String event, String progressEvent) {
        // initTaskJob clears the queue, the results and the current task of any earlier job before
        // this one starts.
        initTaskJob(callBackName, upgrade, false, event, progressEvent);
        JSONObject catalog = JsonUtil.parseObject(data);
        // A null parse result is treated the same as no task given.
        String taskId = catalog == null ? "" : catalog.getString("taskId");
        if (!TextUtils.isEmpty(taskId)) {
            JSONObject task = new JSONObject();
            task.put("taskId", taskId);
            // version may be absent; then nextTask asks the server for the latest version instead
            // of downloading directly.
            task.put("serverVer", catalog.getString("version"));
            taskQueue.add(task);
            nextTask();
            return;
        }
        String serial = getSerialNum();
        if (TextUtils.isEmpty(serial)) {
            // No box serial ends the job at once with BLE_NOT_LINK.
            failTaskJob(RequestErrCode.FAILED, ActionConstants.BLE_NOT_LINK, "");
            return;
        }
        taskStep = TASK_BY_SERIAL;
        viewModel.getTaskBySerial(serial);
    }

    /**
     * 检查或升级诊断系统(X003/X005)：系统列表来自服务器上本型号盒子的菜单，每个系统一个任务
     */
    private void startSysJob(String callBackName, boolean upgrade) {
        // System jobs report on ONE_UPGRADE and, on success, return the whole result array.
        initTaskJob(callBackName, upgrade, true, ActionConstants.ONE_UPGRADE, ActionConstants.ONE_UPGRADE);
        String serial = getSerialNum();
        if (TextUtils.isEmpty(serial)) {
            failTaskJob(RequestErrCode.FAILED, ActionConstants.BLE_NOT_LINK, "");
            return;
        }
        taskStep = TASK_MENUS;
        viewModel.getMenuNum(serial);
    }

    private void initTaskJob(String callBackName, boolean upgrade, boolean sysList, String event, String progressEvent) {
        // A null callback name is stored as empty so results go to the event instead.
        taskCallBackName = callBackName == null ? "" : callBackName;
        taskUpgrade = upgrade;
        taskSysList = sysList;
        taskEvent = event;
        taskProgressEvent = progressEvent;
        taskQueue.clear();
        taskResults = new JSONArray();
        curTask = null;
    }

    /** 服务器返回盒子的任务ID(失败时为空) */
    private void onTaskBySerial(String taskId) {
        if (taskStep != TASK_BY_SERIAL) {
            return;
        }
        if (TextUtils.isEmpty(taskId)) {
            failTaskJob(RequestErrCode.FAILED, ActionConstants.NORMAL, getString(R.string.request_server_fail));
            return;
        }
        JSONObject task = new JSONObject();
        task.put("taskId", taskId);
        taskQueue.add(task);
        nextTask();
    }

    /** 系统菜单取完：菜单里每个有任务ID的项是一个诊断系统 */
    private void onSysMenus() {
        List<DiagnosisSys> list = viewModel.getDiagnosisSysList();
        if (list != null) {
            for (DiagnosisSys sys : list) {
                JSONObject task = new JSONObject();
                task.put("taskId", sys.getId());
                task.put("name", sys.getName());
                taskQueue.add(task);
            }
        }
        nextTask();
    }

    /**
     * 处理下一个任务：已指定版本的直接下载，否则先查服务器上的最新版本；都处理完时把结果交给H5
     */
    private void nextTask() {
        if (taskQueue.isEmpty()) {
            // Example: a single-task check returns that task's object, or null if none completed;
            // a system job returns the array even when it is empty.
            Object data = taskSysList ? taskResults : (taskResults.isEmpty() ? null : taskResults.get(0));
            finishTaskJob(RequestErrCode.SUCCESS, "", data);
            return;
        }
        // Tasks are handled one at a time from the front; each finishes in onTaskVersion or
        // onTaskParsed before the next is taken.
        curTask = taskQueue.remove(0);
        String taskId = curTask.getString("taskId");
        // localVer can be null when the task was never parsed in this language, in which case any
        // server version counts as newer.
        curTask.put("localVer", getTaskLocalVer(taskId));
        // An upgrade with an explicit version downloads it directly, even when it equals the local
        // one.
        if (taskUpgrade && !TextUtils.isEmpty(curTask.getString("serverVer"))) {
            downloadTask();
            return;
        }
        taskStep = TASK_VERSION;
        viewModel.getTaskVerNum(taskId, false);
    }

    /**
     * 服务器上的最新版本(空：没有版本或失败，失败时serverMsg是原因)；与本地版本不同即为较新版本
     */
    private void onTaskVersion(String version) {
        if (taskStep != TASK_VERSION) {
            return;
        }
        String msg = viewModel.serverMsg.get();
        // An empty version with no message is not an error: the task is reported with upgrade
        // false.
        if (TextUtils.isEmpty(version) && !TextUtils.isEmpty(msg)) {
            failTaskJob(RequestErrCode.FAILED, ActionConstants.NORMAL, msg);
            return;
        }
        // Example: local 1.2 and server 1.3 give upgrade true; equal strings give false. Versions
        // are compared as strings, so any difference counts as newer.
        boolean newer = !TextUtils.isEmpty(version) && !version.equals(curTask.getString("localVer"));
        curTask.put("serverVer", version);
        curTask.put("upgrade", newer);
        if (taskUpgrade && newer) {
            downloadTask();
            return;
        }
        taskResults.add(curTask);
        nextTask();
    }

    /** 下载当前任务的版本包，进度发给H5 */
    private void downloadTask() {
        taskStep = TASK_DOWNLOAD;
        // Reset so the first progress value of this download is sent even if it matches the last
        // value of the previous task.
        lastTaskProgress = "";
        viewModel.getTaskVerZip(curTask.getString("taskId"), curTask.getString("serverVer"), false);
    }

    /** 下载进度("下载中 45%")发给H5 */
    private void sendTaskProgress(String progress) {
        if (taskStep != TASK_DOWNLOAD || TextUtils.isEmpty(progress) || progress.equals(lastTaskProgress)) {
            return;
        }
        lastTaskProgress = progress;
        JSONObject data = new JSONObject();
        data.put("taskId", curTask.getString("taskId"));
        data.put("name", curTask.getString("name"));
        data.put("progress", progress);
        CallbackResult result = new CallbackResult();
        result.setCode(RequestErrCode.SUCCESS);
        result.setMsg(progress);
        result.setData(data);
        jsEventHandler.callEvent(taskProgressEvent, JSON.toJSONString(result));
    }

    /** 版本包下载完(zipPath为空：失败，serverMsg是原因)：解压到任务目录 */
    private void onTaskZip(String zipPath) {
        if (taskStep != TASK_DOWNLOAD) {
            return;
        }
        // Stops the view model's progress updates once the download ends, whether or not it
        // succeeded.
        viewModel.removeProgressBarRun();
        if (TextUtils.isEmpty(zipPath)) {
            String msg = viewModel.serverMsg.get();
            failTaskJob(RequestErrCode.FAILED, ActionConstants.NORMAL,
                    TextUtils.isEmpty(msg) ? getString(R.string.download_fail_tip) : msg);
            return;
        }
        taskStep = TASK_PARSE;
        // Each task unzips into its own directory named by its taskId.
        String dir = FileManager.getCDBPathByName(curTask.getString("taskId"));
        UnzipUtil.getSingleInstance().unzipAndLoadPath(zipPath, dir, new IUnzipListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                parseTaskFile((List<String>) data);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtil.e(TAG, "unzip task fail: " + errMsg);
                failTaskJob(RequestErrCode.PARSE_ERR, ActionConstants.NORMAL, getString(R.string.download_fail_tip));
            }

            @Override
            public void onCancel() {
                failTaskJob(RequestErrCode.PARSE_ERR, ActionConstants.NORMAL, getString(R.string.download_fail_tip));
            }
        });
    }

    /** 读出解压出的.cdb文件交给MainViewModel解析(加密的文件先向服务器取密钥) */
    private void parseTaskFile(List<String> files) {
        if (taskStep != TASK_PARSE) {
            return;
        }
        for (String path : files) {
            // Only the first .cdb file is tried; if it cannot be read or is empty the job fails
            // without trying other files.
            if (path.endsWith(Constants.CDB_EXE)) {
                try {
                    byte[] bytes = Files.readAllBytes(new File(path).toPath());
                    if (bytes.length > 0) {
                        // The whole file is sent as one hex string; the outcome comes back later
                        // through onParseEvent.
                        viewModel.parseCDBFileByContent(ByteUtil.bytesToHex(bytes));
                        return;
                    }
                } catch (IOException e) {
                    LogUtil.e(TAG, "read task file fail: " + e.getMessage());
                }
                break;
            }
        }
        failTaskJob(RequestErrCode.PARSE_ERR, ActionConstants.NORMAL, getString(R.string.download_fail_tip));
    }

    /**
     * 解析结果：成功且读出了本任务的菜单才保留(密钥不对时文件名和内容都解不出来)。保留版本、文件信息，
     * 脚本分段已由DataParseUtil.parseCDBFile缓存；菜单和别名交给H5
     */
    private void onTaskParsed(Boolean parsed) {
        if (taskStep != TASK_PARSE) {
            return;
        }
        String taskId = curTask.getString("taskId");
        CDBFile cdbFile = viewModel.getCdbFile();
        FileInfo fileInfo = cdbFile == null ? null : cdbFile.getFileInfo();
        // The taskId inside the file is compared ignoring case, so a package that parses as
        // another task is rejected.
        if (!Boolean.TRUE.equals(parsed) || fileInfo == null || fileInfo.getMenu() == null
                || !taskId.equalsIgnoreCase(fileInfo.getTaskId())) {
            // 解析失败时缓存的脚本分段可能已被清掉：本地版本作废，下次检查时重新下载
            SPUtils.getInstance().remove("cdbVer" + taskId + LanguageUtil.getLanguage());
            failTaskJob(RequestErrCode.PARSE_ERR, ActionConstants.NORMAL, getString(R.string.download_fail_tip));
            return;
        }
        String version = viewModel.getUpgradeVer();
        String language = LanguageUtil.getLanguage();
        // Keys combine taskId and language, so each language keeps its own version and file info.
        SPUtils.getInstance().put("cdbVer" + taskId + language, version);
        SPUtils.getInstance().put("cdbDatafileInfo" + taskId + language, JsonUtil.toJSONString(fileInfo));
        if (!taskSysList) {
            // 当前车型任务
            SPUtils.getInstance().put("taskId", taskId);
        }
        // The result reflects the new local state, so the page is not offered the same upgrade
        // again.
        curTask.put("localVer", version);
        curTask.put("upgrade", false);
        curTask.put("downloaded", true);
        curTask.put("menu", fileInfo.getMenu());
        curTask.put("alias", fileInfo.getAlias());
        taskResults.add(curTask);
        nextTask();
    }

    /** 结果交给H5回调；没有回调时发结果事件 */
    private void finishTaskJob(int code, String msg, Object data) {
        // The step goes to idle before reporting, so results arriving after this are ignored.
        taskStep = TASK_IDLE;
        taskQueue.clear();
        curTask = null;
        CallbackResult result = new CallbackResult();
        result.setCode(code);
        result.setMsg(msg);
        result.setData(data);
        String json = JSON.toJSONString(result);
        if (TextUtils.isEmpty(taskCallBackName)) {
            jsEventHandler.callEvent(taskEvent, json);
        } else {
            // taskCallBackName is left as is; the next job's initTaskJob sets it again.
            jsEventHandler.callbackData(taskCallBackName, json, taskCallBackName);
        }
        if (vciAfterTask) {
            // 一键检查/升级：接着检查盒子固件和配置表(在版本事件发完之后，免得收到车型数据的版本)
            vciAfterTask = false;
            // Posted instead of called directly, so the box check starts after this result has
            // been delivered.
            vciHandler.post(this::startVciCheck);
        }
    }

    private void failTaskJob(int code, String type, String msg) {
        ServerResult serverResult = new ServerResult();
        serverResult.setType(type);
        serverResult.setMsg(msg);
        // The msg appears both as the result message and inside the ServerResult data together
        // with its type.
        finishTaskJob(code, msg, serverResult);
    }

    /** 本地保留的任务版本 */
    private String getTaskLocalVer(String taskId) {
        return SPUtils.getInstance().getString("cdbVer" + taskId + LanguageUtil.getLanguage());
    }

    /** 本地保留的任务文件信息(菜单、别名、系统、故障码、数据流、限制)，没有时为null */
    public FileInfo getTaskFileInfo(String taskId) {
        // Null when nothing was saved for this task in the current language.
        return JsonUtil.parseObject(SPUtils.getInstance().getString("cdbDatafileInfo" + taskId + LanguageUtil.getLanguage()),
                FileInfo.class);
    }

    // ---------------- 盒子固件和配置表：检查版本 ----------------
    // 盒子连上后(已登录时)和一键检查/升级(车型数据之后)：先检查固件再检查配置表。向服务器查最新版本
    // (固件 @01`07`21`→22`，配置表 @01`07`41`→42`)，服务器有版本时再读盒子的版本，结果发给H5(upgradeVCI)。
    // 读盒子版本的命令(BleControllerCmd.GET_VCI_VER / GET_CONFIG_VER)是空的，盒子回空帧，
    // BlePackageManager等待超时失败，检查在这里结束。下载(@01`07`01` / 02`)、解压和升级帧没有接上：到不了那里，
    // MainViewModel也没有发这两个请求并设保存路径的方法，帧11、13~16用到的BleControllerCmd命令也是空的。

    private static final int VCI_IDLE = 0;
    private static final int VCI_SERVER_VER = 1;
    private static final int VCI_BOX_VER = 2;
    /**
     * Guards the version callbacks: a result for a step that is no longer current is ignored.
     */
    private int vciStep = VCI_IDLE;
    /** 正在检查的：CDBConstants.GET_VCI_VER(固件)或GET_CONFIG_VER(配置表) */
    private int vciPart;
    private String vciServerVer = "";
    /** 一键检查/升级的车型数据处理完后检查盒子 */
    private boolean vciAfterTask;
    private final Handler vciHandler = new Handler(Looper.getMainLooper());
    /** 发给盒子的固件/配置表一帧的结果回调(只回调一次)；没有时为null */
    private ICallback firmwareCallback;

    /** 检查盒子固件和配置表(重新开始) */
    private void startVciCheck() {
        // Each check starts with the firmware part; nextVciPart moves on to the config table.
        vciPart = CDBConstants.GET_VCI_VER;
        if (bleDeviceInfo == null || !"1".equals(BleOptController.getSingleInstance().getConnectState())) {
            vciStep = VCI_IDLE;
            // With no connected box only a firmware failure is sent; the config part is not
            // checked.
            sendVciResult(RequestErrCode.FAILED, ActionConstants.BLE_NOT_LINK, "", null);
            return;
        }
        askVciServerVer();
    }

    private void askVciServerVer() {
        vciStep = VCI_SERVER_VER;
        // Cleared so a failure result does not carry the previous part's server version.
        vciServerVer = "";
        viewModel.sendValueToServer(vciPart == CDBConstants.GET_VCI_VER
                ? SocketConstants.GET_MCU_VER_NUM : SocketConstants.GET_CFG_VER_NUM);
    }

    /** 服务器上的最新版本(空：没有版本或失败，失败时serverMsg是原因)；有版本时读盒子的版本 */
    private void onVciServerVer(String version) {
        if (vciStep != VCI_SERVER_VER) {
            return;
        }
        String msg = viewModel.serverMsg.get();
        if (TextUtils.isEmpty(version)) {
            if (TextUtils.isEmpty(msg)) {
                // 服务器没有版本：不用升级
                sendVciResult(RequestErrCode.SUCCESS, "", "", "");
            } else {
                sendVciResult(RequestErrCode.FAILED, ActionConstants.NORMAL, msg, null);
            }
            nextVciPart();
            return;
        }
        vciServerVer = version;
        vciStep = VCI_BOX_VER;
        // Empty value and match: the frame carries only the read-version command, and any complete
        // reply is accepted.
        sendFirmwareFrame(vciPart, "", "", new ICallback() {
            @Override
            public void onSuccess(Object t) {
                // 盒子回的版本(回复内容按文字读)
                String res = t instanceof PackageInfo ? ((PackageInfo) t).getRes() : "";
                // The callback can come on the BLE thread, so the result is moved to the UI
                // thread.
                runOnUiThread(() -> onVciBoxVer(ByteUtil.convertHexToUnicode(res)));
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> onVciBoxVerFail(msg));
            }
        });
    }

    private void onVciBoxVer(String boxVer) {
        // A result that arrives after a new check has reset vciStep is dropped.
        if (vciStep == VCI_BOX_VER) {
            sendVciResult(RequestErrCode.SUCCESS, "", "", boxVer);
            nextVciPart();
        }
    }

    private void onVciBoxVerFail(String msg) {
        if (vciStep == VCI_BOX_VER) {
            sendVciResult(RequestErrCode.FAILED, ActionConstants.NORMAL, msg, null);
            nextVciPart();
        }
    }

    /** 固件之后检查配置表，之后结束 */
    private void nextVciPart() {
        // Two parts per check, firmware then config table, each sending one upgradeVCI event.
        if (vciPart == CDBConstants.GET_VCI_VER) {
            vciPart = CDBConstants.GET_CONFIG_VER;
            askVciServerVer();
        } else {
            vciStep = VCI_IDLE;
        }
    }

    /**
     * 告诉H5(upgradeVCI)一项的结果：part 固件vci/配置表config，serverVer 服务器最新版本；成功时 boxVer 盒子版本、
     * upgrade 是否有较新版本；失败时 type(normal / BLENotLink)和 msg 失败原因
     */
    private void sendVciResult(int code, String type, String msg, String boxVer) {
        JSONObject data = new JSONObject();
        // The label comes from vciPart, so each result is sent before nextVciPart changes it.
        data.put("part", vciPart == CDBConstants.GET_VCI_VER ? "vci" : "config");
        data.put("serverVer", vciServerVer);
        if (code == RequestErrCode.SUCCESS) {
            data.put("boxVer", boxVer);
            // Example: server 2.0 and box 1.9 give upgrade true; equal strings give false; no
            // server version gives false.
            data.put("upgrade", !TextUtils.isEmpty(vciServerVer) && !vciServerVer.equals(boxVer));
        } else {
            data.put("type", type);
            data.put("msg", msg);
        }
        CallbackResult result = new CallbackResult();
        result.setCode(code);
        result.setMsg(msg);
        result.setData(data);
        jsEventHandler.callEvent(ActionConstants.UPGRADE_VCI, JSON.toJSONString(result));
    }

    /**
     * 发给盒子固件/配置表的一帧。type是CDBConstants的10~18：读版本(GET_VCI_VER / GET_CONFIG_VER)按BleControllerCmd的
     * 读版本命令组帧，其余按BlePackageManager.getFirmwarePkgByType(value, type)。盒子的回复由parseFirmwarePkgData
     * 按match解析(空：任意完整的回复)，结果(PackageInfo)或失败回调callback(在收发的线程上)
     */
    void sendFirmwareFrame(int type, String value, String match, ICallback callback) {
        enqueueVci(() -> sendFirmwareFrameNow(type, value, match, thenNextVci(callback)));
    }

    private void sendFirmwareFrameNow(int type, String value, String match, ICallback callback) {
        if (bleDeviceInfo == null || !"1".equals(BleOptController.getSingleInstance().getConnectState())) {
            callback.onFailed(BleErrorCode.BleErrNotConnect, "连接断开");
            return;
        }
        BlePackageManager manager = BlePackageManager.getSingleInstance();
        byte[] data;
        if (type == CDBConstants.GET_VCI_VER) {
            data = manager.getVciPkgDataByValue(ByteUtil.bytesToHex(BleControllerCmd.GET_VCI_VER));
        } else if (type == CDBConstants.GET_CONFIG_VER) {
            data = manager.getVciPkgDataByValue(ByteUtil.bytesToHex(BleControllerCmd.GET_CONFIG_VER));
        } else {
            data = manager.getFirmwarePkgByType(value, type);
        }
        // Each frame gets its own wrapper; endFirmwareFrame lets only the wrapper that is still
        // current report, and only once.
        ICallback frameCallback = new ICallback() {
            @Override
            public void onSuccess(Object t) {
                if (endFirmwareFrame(this)) {
                    callback.onSuccess(t);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (endFirmwareFrame(this)) {
                    callback.onFailed(code, msg);
                }
            }
        };
        synchronized (bleReceiveValue) {
            bleReceiveValue.setLength(0);
            // curCDBInfo null with firmwareMatch set routes box replies to parseFirmwarePkgData.
            curCDBInfo = null;
            // A null match becomes empty, meaning any complete reply; it has to be non-null for
            // parseVciValue to accept data.
            firmwareMatch = match == null ? "" : match;
            firmwareCallback = frameCallback;
        }
        // 写入失败或超时时也回调这一帧
        vciCallback = frameCallback;
        manager.setCallback(frameCallback);
        BleOptController.getSingleInstance().sendCharacter(bleDeviceInfo.getDeviceId(), bleDeviceInfo.getServiceId(),
                bleDeviceInfo.getCharacterId(), data, 0);
    }

    /** 一帧有了结果：只回调一次，之后盒子的回复不再按它解析 */
    private boolean endFirmwareFrame(ICallback frameCallback) {
        synchronized (bleReceiveValue) {
            // A stale or repeated result, from a wrapper that is no longer current, returns false
            // and is not passed on.
            if (firmwareCallback != frameCallback) {
                return false;
            }
            firmwareCallback = null;
            firmwareMatch = null;
            return true;
        }
    }

    // ---------------- 配置、缓存、重启、电话、网络 ----------------

    /** 等待服务器保存的头像(Ex_GetHeadImg) */
    private String headImg;
    /** 网络广播；网络断开后为true，恢复时重连服务器 */
    private NetBroadcastReceiver netReceiver;
    private boolean netLost;

    /**
     * 保存设备配置历史(Ex_GetConfigInfo读取)：data {"configMode": 模式, "configData": 配置}
     */
    private void saveConfigInfo(String data, String callBackName) {
        CallbackResult result = new CallbackResult();
        JSONObject config = JsonUtil.parseObject(data);
        // Data that does not parse gives a parameter-error reply and nothing is stored.
        if (config == null) {
            result.setCode(RequestErrCode.PARAM_ERR);
            result.setMsg(getString(R.string.param_data_err_tip));
        } else {
            // getIntValue gives 0 when configMode is missing.
            SPUtils.getInstance().put("configMode", config.getIntValue("configMode"));
            Object configData = config.get("configData");
            // configData is stored as text: a string as it is, any other JSON value serialized,
            // and a missing one as empty.
            SPUtils.getInstance().put("configData", configData == null ? ""
                    : configData instanceof String ? (String) configData : JSON.toJSONString(configData));
            result.setCode(RequestErrCode.SUCCESS);
        }
        jsEventHandler.callbackData(callBackName, JSON.toJSONString(result), callBackName);
    }

    /**
     * 清除缓存：WebView的缓存和H5的缓存值(Ex_CacheWrite写的，token除外)
     */
    private void clearCache() {
        binding.webView.clearCache(true);
        SPUtils.getInstance("pageCatch").clear();
    }

    /**
     * 重新启动：从启动页重新打开应用
     */
    private void reloadProcess() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent nothing restarts and this activity stays open.
        if (intent == null) {
            return;
        }
        // NEW_TASK with CLEAR_TASK removes the current task's activities, so the app starts fresh
        // from its launch activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 拨打电话：打开拨号界面并填入号码
     */
    private void callTel(String telPhone) {
        // Empty numbers are ignored; ACTION_DIAL only opens the dialer, so no call permission is
        // needed.
        if (TextUtils.isEmpty(telPhone)) {
            return;
        }
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telPhone.trim())));
    }

    /**
     * 注册网络广播：断开时断开服务器并提示H5(noNetWork)，恢复时重连服务器(重连后的声明结果再发给H5)
     */
    private void registerNetReceiver() {
        netReceiver = new NetBroadcastReceiver();
        netReceiver.setListener(new INetListener() {
            @Override
            public void onConnected(WifiInfo wifiInfo) {
                // Only a recovery after a recorded loss reconnects, so connected broadcasts while
                // the server link is up do not open another connection.
                if (netLost) {
                    netLost = false;
                    connectServer();
                }
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onDisconnected() {
                // netLost makes repeated disconnect broadcasts act only once until the network
                // returns.
                if (netLost) {
                    return;
                }
                netLost = true;
                ServerServiceAdapter.getSingleInstance().disconnect();
                viewModel.isServerConnect.set(false);
                ServerResult serverResult = new ServerResult();
                serverResult.setType(ActionConstants.NO_NETWORK);
                serverResult.setMsg("");
                CallbackResult result = new CallbackResult();
                result.setCode(RequestErrCode.FAILED);
                result.setMsg("");
                result.setData(serverResult);
                // The tip carries NO_NETWORK as its type with empty messages.
                jsEventHandler.callEvent(ActionConstants.SHOW_TIPS, JSON.toJSONString(result));
            }
        });
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(netReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(netReceiver, filter);
        }
    }

    /**
     * 当前盒子序列号
     */
    public String getSerialNum() {
        // Written in onBleConnected from the connected device's name.
        return SPUtils.getInstance().getString("serialNum");
    }

    /**
     * 首页信息
     */
    public String getHomeData() {
        HomeInfo homeInfo = new HomeInfo();
        homeInfo.setSerialNum(getSerialNum());
        homeInfo.setBleConnectState(BleOptController.getSingleInstance().getConnectState());
        // 当前车型任务的菜单和别名
        FileInfo fileInfo = getTaskFileInfo(SPUtils.getInstance().getString("taskId"));
        if (fileInfo != null) {
            homeInfo.setMenu(fileInfo.getMenu());
            homeInfo.setAlias(fileInfo.getAlias());
        }
        return JSON.toJSONString(homeInfo);
    }

    /**
     * 车辆基本信息
     */
    public String getDiagnosisInfo() {
        // Empty before initData has created the runner.
        return diagnosisRunner == null ? "" : diagnosisRunner.getDiagnosisData();
    }
}
