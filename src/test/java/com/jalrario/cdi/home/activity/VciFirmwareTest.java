/*
 * Tests the box's firmware and configuration-table checks: after login and a BLE connection the
 * app reports upgradeVCI results for the vci and config parts, and one-click check adds the
 * vehicle data check before the firmware one. setUp turns phone Bluetooth on and powers the box
 * before MainActivity starts, so connect() can find it, then waits for showTips. login() registers
 * through an SMS code, and connect() searches BLE until TestSupport reports the connection. send()
 * calls sendFirmwareFrame directly and turns either callback into a PackageInfo, so a test
 * compares one field for both outcomes.
 */
package com.jalrario.cdi.home.activity;

import static com.jalrario.cdi.TestSupport.await;
import static com.jalrario.cdi.TestSupport.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalrario.cdi.R;
import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.home.bean.PackageInfo;
import com.jalrario.cdi.js.JsEventHandler;
import com.solrito.blesdk.bean.CDBConstants;
import com.solrito.common.net.ICallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import host.RecordingWebViewShadow;
import host.server.CommandHandler;
import host.server.DiagnosisServer;
import host.vci.VciBox;

/** The VCI box's firmware and configuration table: the version check (upgradeVCI) and the upgrade frames the code can build. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class VciFirmwareTest {

    private final VciBox box = TestSupport.flavourBox();
    private Application app;
    private DiagnosisServer server;
    private ActivityController<MainActivity> controller;
    /**
     * Kept so send() can call sendFirmwareFrame on the running activity.
     */
    private MainActivity main;
    private JsEventHandler bridge;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetPreferences();
        TestSupport.clearScripts();
        TestSupport.resetBleSingletons();
        server = DiagnosisServer.startForSession();
        VciBox.phoneBluetooth(true);
        box.powerOn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        bridge = TestSupport.bridge(main);
        assertTrue(await(() -> !scripts("showTips").isEmpty()));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        box.powerOff();
        server.stop();
    }

    private void login() throws Exception {
        // The server records the last SMS code per phone, and that code is read back to register.
        bridge.Ex_GetCode("{\"phone\":\"13800000000\"}", "code");
        assertTrue(await(() -> server.getLastSmsCode("13800000000") != null));
        bridge.Ex_Register("{\"phone\":\"13800000000\",\"code\":\"" + server.getLastSmsCode("13800000000") + "\"}", "reg");
        // Login counts as done only when exactly one connection exists and the server's accounts
        // hold a login for it.
        assertTrue(await(() -> server.getConnections().size() == 1
                && server.getAccounts().loggedIn(server.getConnections().get(0)) != null));
    }

    private void connect() throws Exception {
        bridge.Ex_SearchBLE();
        assertTrue(await(TestSupport::connectReported));
    }

    @Test
    public void checkAfterConnectStopsOnTheHiddenVersionCommand() throws Exception {
        login();
        connect();
        // the server's newest versions, then the box's: its (empty) read command is answered with an empty
        // frame, which BlePackageManager cannot read, so the read times out (its wait or the write's)
        assertTrue(await(() -> scripts("upgradeVCI").size() == 2));
        String firmware = scripts("upgradeVCI").get(0);
        String config = scripts("upgradeVCI").get(1);
        assertTrue(firmware, firmware.contains("\\\"part\\\":\\\"vci\\\"") && firmware.contains("\\\"serverVer\\\":\\\"1.0.1\\\"")
                && firmware.contains("\\\"code\\\":0") && timedOut(firmware));
        assertTrue(config, config.contains("\\\"part\\\":\\\"config\\\"") && config.contains("\\\"serverVer\\\":\\\"1.0.1\\\"")
                && timedOut(config));
        // one-click check: the vehicle data (task 1.0.3), then the firmware's own version
        bridge.Ex_OneClickCheck("check");
        assertTrue(await(() -> scripts("upgradeVCI").size() == 4));
        assertTrue(scripts("check").get(0).contains("1.0.3"));
        assertTrue(scripts("upgradeVCI").get(2).contains("\\\"serverVer\\\":\\\"1.0.1\\\""));
    }

    /**
     * Matches either of the two timeout messages; which one appears depends on whether the wait or
     * the write runs out first.
     */
    private static boolean timedOut(String script) {
        return script.contains("获取数据等待超时") || script.contains("命令超时不回");
    }

    @Test
    public void oneClickCheckReportsTheServersAnswers() throws Exception {
        connect();
        // not logged in: the vehicle data, then both parts, are refused
        bridge.Ex_OneClickCheck("check1");
        // Without a login the vehicle data check and both part checks are refused with the
        // not-logged-in tip.
        assertTrue(await(() -> scripts("upgradeVCI").size() == 2));
        String noLogin = app.getString(R.string.server_no_login_tip);
        assertTrue(scripts("upgradeVCI").get(0).contains(noLogin));
        assertTrue(scripts("upgradeVCI").get(1).contains(noLogin));
        // a server without firmware versions: nothing to upgrade, and the box is not asked
        server.register("07`21", (connection, request) -> CommandHandler.ok("01072100", "0"));
        bridge.Ex_OneClickCheck("check2");
        assertTrue(await(() -> scripts("upgradeVCI").size() == 4));
        String none = scripts("upgradeVCI").get(2);
        assertTrue(none, none.contains("\\\"part\\\":\\\"vci\\\"") && none.contains("\\\"code\\\":1")
                && none.contains("\\\"upgrade\\\":false"));
    }

    @Test
    public void framesTheCodeCanBuildAreAcknowledged() throws Exception {
        connect();
        // CHECK_UPDATE_VCI (FC00) and SEND_VCI_CONTENT (FC03, data, CRC16): the box's reply is taken
        assertEquals("FC00", send(CDBConstants.CHECK_UPDATE_VCI, "", "").getRes());
        String content = send(CDBConstants.SEND_VCI_CONTENT, "0102030405060708", "").getRes();
        // 24 hex characters are 12 bytes: FC03 (2), the 8 data bytes and a 2-byte CRC16.
        assertTrue(content, content.startsWith("FC030102030405060708") && content.length() == 24);
        // a reply other than the one expected fails
        assertEquals(content, send(CDBConstants.SEND_VCI_CONTENT, "0102030405060708", content).getRes());
        assertEquals("解析数据包错误", send(CDBConstants.SEND_VCI_CONTENT, "0102030405060708", "FC0300").getRes());
    }

    /** Sends one frame; the acknowledged reply, or a PackageInfo whose res is the failure message. */
    private PackageInfo send(int type, String value, String match) throws Exception {
        // The AtomicReference lets the value set inside the callback be read by await's condition.
        AtomicReference<PackageInfo> result = new AtomicReference<>();
        main.sendFirmwareFrame(type, value, match, new ICallback() {
            @Override
            public void onSuccess(Object t) {
                result.set((PackageInfo) t);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure becomes a PackageInfo whose res is the message, so callers compare one
                // field for success and failure alike.
                PackageInfo failed = new PackageInfo();
                failed.setRes(msg);
                result.set(failed);
            }
        });
        assertTrue(await(() -> result.get() != null));
        return result.get();
    }
}
