/*
 * Tests the app update check and VIP renewal against a local HTTP server whose advertised version
 * each test chooses. startHttp starts that server and stores its host in preferences under
 * HttpClientUtil.PARAM_HTTP_HOST, so it must run before startMain. startMain builds the main
 * screen and then runs the services it started, since Robolectric only records them. awaitScript
 * waits up to 5 s for H5 calls and returns the first. The update tests compare the upgradeApp call
 * and any started activity; the renewal tests install a pay app package and check the callback
 * text and the server's order count.
 */
package com.jalrario.cdi.home.activity;

import static com.jalrario.cdi.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jalrario.cdi.R;
import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.home.bean.VersionInfo;
import com.jalrario.cdi.service.UpdateCheckService;
import com.solrito.common.net.impl.https.HttpClientUtil;
import com.solrito.common.utils.SPUtils;
import com.xgr.easypay.EasyPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.RecordingWebViewShadow;
import host.http.PayUpdateServer;
import host.server.DiagnosisServer;

/** VIP renewal through the pay server and EasyPay, and the app update check (app versionCode 1). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class PayAndUpdateTest {

    private Application app;
    private PayUpdateServer http;
    /**
     * Null-checked in tearDown; http is not, so every test must call startHttp.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetPreferences();
        TestSupport.clearScripts();
        // logged in (the H5 page's token) with a VCI box connected before
        SPUtils.getInstance().put("token", "t1");
        SPUtils.getInstance().put("serialNum", "VCI0001");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        http.stop();
    }

    /**
     * The app's versionCode is 1, so version 2 counts as newer and 1 as the same.
     */
    private void startHttp(int version) throws Exception {
        http = new PayUpdateServer(version);
        http.start();
        SPUtils.getInstance().put(HttpClientUtil.PARAM_HTTP_HOST, http.getHost());
    }

    /** Starts the main screen and runs the services it starts, as the system would. */
    private MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Intent service;
        // Each recorded service intent is run as UpdateCheckService through create and
        // startCommand(0, 1); the loop ends when none are left.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(UpdateCheckService.class, service).create().startCommand(0, 1);
        }
        return main;
    }

    /** The first call of the H5 function (5 s at most). */
    private static String awaitScript(String function) throws Exception {
        // The function name is the assertion message, so a timeout names which callback never
        // came.
        assertTrue(function, TestSupport.idleUntil(() -> !TestSupport.scripts(function).isEmpty(), 5000));
        return TestSupport.scripts(function).get(0);
    }

    @Test
    public void newerVersionOpensUpdateDialogAndTellsH5() throws Exception {
        startHttp(2);
        startMain();
        // The recorded script carries its JSON argument with escaped quotes, hence the backslashes
        // in the matched text.
        assertTrue(awaitScript("upgradeApp").contains("\\\"versions\\\":\\\"2\\\""));
        // The dialog is started asynchronously, so the test idles until an activity has been
        // started.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent intent = nextStarted();
        assertEquals(UpdateDialogActivity.class.getName(), intent.getComponent().getClassName());
        VersionInfo info = (VersionInfo) intent.getSerializableExtra("versionInfo");

        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        assertEquals(info.getNotes(), ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // Confirm opens the version info's download page with ACTION_VIEW.
        dialog.findViewById(R.id.dialog_confirm_textview).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(info.getDownload_page(), view.getDataString());
        // Back starts a home-category intent, and cancel then finishes the dialog.
        dialog.onBackPressed();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        dialog.findViewById(R.id.dialog_cancel_textview).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void sameVersionOpensNoDialog() throws Exception {
        startHttp(1);
        startMain();
        assertTrue(awaitScript("upgradeApp").contains("\\\"versions\\\":\\\"1\\\""));
        // The condition is always false, so this only lets 500 ms pass; nothing may start in that
        // time.
        TestSupport.idleUntil(() -> false, 500);
        assertNull(nextStarted());
    }

    @Test
    public void serverDownOpensNoDialogAndH5GetsOnlyTheLocalVersion() throws Exception {
        startHttp(2);
        // Stopped before the start, so the check fails and H5 gets only localVersion 1 with no
        // versions field.
        http.stop();
        startMain();
        String upgrade = awaitScript("upgradeApp");
        assertTrue(upgrade.contains("localVersion\\\":1") && !upgrade.contains("versions"));
        TestSupport.idleUntil(() -> false, 500);
        assertNull(nextStarted());
    }

    @Test
    public void renewalMakesAnOrderAndEndsUnpaid() throws Exception {
        startHttp(1);
        // Without EasyPay.testResult set, the payment ends with pay_fail_tip, yet one order has
        // been created on the server.
        TestSupport.installApp("com.eg.android.AlipayGphone");
        MainActivity main = startMain();
        TestSupport.bridge(main).Ex_VipRenew("ali", "cb1");
        assertTrue(awaitScript("cb1").contains(app.getString(R.string.pay_fail_tip)));
        assertEquals(1, http.getOrderCount());
    }

    @Test
    public void paidRenewalRequeriesTheUserThenReportsSuccess() throws Exception {
        startHttp(1);
        TestSupport.installApp("com.tencent.mm");
        DiagnosisServer tcp = DiagnosisServer.startForSession();
        try {
            MainActivity main = startMain();
            // Waits for the TCP link, then 500 ms more, before renewing.
            assertTrue(TestSupport.idleUntil(() -> !tcp.getConnections().isEmpty(), 5000));
            TestSupport.idleUntil(() -> false, 500);
            // A static flag that makes the payment end as paid; the finally block clears it so
            // later tests see false.
            EasyPay.testResult = true;
            TestSupport.bridge(main).Ex_VipRenew("wechat", "cb2");
            // paid: the renewal is reported once the user is queried again (@01`02`21`) and answered
            assertTrue(awaitScript("cb2").contains(app.getString(R.string.pay_success_tip)));
            assertEquals(1, http.getOrderCount());
        } finally {
            EasyPay.testResult = false;
            tcp.stop();
        }
    }

    @Test
    public void payAppNotInstalledStopsBeforeThePayServer() throws Exception {
        startHttp(1);
        MainActivity main = startMain();
        // No package is installed for "wechat", so the renewal answers no_install_wechat and no
        // order reaches the server.
        TestSupport.bridge(main).Ex_VipRenew("wechat", "cb3");
        assertTrue(awaitScript("cb3").contains(app.getString(R.string.no_install_wechat)));
        assertEquals(0, http.getOrderCount());
    }
}
