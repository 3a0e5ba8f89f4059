/*
 * Drives MainActivity's JavaScript bridge against a local diagnosis server and checks what reaches
 * H5 through the recording WebView shadow. setUp clears preferences and recorded scripts, nulls
 * two static fields by reflection, then starts the server. startMain builds the activity, takes
 * its bridge and waits for the register tip that follows connection. Every test must call
 * startMain, because tearDown destroys the controller without a null check. The tests cover config
 * save and read, the cache, units, the map-app check, dialing, reload, the head image after
 * registering, connectivity broadcasts, and language codes per locale qualifier.
 */
package com.jalrario.cdi.home.activity;

import static com.jalrario.cdi.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrario.cdi.R;
import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.js.JsEventHandler;
import com.jalrario.cdi.js.util.LoadPageUtil;
import com.solrito.common.net.impl.Loader;
import com.solrito.common.utils.DeviceUtil;
import com.solrito.common.utils.LanguageUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.Service;
import com.solrito.common.view.LoadingDialog;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.RecordingWebViewShadow;
import host.server.DiagnosisServer;

/** The remaining bridge events, the network receiver and the language, on the main screen with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class BridgeEventsTest {

    /**
     * Started fresh in each setUp and stopped in tearDown; the tests read its connections,
     * per-phone SMS codes and logs.
     */
    private DiagnosisServer server;
    /**
     * Set only by startMain; tearDown calls destroy on it unconditionally.
     */
    private ActivityController<MainActivity> controller;
    private JsEventHandler bridge;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPreferences();
        TestSupport.clearScripts();
        // a fresh process: the page loader keeps the earlier test's page, and its loading dialog may still count as showing
        Field loader = LoadPageUtil.class.getDeclaredField("loadPageUtil");
        // setAccessible lets reflection write the field whatever its declared access, and
        // set(null, ...) only works because the field is static.
        loader.setAccessible(true);
        loader.set(null, null);
        Field shown = Loader.class.getDeclaredField("dialog");
        shown.setAccessible(true);
        shown.set(null, null);
        // Started before the activity is built, so the app's connection at startup finds it;
        // startMain relies on that for the register tip.
        server = DiagnosisServer.startForSession();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    private MainActivity startMain() throws Exception {
        // Robolectric's setup() runs create, start, postCreate, resume and visible, so the page
        // load and the server connection begin here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = TestSupport.bridge(controller.get());
        // connected: the new device's statement asks H5 for the register page
        assertEquals("register", TestSupport.jsAnswer("showTips").getJSONObject("data").getString("type"));
        return controller.get();
    }

    @Test
    public void configCacheUnitsMapsTelAndReload() throws Exception {
        MainActivity main = startMain();
        // a first start: the bundled page was unpacked behind the loading dialog
        Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog).findFirst().orElse(null);
        assertNotNull(loading);
        assertFalse(loading.isShowing());

        bridge.Ex_SaveConfigInfo("{\"configMode\":2,\"configData\":{\"vin\":\"LSV123\"}}", "onSave");
        assertEquals(1, TestSupport.jsAnswer("onSave").getIntValue("code"));
        // Unparsable input answers code 3 instead of 1 and leaves the saved config alone, as the
        // read below still finds mode 2 and the vin.
        bridge.Ex_SaveConfigInfo("not json", "onSave");
        assertEquals(3, TestSupport.jsAnswer("onSave").getIntValue("code"));
        // configData comes back as a JSON string inside the answer, so it is parsed a second time.
        JSONObject config = JSON.parseObject(bridge.Ex_GetConfigInfo());
        assertEquals(2, config.getIntValue("configMode"));
        assertEquals("LSV123", JSON.parseObject(config.getString("configData")).getString("vin"));

        bridge.Ex_CacheWrite("token", "t1");
        bridge.Ex_CacheWrite("lastPage", "home");
        // Clearing drops lastPage but keeps token, and a cleared key reads back as an empty
        // string, not null.
        bridge.Ex_ClearCache();
        assertEquals("", bridge.Ex_CacheRead("lastPage"));
        assertEquals("t1", bridge.Ex_CacheRead("token"));

        bridge.Ex_SwitchUnits("{\"data\":1}");
        // The malformed "{" is ignored, so unitSwitch stays at the 1 set by the call before it.
        bridge.Ex_SwitchUnits("{");
        assertEquals(1, JSON.parseObject(bridge.Ex_GetUserInfo()).getIntValue("unitSwitch"));

        // Only this package is installed, so the check gives withGaudMap 1 and withBaiduMap 0.
        TestSupport.installApp("com.autonavi.minimap");
        JSONObject maps = JSON.parseObject(bridge.Ex_CheckAppMap());
        assertEquals(1, maps.getIntValue("withGaudMap"));
        assertEquals(0, maps.getIntValue("withBaiduMap"));

        // Takes any activity already started, so the assertNull below sees only what the empty
        // number started, which is nothing.
        nextStarted();
        bridge.Ex_CallTel("");
        assertNull(nextStarted());
        // The number becomes a tel: URI in an ACTION_DIAL intent, which opens the dialer without
        // placing the call.
        bridge.Ex_CallTel("400-800-1234");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());

        // Reload starts WelcomeActivity and finishes the main screen.
        bridge.Ex_ReloadProcess();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void headImageIsKeptByTheServerOfTheLoggedInAccount() throws Exception {
        startMain();
        // not logged in: no account to keep it under
        bridge.Ex_GetHeadImg("aGVhZA==", "onImg");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_img_file_without_exist),
                TestSupport.jsAnswer("onImg").getString("msg"));

        String phone = "13800002222";
        // Asks for an SMS code, then registers with the code the server recorded for that phone.
        bridge.Ex_GetCode("{\"phone\":\"" + phone + "\"}", "onCode");
        assertEquals(1, TestSupport.jsAnswer("onCode").getIntValue("code"));
        bridge.Ex_Register("{\"phone\":\"" + phone + "\",\"code\":\"" + server.getLastSmsCode(phone) + "\",\"type\":\"\"}", "onRegister");
        assertEquals(1, TestSupport.jsAnswer("onRegister").getIntValue("code"));
        // The login flag is set asynchronously, so the test idles up to 5000 ms for it.
        assertTrue(TestSupport.idleUntil(() -> SPUtils.getInstance().getBoolean("isLogin"), 5000));
        TestSupport.jsAnswer("showTips");

        // With a logged-in account, an empty image answers param_data_err_tip rather than the
        // missing-file message given before login.
        bridge.Ex_GetHeadImg("", "onImg");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.param_data_err_tip),
                TestSupport.jsAnswer("onImg").getString("msg"));
        bridge.Ex_GetHeadImg("aGVhZA==", "onImg");
        JSONObject result = TestSupport.jsAnswer("onImg");
        assertEquals(1, result.getIntValue("code"));
        // The answer's data is the MD5 of the base64 text itself; the server keeps the text under
        // the phone, and user info then carries it.
        assertEquals(DeviceUtil.toMD5("aGVhZA=="), result.getString("data"));
        assertEquals("aGVhZA==", server.getLogs().getHeadImage(phone));
        assertEquals("aGVhZA==", JSON.parseObject(bridge.Ex_GetUserInfo()).getString("headImgBase64"));
    }

    @Test
    public void networkLossAndReturnReachH5AndTheServerLink() throws Exception {
        MainActivity main = startMain();
        ConnectivityManager manager = main.getSystemService(ConnectivityManager.class);
        // A null active network is what the receiver sees as no connection; H5 gets a noNetWork
        // tip and the wifi state "0".
        shadowOf(manager).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("noNetWork", TestSupport.jsAnswer("showTips").getJSONObject("data").getString("type"));
        assertEquals("{\"state\":\"0\"}", bridge.Ex_getWifiState());
        // The server link is closed too, polled for up to 5000 ms until the server lists no
        // connections.
        assertTrue(TestSupport.idleUntil(() -> server.getConnections().isEmpty(), 5000));

        // A connected Wi-Fi network restores connectivity for the next broadcast.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // reconnected: the device declares itself again
        assertEquals("register", TestSupport.jsAnswer("showTips").getJSONObject("data").getString("type"));
        // Exactly one server connection afterwards.
        assertEquals(1, server.getConnections().size());

        bridge.Ex_Exit();
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void languageReachesInitParamAndTheServer() throws Exception {
        // A serial number kept from an earlier box, set before the activity starts.
        SPUtils.getInstance().put("serialNum", "VCI0AB0Q1234");
        String[] menuRequest = new String[1];
        // Captures the params of this request type in a one-element array, since the lambda can
        // only write to an effectively final holder.
        server.register("12`14", (connection, request) -> {
            menuRequest[0] = request.getParams();
            return null;
        });
        startMain();
        // The zh-rTW qualifier gives language "2", and the captured request params end in the same
        // "|2".
        assertEquals("{\"language\":\"2\"}", bridge.Ex_InitParam());
        bridge.Ex_DiagnosisSysCheck("onSys");
        assertTrue(TestSupport.idleUntil(() -> menuRequest[0] != null, 5000));
        assertEquals("X003|2", menuRequest[0]);
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseAndItalianKeepTheirOwnLanguage() throws Exception {
        startMain();
        assertEquals("{\"language\":\"ja\"}", bridge.Ex_InitParam());
        // the flavours whose task files come per language
        Service.init(RuntimeEnvironment.getApplication(), "x003spirit");
        assertEquals("ja", LanguageUtil.getLanguage());
        Locale.setDefault(Locale.ITALY);
        assertEquals("it", LanguageUtil.getLanguageType());
    }
}
