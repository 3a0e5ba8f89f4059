package com.jalrario.cdi.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalrario.cdi.R;
import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.home.bean.DiagnosisInfo;
import com.jalrario.cdi.home.util.DataParseUtil;
import com.jalrario.cdi.js.JsEventHandler;
import com.solrito.common.utils.FileUtil;
import com.solrito.common.utils.LanguageUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.Service;
import com.solrito.common.utils.bean.CDSInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.RecordingWebViewShadow;
import host.server.DiagnosisServer;
import host.vci.VciBox;

/** Diagnosis: enter the demo task's system and run its menu functions over the stand-in VCI box. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class DiagnosisTest {

    private Application app;
    private VciBox box;
    private DiagnosisServer server;
    private ActivityController<MainActivity> controller;
    private JsEventHandler bridge;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetPreferences();
        TestSupport.clearScripts();
        // a fresh process: the BLE singletons hold the previous test's adapter, SPUtils the previous test's
        // default preferences (the diagnosis lists the cached script keys in this test's)
        TestSupport.resetBleSingletons();
        Field instances = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).remove(PreferenceManager.getDefaultSharedPreferencesName(app));
        TestSupport.resetPreferences();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (box != null) {
            box.powerOff();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The main screen with the task of the box of the flavour: logged in and the demo task downloaded (with download),
     * then connected to the box (last connected: its serial is kept).
     */
    private void start(boolean download) throws Exception {
        VciBox.phoneBluetooth(true);
        box = TestSupport.flavourBox();
        box.powerOn();
        SPUtils.getInstance().put("serialNum", box.getName().replace("_BLE", ""));
        if (download) {
            server = DiagnosisServer.startForSession();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = TestSupport.bridge(controller.get());
        if (download) {
            // the server's answers come in real time; connected once the device's statement is answered
            TestSupport.jsAnswer("showTips");
            TestSupport.registerAndBind(bridge, server, box.getName().replace("_BLE", ""));
            bridge.Ex_UpgradeInfo("{\"taskId\":\"00010001\"}", "up");
            assertEquals(1, TestSupport.jsAnswer("up").getIntValue("code"));
        }
        bridge.Ex_SearchBLE();
        // logged in, connecting also checks the box's firmware: the diagnosis steps queue behind its requests
        assertNotNull(answer("onBleConnectStateChange", "\"state\":\"1\""));
    }

    /** Lets the app's time pass until it calls the H5 function with an argument containing part; takes that call. */
    private static JSONObject answer(String function, String part) throws InterruptedException {
        String prefix = "javascript:" + function + "(\"";
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
            synchronized (RecordingWebViewShadow.SCRIPTS) {
                for (String script : RecordingWebViewShadow.SCRIPTS) {
                    String arg = script.startsWith(prefix)
                            ? script.substring(prefix.length(), script.length() - 2).replace("\\\"", "\"") : null;
                    if (arg != null && arg.contains(part)) {
                        RecordingWebViewShadow.SCRIPTS.remove(script);
                        return JSON.parseObject(arg);
                    }
                }
            }
        }
        return null;
    }

    /** How many times the app sent this frame (hex) to the box, from its BLE day logs. */
    private static int count(String frame) throws Exception {
        int count = 0;
        File dir = new File(FileUtil.getExternalDir(Service.getApplicationContext(), null), "vivian");
        for (File file : dir.listFiles((folder, name) -> name.endsWith("ble_log.txt"))) {
            for (String line : Files.readAllLines(file.toPath())) {
                count += line.contains("send: " + frame) ? 1 : 0;
            }
        }
        return count;
    }

    private static String menu(String taskid) {
        return "{\"taskid\":\"" + taskid + "\",\"text\":\"function " + taskid + "\"}";
    }

    @Test
    public void enterSystemThenAFunctionWithAPopupAndTheFaultCodes() throws Exception {
        start(true);
        bridge.Ex_GoToSystem("{\"taskId\":\"00010001\"}");
        assertEquals("1.0.3", answer("diagnoseSys", "Read fault codes").getJSONObject("data").getString("version"));

        bridge.Ex_EnterSystem(menu("1"));
        assertEquals("00010001", answer("createCarInfo", "").getString("taskId"));
        assertNotNull(answer("diagnose", "Live data"));
        assertTrue(bridge.Ex_GetDiagnosisData().contains(box.getName().replace("_BLE", "")));

        // ECU information: the serial number read from the ECU, shown in a popup that waits for OK
        bridge.Ex_ClickMenu(menu("2"), "onEcu");
        JSONObject popup = answer("stepInterface", "popup");
        assertEquals("DEMO-ECU0001", popup.getJSONObject("param").getJSONArray("item").getJSONObject(0).getString("varGet"));
        bridge.Ex_Click("{\"id\":\"" + popup.getString("id") + "\",\"confirm\":1}");
        assertEquals(1, answer("onEcu", "").getIntValue("code"));

        // fault codes: the current one first, then the history one, with their texts from dtc.json
        bridge.Ex_ClickMenu(menu("3"), "onDtc");
        JSONArray codes = answer("stepInterface", "threeColumn_DTC").getJSONArray("data");
        assertEquals("P0101", codes.getJSONObject(0).getString("code"));
        assertEquals(app.getString(R.string.current_state), codes.getJSONObject(0).getString("state"));
        assertEquals("P0300", codes.getJSONObject(1).getString("code"));
        assertEquals(app.getString(R.string.history_state), codes.getJSONObject(1).getString("state"));
        assertEquals(1, answer("onDtc", "").getIntValue("code"));

        bridge.Ex_Back();
        assertNotNull(answer("closeDiagnose", ""));
        assertEquals("", bridge.Ex_GetDiagnosisData());
    }

    @Test
    public void liveDataOfTheFormulasInEnglishUnits() throws Exception {
        Service.init(app, "xingkaspirit");
        start(true);
        bridge.Ex_ClickMenu(menu("4"), "onLive");
        JSONObject list = answer("stepInterface", "threeColumn_CDS_DB");
        assertEquals(2, list.getJSONArray("data").size());

        bridge.Ex_CdsShow("[{\"index\":0},{\"index\":1}]");
        JSONArray values = answer("stepInterface", "\"isRefresh\":1").getJSONArray("data");
        // (0x1A*256+0xF8)/4 rpm, and 0x7D-40 = 85 degC shown in degF
        assertEquals("1726", values.getJSONObject(0).getString("realValue"));
        assertEquals("185.0", values.getJSONObject(1).getString("realValue"));
        assertEquals("℉", values.getJSONObject(1).getString("unit"));

        bridge.Ex_Back();
        assertEquals(1, answer("onLive", "").getIntValue("code"));
    }

    @Test
    public void negativeReplyTimeoutAndClosedPopupEndTheFunction() throws Exception {
        // the task as the download leaves it: its file info and script segments
        String prefix = "cdbData00010001" + LanguageUtil.getLanguage();
        SPUtils.getInstance().put("taskId", "00010001");
        SPUtils.getInstance().put("cdbDatafileInfo00010001" + LanguageUtil.getLanguage(),
                "{\"taskId\":\"00010001\",\"menu\":{\"text\":\"Demo\"}}");
        // tried twice in a loop (a failure goes on), then once more: that failure ends the function
        String session = "{\"mode\":\"canStandard\",\"param\":{\"req\":\"1005\",\"res\":\"5005\"%s}}";
        SPUtils.getInstance().put(prefix + "7s_Session_0", "[{\"mode\":\"loop\",\"style\":\"startLoop\",\"param\":{\"times\":\"2\"}},"
                + String.format(session, ",\"fail\":\"continue\"") + ",{\"mode\":\"loop\",\"style\":\"endLoop\"},"
                + String.format(session, "") + "]");
        SPUtils.getInstance().put(prefix + "8s_Silent_0", "[{\"mode\":\"canStandard\",\"param\":{\"req\":\"3E80\",\"res\":\"7E\",\"timeout\":300}}]");
        SPUtils.getInstance().put(prefix + "9s_Ask_0", "[{\"mode\":\"popup\",\"style\":\"twoButton_YesNo\",\"param\":{\"title\":\"Go on?\"}},"
                + "{\"mode\":\"canStandard\",\"param\":{\"req\":\"1003\",\"res\":\"5003\"}}]");
        start(false);

        bridge.Ex_ClickMenu(menu("7"), "onNegative");
        JSONObject negative = answer("onNegative", "");
        assertEquals(0, negative.getIntValue("code"));
        assertEquals("负响应", negative.getString("msg"));
        assertEquals(3, count("A5A50009300210050000000000"));

        bridge.Ex_ClickMenu(menu("8"), "onSilent");
        assertEquals(0, answer("onSilent", "").getIntValue("code"));

        bridge.Ex_ClickMenu(menu("9"), "onAsk");
        assertNotNull(answer("stepInterface", "Go on?"));
        bridge.Ex_ClosePopup();
        assertEquals(4, answer("onAsk", "").getIntValue("code"));
    }

    @Test
    public void boxSystemListCcpFramesAndLiveDataSearch() {
        DataParseUtil parse = DataParseUtil.getSingleInstance();
        // a record of a type this build rejects (0x40), then one of type 1; one 15-byte entry each
        byte[] entry = {0, 0, 0, 1, 2, 3, 4, 0, 0, 0x07, (byte) 0xE0, 0, 0, 0x07, (byte) 0xE8};
        byte[] systems = new byte[34];
        systems[0] = 0x40;
        systems[1] = 1;
        System.arraycopy(entry, 0, systems, 2, 15);
        systems[17] = 1;
        systems[18] = 1;
        System.arraycopy(entry, 0, systems, 19, 15);
        List<DiagnosisInfo> found = parse.parseDiagnosisResult(systems);
        assertEquals(1, found.size());
        assertEquals(1, found.get(0).getType());
        assertEquals("00000001", found.get(0).getId());
        assertEquals("000007E8", found.get(0).getRecvCanId());

        Map<Byte, String> frames = new HashMap<>();
        frames.put((byte) 10, "AA");
        frames.put((byte) 11, "BB");
        frames.put((byte) 12, "CC");
        assertEquals("AABB", parse.getCcpBroadcastRes(frames, 0));

        CDSInfo speed = new CDSInfo();
        speed.setFilter("Engine speed");
        CDSInfo coolant = new CDSInfo();
        coolant.setFilter("Coolant temperature");
        assertEquals(List.of(speed), parse.getFilterCDSList(List.of(speed, coolant), "spe"));
    }
}
