package com.jalrario.cdi.home.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.jalrario.cdi.BR;
import com.jalrario.cdi.R;
import com.jalrario.cdi.databinding.ActivityMainBinding;
import com.jalrario.cdi.home.bean.HomeInfo;
import com.jalrario.cdi.home.ble.BleOptController;
import com.jalrario.cdi.home.viewModel.MainViewModel;
import com.jalrario.cdi.js.IJsDataCallback;
import com.jalrario.cdi.js.JsEventHandler;
import com.jalrario.cdi.js.util.LoadPageUtil;
import com.jalrario.cdi.js.web.ConfigManager;
import com.solrito.common.base.BaseActivity;
import com.solrito.common.net.ICallback;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.view.LoadingDialog;

/**
 * 主页面：承载H5页面的WebView，H5通过JsEventHandler("external")调用原生功能，事件转发到jsDataCallback。
 */
public class MainActivity extends BaseActivity<ActivityMainBinding, MainViewModel> implements IJsDataCallback {

    private JsEventHandler jsEventHandler;
    private AlertDialog loadingDialog;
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
        super.onDestroy();
    }

    @Override
    public void jsDataCallback(String event, String data, String callBackName) {
        LogUtil.d(TAG, "jsDataCallback event: " + event + " data: " + data + " callBackName: " + callBackName);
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
