/*
 * Bridges a WebView page and the native app in both directions. The page reaches Java through the
 * object registered as "external". Most @JavascriptInterface methods either return a JSON string
 * at once or pass an ActionConstants tag, data and callback name to the IJsDataCallback given to
 * setJsDataCallback. postMessage instead decodes a JSON envelope and runs the public three-String
 * method of the same name on the UI thread. Replies go back through callbackData, which queues
 * name/data pairs and drains them, one per Handler post, into callEvent; callEvent escapes the
 * payload and evaluates a javascript: call in the WebView.
 */
package com.jalrario.cdi.js;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrito.common.base.BaseActivity;
import com.solrito.blesdk.util.BluetoothUtil;
import com.solrito.common.utils.CheckPhoneAppUtil;
import com.solrito.common.utils.DevicesUtil;
import com.solrito.common.utils.JsonParserUtil;
import com.solrito.common.utils.JsonUtil;
import com.solrito.common.utils.LanguageUtil;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.NetUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.Service;
import com.jalrario.cdi.R;
import com.jalrario.cdi.home.activity.MainActivity;
import com.jalrario.cdi.home.bean.PhoneDeviceInfo;
import com.jalrario.cdi.home.ble.BleOptController;
import com.jalrario.cdi.js.bean.ActionConstants;
import com.jalrario.cdi.js.bean.CallbackResult;
import com.jalrario.cdi.js.bean.RequestErrCode;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * js消息传递交互类
 */
public class JsEventHandler {

    private final String TAG = JsEventHandler.class.getSimpleName();

    /**
     * Weak so the bridge does not keep the activity alive. postMessage and callEvent return early
     * once it or the WebView reference is cleared.
     */
    public WeakReference<BaseActivity> mActivityReference;
    private WeakReference<WebView> mWebViewReference;
    /**
     * Both maps are keyed by the activity's simple class name and written only in the constructor,
     * so each holds exactly one entry until onDestroy clears them.
     */
    private Map<String, WeakReference<BaseActivity>> mActivityRefMap = new HashMap<>();
    private Map<String, WeakReference<WebView>> mWebViewRefMap = new HashMap<>();
    /**
     * FIFO of reply maps with the keys "callbackName" and "data", filled by callbackData and
     * drained by callbackRunnable.
     */
    private final Queue<Map<String,String>> callbackDataQueue = new LinkedList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * replies run on that thread.
     */
    private final Handler msgHandler = new Handler();
    /**
     * Accumulates text that the page sends through setLogs. It is set to null in onDestroy, after
     * which the log methods treat it as absent.
     */
    private StringBuilder h5LogData = new StringBuilder();
    /**
     * Receives every forwarded Ex_ action. While it is null, those methods do nothing.
     */
    private IJsDataCallback mJsDataCallback;

    /**
     * The activity is typed MainActivity here, which is what lets Ex_getSerialNum, Ex_GetHomeData
     * and Ex_GetDiagnosisData cast the weak reference back to MainActivity.
     */
    public JsEventHandler(MainActivity activity, WebView webView) {
        mActivityReference = new WeakReference<>(activity);
        mWebViewReference = new WeakReference<>(webView);
        // After this the page can call window.external.postMessage(...) or
        // window.external.Ex_...(...). The platform runs those calls on a background thread, not
        // the UI thread.
        webView.addJavascriptInterface(this, "external");
        mActivityRefMap.put(activity.getClass().getSimpleName(), mActivityReference);
        mWebViewRefMap.put(activity.getClass().getSimpleName(), mWebViewReference);
    }

    /**
     * Must run when the page is torn down. Afterwards setLogs is ignored, getLogs answers with
     * empty data, and Ex_CacheRead returns "" for every key except the token.
     */
    public void onDestroy(){
        mActivityRefMap.clear();
        mWebViewRefMap.clear();
        if(h5LogData != null){
            h5LogData.delete(0,h5LogData.length());
            h5LogData = null;
        }
        // Wipes the store that holds every non-token key written by Ex_CacheWrite, so that page
        // cache lasts only for the life of this bridge.
        SPUtils.getInstance("pageCatch").clear();
    }

