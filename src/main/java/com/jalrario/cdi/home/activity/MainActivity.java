package com.jalrario.cdi.home.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalrario.cdi.BR;
import com.jalrario.cdi.R;
import com.jalrario.cdi.databinding.ActivityMainBinding;
import com.jalrario.cdi.home.bean.HomeInfo;
import com.jalrario.cdi.home.bean.ServerResult;
import com.jalrario.cdi.home.ble.BleOptController;
import com.jalrario.cdi.home.viewModel.MainViewModel;
import com.jalrario.cdi.js.IJsDataCallback;
import com.jalrario.cdi.js.JsEventHandler;
import com.jalrario.cdi.js.bean.ActionConstants;
import com.jalrario.cdi.js.bean.CallbackResult;
import com.jalrario.cdi.js.bean.RequestErrCode;
import com.jalrario.cdi.js.util.LoadPageUtil;
import com.jalrario.cdi.js.web.ConfigManager;
import com.solrito.common.base.BaseActivity;
import com.solrito.common.net.ICallback;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.view.LoadingDialog;
import com.solrito.serverservice.ServerServiceAdapter;
import com.solrito.serverservice.bean.ConnectState;
import com.solrito.serverservice.listener.NettyClientListener;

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
    /** 车辆基本信息(JSON)，进入诊断后更新 */
    private String diagnosisData = "";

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
        jsEventHandler = new JsEventHandler(this, binding.webView);
        jsEventHandler.setJsDataCallback(this);
        loadPage();
        connectServer();
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
        viewModel.onSuccessEvent.observe(this, this::onServerSuccess);
        viewModel.onFailEvent.observe(this, result -> answerServer(RequestErrCode.FAILED, result));
        viewModel.onFailTipEvent.observe(this, result -> answerServer(RequestErrCode.FAILED, result));
        viewModel.onQueryVCIEvent.observe(this, this::onQueryVCI);
        viewModel.onReconnectServer.observe(this, value -> {
            // 请求超时：记下正在发送的指令，重连后重新登录
            viewModel.setReconnectTcp(true);
            viewModel.curReSocketValue.set(viewModel.getCurSendSocketValue());
            connectServer();
        });
    }

    /**
     * 加载H5页面：已保存的页面地址优先，没有时解压内置资源包
     */
    private void loadPage() {
        loadingDialog = new LoadingDialog.Builder().setContext(this).build();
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
        ServerServiceAdapter.getSingleInstance().disconnect();
        super.onDestroy();
    }

    @Override
    public void jsDataCallback(String event, String data, String callBackName) {
        LogUtil.d(TAG, "jsDataCallback event: " + event + " data: " + data + " callBackName: " + callBackName);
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
            default:
                break;
        }
    }

    // ---------------- 诊断服务器 ----------------

    /**
     * 连接诊断服务器，地址和端口来自设置(config.serverHost / config.serverPort)
     */
    private void connectServer() {
        String host = SPUtils.getInstance().getString(SERVER_HOST, DEFAULT_SERVER_HOST);
        int port = SPUtils.getInstance().getInt(SERVER_PORT, DEFAULT_SERVER_PORT);
        ServerServiceAdapter adapter = ServerServiceAdapter.getSingleInstance();
        adapter.disconnect();
        adapter.init(host, port, 3, 3000);
        adapter.setListener(new NettyClientListener() {
            @Override
            public void onMessageResponseClient(Object msg, int code) {
                runOnUiThread(() -> viewModel.toDealServerResult((String) msg));
            }

            @Override
            public void onClientStatusConnectChanged(int state, int code) {
                runOnUiThread(() -> onServerStateChanged(state));
            }
        });
        adapter.connect();
    }

    private void onServerStateChanged(int state) {
        LogUtil.d(TAG, "server state: " + state);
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
        viewModel.isRequestServer.set(true);
    }

    private void onServerSuccess(String value) {
        if ("authCode".equals(value)) {
            // 盒子绑定在其他账号上，验证通过后登录该账号
            viewModel.toLoginOtherUser();
            return;
        }
        if ("@01`02`15`".equals(value) || "@01`02`16`".equals(value)) {
            SPUtils.getInstance().put("isLogin", false);
        }
        boolean wasRequest = viewModel.isRequestServer.get();
        answerServer(RequestErrCode.SUCCESS, value);
        if (wasRequest && TextUtils.isEmpty(value) && SPUtils.getInstance().getBoolean("isLogin")) {
            // 登录成功，继续查询用户信息和绑定的盒子
            viewModel.login();
        }
    }

    /**
     * 把服务器结果交给等待的H5回调；没有回调时作为提示事件发给H5
     */
    private void answerServer(int code, String value) {
        CallbackResult result = new CallbackResult();
        result.setCode(code);
        result.setMsg(viewModel.serverMsg.get());
        if (code != RequestErrCode.SUCCESS && value != null && value.startsWith("{")) {
            ServerResult serverResult = JSON.parseObject(value, ServerResult.class);
            result.setMsg(serverResult.getMsg());
            result.setData(serverResult);
        } else {
            result.setData(value);
        }
        String json = JSON.toJSONString(result);
        viewModel.isRequestServer.set(false);
        if (TextUtils.isEmpty(serverCallBackName)) {
            jsEventHandler.callEvent(ActionConstants.SHOW_TIPS, json);
        } else {
            jsEventHandler.callbackData(serverCallBackName, json, "");
            serverCallBackName = "";
        }
    }

    /**
     * 服务器返回账号绑定的盒子；当前连接的盒子不同时检查并绑定当前盒子
     */
    private void onQueryVCI(String serial) {
        String curSerial = getSerialNum();
        if (!TextUtils.isEmpty(curSerial) && !curSerial.equalsIgnoreCase(serial)) {
            viewModel.checkVCI(curSerial);
        }
    }

    /**
     * 当前盒子序列号
     */
    public String getSerialNum() {
        return SPUtils.getInstance().getString("serialNum");
    }

    /**
     * 首页信息
     */
    public String getHomeData() {
        HomeInfo homeInfo = new HomeInfo();
        homeInfo.setSerialNum(getSerialNum());
        homeInfo.setBleConnectState(BleOptController.getSingleInstance().getConnectState());
        return JSON.toJSONString(homeInfo);
    }

    /**
     * 车辆基本信息
     */
    public String getDiagnosisInfo() {
        return diagnosisData;
    }
}
