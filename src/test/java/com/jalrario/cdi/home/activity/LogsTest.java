/*
 * Tests H5's log store through postMessage, the app's day log files and the BLE traffic logs kept
 * by a local diagnosis server. JUnit makes a new instance per test, so each test gets its own box.
 * setUp resets preferences, scripts and BLE singletons, powers the box with phone Bluetooth on,
 * starts the server and builds the main screen; tearDown reverses them. post wraps a method call
 * as a postMessage JSON string. dayLog reads today's file under the external "vivian" folder. One
 * test covers storing, returning and clearing H5 logs; the other connects over BLE, sends a VIN
 * read and compares the server's logs, the local log and the MD5 answer.
 */
package com.jalrario.cdi.home.activity;

import static com.jalrario.cdi.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jalrario.cdi.R;
import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.home.viewModel.MainViewModel;
import com.jalrario.cdi.js.JsEventHandler;
import com.solrito.common.base.BaseActivity;
import com.solrito.common.utils.FileUtil;
import com.solrito.common.utils.Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import host.RecordingWebViewShadow;
import host.server.DiagnosisServer;
import host.vci.VciBox;

/** Logs: H5's log store (postMessage setLogs/getLogs/clearLogs), the day log file, BLE logs kept by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class LogsTest {

    private final VciBox box = TestSupport.flavourBox();
    private DiagnosisServer server;
    private ActivityController<MainActivity> controller;
    private JsEventHandler bridge;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPreferences();
        TestSupport.clearScripts();
        TestSupport.resetBleSingletons();
        // Bluetooth is on and the box powered before the activity is built, so a later
        // Ex_SearchBLE can find the box.
        VciBox.phoneBluetooth(true);
        box.powerOn();
        server = DiagnosisServer.startForSession();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = TestSupport.bridge(controller.get());
    }

    @After
    public void tearDown() {
        controller.destroy();
        box.powerOff();
        server.stop();
    }

    private void post(String method, String data, String callBackName) {
        // Values are inserted without escaping, so they must hold no double quotes or backslashes.
        bridge.postMessage("{\"method\":\"" + method + "\",\"data\":\"" + data + "\",\"callBackName\":\"" + callBackName + "\"}");
    }

    private static String dayLog(String name) throws Exception {
        // Formatting with Locale.US keeps ASCII digits whatever the default locale; the file name
        // is this yyyy-MM-dd date followed by the suffix passed in.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        File file = new File(FileUtil.getExternalDir(Service.getApplicationContext(), null), "vivian/" + day + name);
        // Returns an empty string when no file has been written yet, so contains checks fail
        // rather than throw.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    @Test
    public void h5LogsAreStoredReturnedAndCleared() throws Exception {
        post("setLogs", "page opened;", "");
        post("setLogs", "button tapped;", "");
        post("getLogs", "", "onLogs");
        // setLogs entries are joined in arrival order with no separator added.
        assertEquals("page opened;button tapped;", TestSupport.jsAnswer("onLogs").getString("data"));

        post("clearLogs", "", "onClear");
        assertEquals(1, TestSupport.jsAnswer("onClear").getIntValue("code"));
        post("getLogs", "", "onLogs");
        assertEquals("", TestSupport.jsAnswer("onLogs").getString("data"));

        // H5's log calls stay out of the app's day log; other messages go in; an unknown method is dropped
        post("noSuchMethod", "x", "onNo");
        // The condition is always false, so this only lets the app run for 200 ms, giving the log
        // writes time to land.
        TestSupport.idleUntil(() -> false, 200);
        String log = dayLog("log.txt");
        assertTrue(log.contains("\"method\":\"noSuchMethod\""));
        assertFalse(log.contains("\"method\":\"setLogs\""));
        assertFalse(RecordingWebViewShadow.SCRIPTS.toString().contains("onNo"));
    }

    @Test
    public void bleTrafficReachesTheServerAndItsMd5IsAnswered() throws Exception {
        // Waits for the first tip, the sign of a server connection, before searching for the box.
        assertNotNull(TestSupport.jsAnswer("showTips"));
        bridge.Ex_SearchBLE();
        // connected once H5 is told so (the whole connect flow done)
        assertTrue(await(TestSupport::connectReported));
        // Sends a VIN read step; the result goes into an AtomicReference the test never reads, as
        // only the logging matters here.
        controller.get().sendToVci(TestSupport.readVinStep(), "", TestSupport.keepResult(new AtomicReference<>()));
        // Waits until the server has entries in both its "61" and "62" lists.
        assertTrue(await(() -> !server.getLogs().get("61").isEmpty() && !server.getLogs().get("62").isEmpty()));
        String sent = server.getLogs().get("61").get(0);
        assertTrue(dayLog("ble_log.txt").contains("send: " + sent));

        // the server's MD5 of a kept log, and of one it never got
        Field field = BaseActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        MainViewModel viewModel = (MainViewModel) field.get(controller.get());
        viewModel.getLogMd5("61");
        JSONObject md5 = TestSupport.jsAnswer("showTips");
        assertEquals(1, md5.getIntValue("code"));
        // The expected MD5 is over the server's "61" lines joined with "\n".
        assertEquals(com.solrito.common.utils.DeviceUtil.toMD5(String.join("\n", server.getLogs().get("61"))), md5.getString("data"));
        // "63" has no kept log, so the answer has code 0 and the server_img_file_without_exist
        // message.
        viewModel.getLogMd5("63");
        JSONObject none = TestSupport.jsAnswer("showTips");
        assertEquals(0, none.getIntValue("code"));
        assertEquals(controller.get().getString(R.string.server_img_file_without_exist), none.getString("msg"));
    }
}
