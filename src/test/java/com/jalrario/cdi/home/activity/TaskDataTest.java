/*
 * Tests the app's vehicle data (task) files against a local DiagnosisServer: a version check by
 * box serial, a download with progress that unzips the file and stores its parsed contents in
 * SPUtils, refusals for a missing login, an unknown task, a truncated file and a bad key, and the
 * X003 flavour's system list. Each test calls start with a serial, which writes the serialNum
 * preference before MainActivity launches, and then usually registers and binds through
 * TestSupport before calling the bridge. Results are read back from the last recorded script call
 * of each callback name.
 */
package com.jalrario.cdi.home.activity;

import static com.jalrario.cdi.TestSupport.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalrario.cdi.R;
import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.js.JsEventHandler;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import host.RecordingWebViewShadow;
import host.server.CommandHandler;
import host.server.DiagnosisServer;
import host.server.TaskData;

/** Vehicle data (task) files: version check, download with progress, unzip and parse, refusals, the X003 system list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class TaskDataTest {

    /**
     * Request body for Ex_CheckInfo and Ex_UpgradeInfo; 00010001 is the task id the server's
     * TaskData is loaded with below.
     */
    private static final String TASK = "{\"taskId\":\"00010001\"}";
    private Application app;
    private DiagnosisServer server;
    private ActivityController<MainActivity> controller;
    private JsEventHandler bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetPreferences();
        TestSupport.clearScripts();
        server = DiagnosisServer.startForSession();
    }

    @After
    public void tearDown() {
        // controller is null when a test fails before start, so only a launched activity is torn
        // down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Starts the main screen with this box as the connected one; the new device is not registered. */
    private void start(String serial) throws Exception {
        // Written before setup so MainActivity reads this serial as the connected box's when it
        // starts.
        SPUtils.getInstance().put("serialNum", serial);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = TestSupport.bridge(controller.get());
        // showTips marks that the app has reached the unregistered state; the wait lasts up to 5
        // s.
        assertTrue(TestSupport.idleUntil(() -> lastScript("showTips") != null, 5000));
    }

    /** The newest call of the H5 function (10 s at most). */
    private static String await(String function) throws InterruptedException {
        assertTrue(function, TestSupport.idleUntil(() -> lastScript(function) != null, 10000));
        return lastScript(function);
    }

    @Test
    public void checkUpgradeAndCheckAgain() throws Exception {
        start("VCI240790001");
        TestSupport.registerAndBind(bridge, server, "VCI240790001");
        // the box's task (asked by serial) is newer on the server than the none kept here
        bridge.Ex_OneClickCheck("check1");
        String check = await("check1");
        // The callback's argument arrives as an escaped JSON string inside the script, so
        // "serverVer":"1.0.3" is searched as \"serverVer\":\"1.0.3\".
        assertTrue(check, check.contains("\\\"serverVer\\\":\\\"1.0.3\\\"") && check.contains("\\\"upgrade\\\":true"));

        bridge.Ex_OneClickUpgrade("up1");
        String upgrade = await("up1");
        assertTrue(upgrade, upgrade.contains("\\\"code\\\":1") && upgrade.contains("Enter system"));
        assertTrue(lastScript("oneUpgrade").contains(app.getString(R.string.download_progress_tip, "100%")));
        // Stored keys join a prefix with the task id: cdbVer + 00010001 holds the version, and
        // cdbData + 00010001 + an entry name holds each parsed entry.
        assertEquals("00010001", SPUtils.getInstance().getString("taskId"));
        assertEquals("1.0.3", SPUtils.getInstance().getString("cdbVer00010001"));
        assertTrue(SPUtils.getInstance().getString("cdbData000100011s_EnterSystem_0").contains("\"req\":\"1003\""));
        assertTrue(SPUtils.getInstance().getString("cdbDatafileInfo00010001").contains("Engine speed"));
        assertTrue(bridge.Ex_GetHomeData().contains("ECU information"));

        // Checked again, the local version now equals the server's, so no upgrade is offered.
        bridge.Ex_CheckInfo(TASK, "check2");
        String same = await("check2");
        assertTrue(same, same.contains("\\\"localVer\\\":\\\"1.0.3\\\"") && same.contains("\\\"upgrade\\\":false"));
    }

    @Test
    public void serverErrorsAndBadFilesAreRefused() throws Exception {
        start("VCI240790001");
        // Before registering, the server refuses with the not-logged-in tip.
        bridge.Ex_CheckInfo(TASK, "noLogin");
        assertTrue(await("noLogin").contains(app.getString(R.string.server_no_login_tip)));
        TestSupport.registerAndBind(bridge, server, "VCI240790001");
        // 0000FFFF is not among the server's tasks, so the file-does-not-exist message comes back.
        bridge.Ex_UpgradeInfo("{\"taskId\":\"0000FFFF\",\"version\":\"1.0.0\"}", "unknown");
        assertTrue(await("unknown").contains(app.getString(R.string.server_taskid_cdb_file_no_exist)));

        // the file cut short, then whole but opened with a wrong key
        byte[] cdb = TaskData.load().get("00010001").getCdb();
        // The first served copy lacks its last 20 bytes, so the unzipped file is incomplete.
        AtomicReference<byte[]> served = new AtomicReference<>(Arrays.copyOf(cdb, cdb.length - 20));
        // Replaces the server's 08`01 handler: it writes the zipped, framed contents of served
        // through the connection itself and returns null.
        server.register("08`01", (connection, request) -> {
            connection.sendBytes(TaskData.frame(TaskData.zip("00010001.cdb", served.get())));
            return null;
        });
        bridge.Ex_UpgradeInfo(TASK, "cut");
        assertTrue(await("cut").contains("\\\"code\\\":2"));
        // The whole file is served again, but 05`01 now gets a fixed OK answer, the case the
        // comment above calls a wrong key.
        served.set(cdb);
        server.register("05`01", (connection, request) -> CommandHandler.ok("01050100", "00000000"));
        bridge.Ex_UpgradeInfo(TASK, "key");
        assertTrue(await("key").contains("\\\"code\\\":2"));
        // Neither failed download leaves a version stored for the task.
        assertEquals("", SPUtils.getInstance().getString("cdbVer00010001"));
    }

    @Test
    public void x003SystemListFromTheMenus() throws Exception {
        // Switches to the x003spirit flavour before the activity starts, so the system check
        // follows that flavour's menus.
        Service.init(app, "x003spirit");
        start("VCI2400Q0001");
        TestSupport.registerAndBind(bridge, server, "VCI2400Q0001");
        bridge.Ex_DiagnosisSysCheck("sys");
        String list = await("sys");
        assertTrue(list, list.contains("\\\"taskId\\\":\\\"00010001\\\"") && list.contains("Demo engine ECU")
                && list.contains("\\\"upgrade\\\":true"));
        bridge.Ex_DiagnosisSysUpgrade("sysUp");
        // The upgrade reports the file as downloaded and shows its progress through oneUpgrade.
        assertTrue(await("sysUp").contains("\\\"downloaded\\\":true"));
        assertNotNull(lastScript("oneUpgrade"));
    }
}