    /**
     * Expects a JSON envelope such as {"method":"setLogs","data":"...","callBackName":"cb1"}. The
     * method name picks which public method below receives (methodName, data, callBackName).
     */
    @JavascriptInterface
    public void postMessage(final String message) {

        JSONObject jsonObject = JSONObject.parseObject(message);
        final String methodName = JsonParserUtil.getString(jsonObject, "method");
        final String data = JsonParserUtil.getString(jsonObject, "data");
        final String callBackName = JsonParserUtil.getString(jsonObject, "callBackName");

        //app端处理h5发送的指令
        if (mActivityReference.get() == null || mWebViewReference.get() == null) {
            return;
        }
        // Skips logging for the log-buffer methods and for data containing the bind-error-record
        // path, so those payloads never reach the app log.
        if (!methodName.equals("setLogs") && !methodName.equals("getLogs")&& !methodName.equals("clearLogs")
                && !data.contains("/v2/lock/saveBindErrorRecord") ){
            LogUtil.i(TAG, "app receive-->:" + message);
        }

        // Dispatch moves to the UI thread because the targets touch the activity window or post to
        // the Handler.
        mActivityReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getMethod finds only public methods whose parameters are exactly (String,
                    // String, String). Here that means setScreenLight, setLogs, getLogs, clearLogs
                    // and callbackData. Any other name is logged as NoSuchMethodException and
                    // ignored.
                    Method method = JsEventHandler.this.getClass().getMethod(methodName, String.class, String.class, String.class);
                    method.invoke(JsEventHandler.this, methodName, data, callBackName);
                } catch (NoSuchMethodException e) {
                    // Failures are only logged, and the page gets no reply.
                    LogUtil.e(TAG, "NoSuchMethodException-->:" + methodName);
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    LogUtil.e(TAG, "IllegalAccessException-->:" + methodName);
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    LogUtil.e(TAG, "InvocationTargetException-->:" + methodName);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls the global JS function eventName with one string argument built from params. For
     * example, eventName "cb1" with params {"a":1} evaluates cb1("{\"a\":1}").
     */
    public void callEvent(String eventName, String params) {

        if (mActivityReference == null || mWebViewReference == null ||
                mActivityReference.get() == null || mWebViewReference.get() == null) {
            return;
        }

        // Payloads containing the upload-log tip text are left out of the log.
        if (!params.contains(mActivityReference.get().getString(R.string.upload_log_tip))){
            LogUtil.i(TAG, "app send eventName : " + eventName + "  params : " + params);
        }

        // The payload is placed inside double quotes, so dispatchMessage must escape it first, or
        // the generated script would break at the first quote.
        String callData = "javascript:" + eventName + "(\"" + dispatchMessage(params) + "\")";

        // The result callback is empty, so whatever the JS function returns is discarded. The
        // loadUrl branch applies only at KITKAT and below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // API 19以上使用evaluateJavascript来处理JavaScript
            mWebViewReference.get().evaluateJavascript(callData, value -> {
            });
        } else {
            mWebViewReference.get().loadUrl(callData);
        }

    }

    /**
     * Same as the two-argument form, but a non-null param1 is appended through string
     * concatenation (its toString) as a second quoted argument. Only params goes through
     * dispatchMessage.
     */
    public void callEvent(String eventName, String params, final Object param1) {

        if (mActivityReference == null || mWebViewReference == null ||
                mActivityReference.get() == null || mWebViewReference.get() == null) {
            return;
        }

        if (!params.contains(mActivityReference.get().getString(R.string.upload_log_tip))){
            LogUtil.i(TAG, "app send eventName : " + eventName + "  params : " + params);
        }

        String dispatchParam = dispatchMessage(params);

        String callData;
        // When param1 is null, the call has one argument, exactly as in the two-argument overload.
        if(param1 != null){
            callData = "javascript:" + eventName + "(\"" + dispatchParam + "\",\"" + param1 + "\")";
        }else{
            callData = "javascript:" + eventName + "(\"" + dispatchParam + "\")";
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // API 19以上使用evaluateJavascript来处理JavaScript
            mWebViewReference.get().evaluateJavascript(callData, value -> {
            });
        } else {
            mWebViewReference.get().loadUrl(callData);
        }

    }

    /**
     * Turns a JSON text into the body of a double-quoted JS string literal, so the page receives
     * the original text.
     */
    private String dispatchMessage(String params) {

        // Null or empty params become "{}", so the page always receives a JSON object text.
        if (TextUtils.isEmpty(params)) {
            params = "{}";
        }

        // Doubles a backslash unless it is followed by u, t, r or n. The result is three
        // backslashes plus the char, so \" becomes \\\" and the JS literal yields \" again.
        // Sequences such as \n are left for JS to decode.
        params = params.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        // Escapes each quote preceded by a non-backslash char: {"a":1} becomes {\"a\":1}. A quote
        // at index 0 has nothing before it and is not matched.
        params = params.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");

        return params;
    }

    /**
     * Like most Ex_ methods below, this only forwards a tag, the page's data and a callback name
     * to mJsDataCallback. That callback does the work and may answer later through callbackData.
     */
    @JavascriptInterface
    public void Ex_GoToSystem(String data) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_GoToSystem, data,"");
        }
    }

    /**
     * callBackName names the JS function that a later reply should call. The one-argument overload
     * passes "" for it.
     */
    @JavascriptInterface
    public void Ex_ClickMenu(String catalog, String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_ClickMenu, catalog, callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_ClickMenu(String catalog) {
        Ex_ClickMenu(catalog, "");
    }

    /**
     * Overloads let the page call with or without a callback name. Without one, callbackData would
     * drop any reply, because it ignores empty names.
     */
    @JavascriptInterface
    public void Ex_Click(String data) {
        Ex_Click(data, "");
    }

    @JavascriptInterface
    public void Ex_Click(String data, String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_Click, data, callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_CdsShow(String data) {
        if(mJsDataCallback != null){
            LogUtil.d(TAG,"Ex_CdsShow ---- " );
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_CdsShow,data,"");
        }

    }

    /**
     * Forwards with empty data and no callback name. The overload below takes a callback name.
     */
    @JavascriptInterface
    public void Ex_Back() {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_Back,"","");
        }
    }

    /**
     * Both Ex_ClosePopup overloads send empty data and differ only in the callback name.
     */
    @JavascriptInterface
    public void Ex_ClosePopup(String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_ClosePopup, "", callBackName);
        }
    }


    @JavascriptInterface
    public void Ex_ClosePopup() {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_ClosePopup, "", "");
        }
    }

    @JavascriptInterface
    public void Ex_Exit() {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_Exit, "","");
        }
    }

    @JavascriptInterface
    public void Ex_Back(String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_Back, "", callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_UpgradeInfo(String catalog, String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_UpgradeInfo, catalog, callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_UpgradeInfo(String catalog) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_UpgradeInfo, catalog, "");
        }
    }

    @JavascriptInterface
    public void Ex_CheckInfo(String catalog, String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_CheckInfo, catalog, callBackName);
        }
    }


    /**
     * 进入系统页面
     * @param data[catalog]
     */
    @JavascriptInterface
    public void Ex_EnterSystem(String data) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_EnterSystem, data,"");
        }
    }


    /**
     * 获取配置历史信息
     * @return jsonObject.toJSONString()
     */
    @JavascriptInterface
    public String Ex_GetConfigInfo() {
        // Returns {"configMode":int,"configData":string} from the default preferences, falling
        // back to 0 and "" when nothing has been saved.
        LogUtil.d(TAG, "Ex_GetConfigInfo===");
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("configMode", SPUtils.getInstance().getInt("configMode",0));
        jsonObject.put("configData", SPUtils.getInstance().getString("configData",""));

        LogUtil.d(TAG,"Ex_GetConfigInfo=== jsonObject: "+jsonObject);
        return jsonObject.toJSONString();
    }

    /**
     * 保存设备配置历史信息
     * @param param
     * @param callBackName
     */
    @JavascriptInterface
    public void Ex_SaveConfigInfo(String param, String callBackName) {
        // Saving is delegated to the callback; this class only reads the stored values in
        // Ex_GetConfigInfo.
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_SaveConfigInfo, param, callBackName);
        }
    }

    /**
     * Closes the activity directly instead of forwarding. A call after the activity has been
     * collected does nothing.
     */
    @JavascriptInterface
    public void EX_Close() {
        LogUtil.d(TAG,"EX_Close -- ");

        BaseActivity baseActivity = mActivityReference.get();
        if(baseActivity != null){
            baseActivity.finish();
        }
    }

    @JavascriptInterface
    public void Ex_ClearCache() {
        LogUtil.d(TAG,"Ex_ClearCache -- ");
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_ClearCache, "", "");
        }

    }

    /**
     * H5 请求读取缓存值
     * @param key 键值
     * @return 读取的值
     */
    @JavascriptInterface
    public String Ex_CacheRead(String key) {
        // The key "token" is matched without regard to case and read from the default preferences.
        // Every other key comes from "pageCatch" with a default of "".
        LogUtil.d(TAG,"Ex_CacheRead key : "+key);

        String value;

        //token存储在普通存储
        if("token".equalsIgnoreCase(key)){
            value = SPUtils.getInstance().getString(key);
        }else {
            value = SPUtils.getInstance("pageCatch").getString(key, "");

        }

        // The token value is masked in the log.
        LogUtil.d(TAG,"Ex_CacheRead value: "+("token".equalsIgnoreCase(key) ? "***" : value));

        return value;
    }

    /**
     * H5 请求写入缓存值
     * @param key 键值
     * @param value
     * @return
     */
    @JavascriptInterface
    public boolean Ex_CacheWrite(String key, String value) {
        // Uses the same case-insensitive token split as Ex_CacheRead, so a write and a read under
        // the same key hit the same store.
        LogUtil.d(TAG,"Ex_CacheWrite key : "+key);
        LogUtil.d(TAG,"Ex_CacheWrite value : "+("token".equalsIgnoreCase(key) ? "***" : value));

        //token存储在普通的缓存中
        if("token".equalsIgnoreCase(key)){
            SPUtils.getInstance().put(key,value);
        }else {
            SPUtils.getInstance("pageCatch").put(key,value);
        }
        // Returns true whatever the key or value.
        return true;
    }

    /**
     * 打印当前页面的url，返回空字符串
     * @return url
     */
    @JavascriptInterface
    public String Ex_GetHtmlPath() {
        // Returns "" at once. The URL is only logged after the posted task runs, and the page
        // never receives it.
        WebView webView = mWebViewReference.get();

        // H5 calls this on the bridge thread; WebView methods must run on the WebView's UI thread.
        webView.post(() -> {
            String url = webView.getUrl();
            String originalUrl = webView.getOriginalUrl();


            LogUtil.d(TAG,"Ex_GetHtmlPath url: "+url);
            LogUtil.d(TAG,"Ex_GetHtmlPath originalUrl: "+originalUrl);
        });
        return "";
    }


    /**
     * H5调用获取蓝牙状态
     * @return jsonStr
     */
    @JavascriptInterface
    public String Ex_getBleState() {
        // Wraps the connect-state string from BleOptController in a PhoneDeviceInfo and returns
        // that object serialized by fastjson.
        LogUtil.d(TAG, "Ex_getBleState ==");
        String bleState = BleOptController.getSingleInstance().getConnectState();
        PhoneDeviceInfo phoneDeviceInfo = new PhoneDeviceInfo();
        phoneDeviceInfo.setState(bleState);
        return JSON.toJSONString(phoneDeviceInfo);

    }

    /**
     * H5调用获取wifi状态
     * @return jsonStr
     */
    @JavascriptInterface
    public String Ex_getWifiState() {
        LogUtil.d(TAG, "Ex_getWifiState ==");
        // Maps the result of NetUtil.isNetWorkConnect to "1" or "0". The name says wifi, but no
        // wifi-specific check happens here.
        boolean netWorkConnect = NetUtil.isNetWorkConnect();
        String wifiState = netWorkConnect?"1":"0";
        PhoneDeviceInfo phoneDeviceInfo = new PhoneDeviceInfo();
        phoneDeviceInfo.setState(wifiState);
        return JSON.toJSONString(phoneDeviceInfo);

    }

    /**
     * 获取手机信息
     * @return str
     */
    @JavascriptInterface
    public String Ex_GetPhoneInfo() {
        // Serializes whatever DevicesUtil.getDeviceInfo returns for the current activity.
        // Ex_GetUserInfo below returns the same data.
        String s = JSON.toJSONString(DevicesUtil.getDeviceInfo(mActivityReference.get()));
        LogUtil.d(TAG, "Ex_GetPhoneInfo == s: "+s);
        return s;

    }

    /**
     * 获取用户的远程模式
     * @return jsonStr
     */
    @JavascriptInterface
    public String Ex_GetGlobalData() {
        JSONObject objData = new JSONObject();
        // The stored remoteState becomes a pair: 0 gives (0,0), 1 gives (1,1), and any other
        // value, such as 2 or -1, gives (1,2).
        int remoteState = SPUtils.getInstance().getInt("remoteState",0);

        if(remoteState == 0){
            objData.put("remoteState",0);
            objData.put("remoteType",0);
        }else if(remoteState == 1){
            objData.put("remoteState",1);
            objData.put("remoteType",1);
        }else {
            objData.put("remoteState",1);
            objData.put("remoteType",2);
        }
        String s = objData.toJSONString();
        LogUtil.d(TAG, "Ex_GetGlobalData == s: "+s);
        return s;

    }


    /**
     * 获取初始化参数
     * @return jsonStr
     */
    @JavascriptInterface
    public String Ex_InitParam() {
        JSONObject objData = new JSONObject();
        // Returns only the app language type, for example {"language":...}.
        objData.put("language",LanguageUtil.getLanguageType());
        String s = objData.toJSONString();
        LogUtil.d(TAG, "Ex_InitParam == s: "+s);
        return s;

    }

    /**
     * 设置单位切换
     * @param jsonStr
     */
    @JavascriptInterface
    public void Ex_SwitchUnits(String jsonStr) {
        // Expects {"data":int}. getIntValue yields 0 when "data" is missing, and parse errors are
        // printed and swallowed.
        try {
            JSONObject jsonObject = JsonUtil.parseObject(jsonStr);
            if (jsonObject != null) {
                int unit = jsonObject.getIntValue("data");
                SPUtils.getInstance().put("unitSwitch", unit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     * @return str
     */
    @JavascriptInterface
    public String Ex_GetUserInfo() {
        // Identical to Ex_GetPhoneInfo. No user-specific data is added here.
        String s = JSON.toJSONString(DevicesUtil.getDeviceInfo(mActivityReference.get()));
        LogUtil.d(TAG, "Ex_GetUserInfo == s: "+s);
        return s;

    }


    /**
     * 获取盒子序列号
     * @return jsonObject.toJSONString()
     */
    @JavascriptInterface
    public String Ex_getSerialNum() {
        JSONObject jsonObject = new JSONObject();
        // The cast holds because the constructor accepts only a MainActivity.
        MainActivity activity = (MainActivity) mActivityReference.get();
        String serialNum = activity.getSerialNum();
        jsonObject.put("serialNum",serialNum);
        LogUtil.d(TAG,"Ex_getSerialNum serialNum=="+serialNum);
        return jsonObject.toJSONString();
    }

    @JavascriptInterface
    public String Ex_CheckAppMap() {
        // Each flag is 1 when the corresponding map app is detected as installed and 0 otherwise.
        JSONObject jsonObject = new JSONObject();
        //支持高德
        jsonObject.put("withGaudMap",CheckPhoneAppUtil.isGaudMap(Service.getApplicationContext())?1:0);
        //支持腾讯
        jsonObject.put("withTencentMap",CheckPhoneAppUtil.isTencentMap(Service.getApplicationContext())?1:0);
        //支持百度
        jsonObject.put("withBaiduMap",CheckPhoneAppUtil.isBaiduMap(Service.getApplicationContext())?1:0);

        LogUtil.d(TAG,"Ex_CheckAppMap jsonObject=="+jsonObject);

        return jsonObject.toJSONString();
    }

    /**
     * Account actions (login, register, code, logout, logoff, verify) only forward their argument
     * and callback name.
     */
    @JavascriptInterface
    public void Ex_Login(String account, String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_Login, account, callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_Register(String account, String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_Register, account, callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_GetCode(String phoneNum, String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_GetCode, phoneNum, callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_LogOut(String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_LogOut, "",callBackName);
        }
    }

    /**
     * 注销
     * @param callBackName
     */
    @JavascriptInterface
    public void Ex_LogOff(String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_LogOff, "",callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_Verify(String param, String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_Verify, param,callBackName);
        }
    }

    /**
     * Starts a search through the callback. No reply name is passed, so any result must reach the
     * page another way.
     */
    @JavascriptInterface
    public void Ex_SearchBLE() {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_SearchBLE, "","");
        }
    }

    /**
     * 首页信息
     * @return jsonStr
     */
    @JavascriptInterface
    public String Ex_GetHomeData() {
        // Returns the activity's home data string unchanged, with no JSON wrapping here.
        MainActivity activity = (MainActivity) mActivityReference.get();
        String homeData = activity.getHomeData();
        LogUtil.d(TAG, "Ex_GetHomeData homeData: " + homeData);
        return homeData;
    }

    /**
     * 车辆基本信息
     * @return jsonStr
     */
    @JavascriptInterface
    public String Ex_GetDiagnosisData() {
        // Returns the activity's diagnosis info string unchanged.
        MainActivity activity = (MainActivity) mActivityReference.get();
        String diagnosisInfo = activity.getDiagnosisInfo();
        LogUtil.d(TAG, "Ex_GetDiagnosisData : " + diagnosisInfo);
        return diagnosisInfo;
    }

    @JavascriptInterface
    public void Ex_CallTel(String telPhone) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_CallTel, telPhone, "");
        }
    }

    @JavascriptInterface
    public void Ex_ReloadProcess() {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_ReloadProcess, "","");
        }
    }

    @JavascriptInterface
    public void Ex_UnbindVCI(String callBackName) {
        //解绑VCI
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_UnbindVCI, "",callBackName);
        }
    }


    @JavascriptInterface
    public String Ex_GetBleEnable() {
        //是否开启蓝牙
        if(BluetoothUtil.isBluetoothEnabled(Service.getApplicationContext())){
            // Returns a bare "1" or "0", not a JSON object like Ex_getBleState.
            LogUtil.d(TAG,"Ex_GetBleEnable 1");
            return  "1";
        }
        LogUtil.d(TAG,"Ex_GetBleEnable 0");
        return "0";
    }

    /**
     * Check and upgrade actions carry only a callback name, and their replies arrive later through
     * callbackData.
     */
    @JavascriptInterface
    public void Ex_OneClickCheck(String callBackName) {
        //一键检测
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_OneClickCheck, "",callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_OneClickUpgrade(String callBackName) {
        //一键升级
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_OneClickUpgrade, "",callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_DiagnosisSysCheck(String callBackName) {
        //检查系统升级
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_DiagnosisSysCheck, "",callBackName);
        }
    }


    @JavascriptInterface
    public void Ex_DiagnosisSysUpgrade(String callBackName) {
        //升级系统
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_DiagnosisSysUpgrade, "",callBackName);
        }
    }
    /**
     * Payment-related actions pass the page's text unparsed to the callback.
     */
    @JavascriptInterface
    public void Ex_VipRenew(String payType, String callBackName) {
        //VIP续费
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_VipRenew, payType,callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_DeviceTradeIn(String payInfo, String callBackName) {
        //设备以换购
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_DeviceTradeIn, payInfo,callBackName);
        }
    }

    @JavascriptInterface
    public void Ex_GetHeadImg(String headImg, String callBackName) {
        //上传头像
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_GetHeadImg, headImg,callBackName);
        }
    }

    /**
     * Remote-assist actions all forward to the callback. Ex_Remote and Ex_CloseRemote also pass
     * the page's data.
     */
    @JavascriptInterface
    public void Ex_AcceptRemote(String callBackName) {
        //是否接受远程诊断
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_AcceptRemote, "", callBackName);
        }
    }

   /**
     * 监听远程协助工单状态
     * @param data
     * @param callBackName
     */
    @JavascriptInterface
    public void Ex_Remote(String data, String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_Remote, data, callBackName);
        }
    }

    /**
     * 远程协助-关闭远程协助或者释放资源，关闭页面
     * @param data
     * @param callBackName
     */
    @JavascriptInterface
    public void Ex_CloseRemote(String data, String callBackName) {
        if (mJsDataCallback != null) {
            mJsDataCallback.jsDataCallback(ActionConstants.Ex_CloseRemote, data, callBackName);
        }
    }

    /**
     * js回调
     * @param eventName
     * @param data
     * @param callBackName
     */
    public void callbackData(String eventName, String data, String callBackName) {
        // eventName is not used. The reply goes to the JS function named by callBackName, and an
        // empty or null name drops it.
        if (!TextUtils.isEmpty(callBackName)) {

            Map<String, String> callbackData = new HashMap<>();
            callbackData.put("callbackName", callBackName);
            callbackData.put("data", data);

            // Each entry is queued before its post, so every post has an entry to take.
            callbackDataQueue.add(callbackData);
            // Each post drains exactly one entry, so three calls produce three callEvent calls in
            // arrival order.
            msgHandler.post(callbackRunnable);
        }
    }

    /**
     * Runs on msgHandler's thread and sends the oldest queued reply. The isEmpty check guards
     * against a run that finds nothing queued.
     */
    Runnable callbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (!callbackDataQueue.isEmpty()) {

                Map<String, String> map = callbackDataQueue.poll();

                String callbackName = map.get("callbackName");
                LogUtil.d(TAG,"callbackRunnable callbackName: "+callbackName);

                String data = map.get("data");
                // The callback name becomes the JS function name, and the data is escaped by
                // dispatchMessage inside callEvent.
                callEvent(callbackName, data);
            }

        }
    };


    /**
     * 屏幕常亮0.正常，1常亮
     */
    public void setScreenLight(String methodName, String data, String callBackName) {
        // Expects {"isLight":0|1}. Only 1 keeps the screen on; 0, a missing key or any other value
        // clears the flag.
        int isLight = JSON.parseObject(data).getIntValue("isLight");
        if(isLight == 1){
            mActivityReference.get().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            mActivityReference.get().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * H5日志：data追加到h5LogData(页面关闭时清空)
     */
    public void setLogs(String methodName, String data, String callBackName) {
        // Ignored after onDestroy and for empty chunks. Chunks are joined with no separator, so
        // the page must add its own line breaks.
        if (h5LogData == null || TextUtils.isEmpty(data)) {
            return;
        }
        h5LogData.append(data);
    }

    /**
     * 取H5日志：已存的日志作为data回调callBackName
     */
    public void getLogs(String methodName, String data, String callBackName) {
        // The result always carries SUCCESS, with data set to the whole buffer, or "" after
        // onDestroy.
        CallbackResult result = new CallbackResult();
        result.setCode(RequestErrCode.SUCCESS);
        result.setData(h5LogData == null ? "" : h5LogData.toString());
        // callBackName is passed as both event and callback name, and only the second one decides
        // where the reply goes.
        callbackData(callBackName, JSON.toJSONString(result), callBackName);
    }

    /**
     * 清空H5日志
     */
    public void clearLogs(String methodName, String data, String callBackName) {
        if (h5LogData != null) {
            // Keeps the same buffer object, so setLogs can keep appending after a clear.
            h5LogData.setLength(0);
        }
        CallbackResult result = new CallbackResult();
        result.setCode(RequestErrCode.SUCCESS);
        callbackData(callBackName, JSON.toJSONString(result), callBackName);
    }


    /**
     * Should be called before the page sends Ex_ actions, since calls that arrive earlier are
     * dropped.
     */
    public void setJsDataCallback(IJsDataCallback jsDataCallback) {
        mJsDataCallback = jsDataCallback;
    }


}
