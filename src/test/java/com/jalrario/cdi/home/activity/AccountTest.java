/*
 * Drives the account jobs end to end through the bridge that the main screen gives its page. Each
 * test starts a DiagnosisServer, builds MainActivity, calls an Ex_ method, and reads the app's
 * reply with jsAnswer, which waits for the recorded JavaScript call and removes it. jsAnswer takes
 * the oldest matching call, so a test must consume the showTips calls in the order the app makes
 * them, or a later read sees an earlier tip. Preferences and recorded scripts are cleared before
 * each test, and the activity and server are shut down after it.
 */
package com.jalrario.cdi.home.activity;

import static com.jalrario.cdi.TestSupport.jsAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jalrario.cdi.R;
import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.home.bean.ServerResultInfo;
import com.jalrario.cdi.js.JsEventHandler;
import com.solrito.common.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import host.RecordingWebViewShadow;
import host.server.DiagnosisServer;

/** Account and box-binding jobs: H5 bridge → MainActivity → MainViewModel → TCP → the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class AccountTest {

    private static final String PHONE = "13800001111";
    private static final String SERIAL = "VCI0AB0Q1234";
    private DiagnosisServer server;
    /**
     * Stays null in a test that never calls startMain, which is why tearDown checks it before
     * destroying.
     */
    private ActivityController<MainActivity> controller;
    private JsEventHandler bridge;

    @Before
    public void setUp() {
        // Cleared first so that values such as isLogin or serialNum, put by an earlier test, do
        // not carry over into this one.
        TestSupport.resetPreferences();
        TestSupport.clearScripts();
        server = DiagnosisServer.startForSession();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    private void startMain() throws Exception {
        // setup() takes the activity through create, start and resume, so the WebView and its
        // "external" bridge exist before bridge() looks them up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = TestSupport.bridge(controller.get());
    }

    /**
     * Asks for a code first, so the JSON always carries the code the server last issued for that
     * phone. type is passed on as given: empty for register and login, "LogOff" for removing the
     * account.
     */
    private String phoneAndCode(String phone, String type) throws Exception {
        bridge.Ex_GetCode("{\"phone\":\"" + phone + "\"}", "onCode");
        assertEquals(1, jsAnswer("onCode").getIntValue("code"));
        return "{\"phone\":\"" + phone + "\",\"code\":\"" + server.getLastSmsCode(phone) + "\",\"type\":\"" + type + "\"}";
    }

    /**
     * Expects a freshly started activity whose first showTips has not yet been taken, and consumes
     * exactly two showTips calls in order.
     */
    private void registerAndLogin() throws Exception {
        // a new device is not registered: the statement asks H5 for the register page
        assertEquals("register", jsAnswer("showTips").getJSONObject("data").getString("type"));
        bridge.Ex_Register(phoneAndCode(PHONE, ""), "onRegister");
        assertEquals(1, jsAnswer("onRegister").getIntValue("code"));
        // isLogin is written once the login's reply reaches the main looper, so the test runs the
        // looper for up to 5 s rather than reading it at once.
        assertTrue(TestSupport.idleUntil(() -> SPUtils.getInstance().getBoolean("isLogin"), 5000));
        // the login goes on to the user info: a new account has no box
        assertEquals("noBindDevice", jsAnswer("showTips").getJSONObject("data").getString("type"));
    }

    @Test
    public void newPhoneRegistersLogsOutAndLogsInAgain() throws Exception {
        startMain();
        registerAndLogin();
        assertEquals(PHONE, SPUtils.getInstance().getString("loginPhone"));

        bridge.Ex_LogOut("onLogOut");
        assertEquals(1, jsAnswer("onLogOut").getIntValue("code"));
        assertFalse(SPUtils.getInstance().getBoolean("isLogin"));

        // phoneAndCode requests a new code for this second login, instead of reusing the one from
        // registration.
        bridge.Ex_Login(phoneAndCode(PHONE, ""), "onLogin");
        assertEquals(1, jsAnswer("onLogin").getIntValue("code"));
        assertTrue(SPUtils.getInstance().getBoolean("isLogin"));
        // the user info that follows a login is kept for Ex_GetUserInfo
        jsAnswer("showTips");
        // A non-empty registerDate shows that the user info was stored after the login.
        assertFalse(SPUtils.getInstance().getString("registerDate").isEmpty());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() throws Exception {
        startMain();
        jsAnswer("showTips");
        bridge.Ex_GetCode("{\"phone\":\"" + PHONE + "\"}", "onCode");
        jsAnswer("onCode");
        // Picks a code that cannot match the one the server sent: if the server sent 000000 the
        // test uses 111111, otherwise 000000, so the login always fails on the code.
        String wrong = "000000".equals(server.getLastSmsCode(PHONE)) ? "111111" : "000000";

        bridge.Ex_Login("{\"phone\":\"" + PHONE + "\",\"code\":\"" + wrong + "\"}", "onLogin");
        JSONObject result = jsAnswer("onLogin");
        assertEquals(0, result.getIntValue("code"));
        // The expected text comes from the app's own lookup of the server's message id, so the
        // test checks that the message is passed through rather than checking fixed wording.
        assertEquals(ServerResultInfo.parseMsgById("01021216"), result.getString("msg"));
        assertFalse(SPUtils.getInstance().getBoolean("isLogin"));
    }

    @Test
    public void connectedBoxIsBoundThenUnboundAndAccountLoggedOff() throws Exception {
        // Put before the activity starts, so the serial is already stored when the login goes on
        // to check and bind the box.
        SPUtils.getInstance().put("serialNum", SERIAL);
        startMain();
        registerAndLogin();
        // the connected box is checked and bound to the account
        assertEquals("@01`02`41`", jsAnswer("showTips").getString("data"));
        assertEquals(SERIAL, server.getAccounts().loggedIn(server.getConnections().get(0)).getSerial());
        // The condition never holds, so this only runs the looper for 500 ms and lets the binding
        // finish before the unbind starts.
        TestSupport.idleUntil(() -> false, 500);

        bridge.Ex_UnbindVCI("onUnbind");
        assertEquals(1, jsAnswer("onUnbind").getIntValue("code"));
        // The account is still logged in on the same connection; only its serial no longer
        // matches.
        assertFalse(SERIAL.equals(server.getAccounts().loggedIn(server.getConnections().get(0)).getSerial()));

        bridge.Ex_Verify(phoneAndCode(PHONE, "LogOff"), "onLogOff");
        assertEquals(1, jsAnswer("onLogOff").getIntValue("code"));
        assertFalse(SPUtils.getInstance().getBoolean("isLogin"));
        assertNull(server.getAccounts().loggedIn(server.getConnections().get(0)));
    }

    @Test
    public void requestWithoutServerTimesOut() throws Exception {
        // The session server is stopped, and a port that was just free is stored as the server
        // port. Port 0 lets the system choose the port, and closing the socket at the end of the
        // try leaves nothing listening there.
        server.stop();
        try (ServerSocket free = new ServerSocket(0)) {
            SPUtils.getInstance().put(MainActivity.SERVER_PORT, free.getLocalPort());
        }
        startMain();
        bridge.Ex_Login("{\"phone\":\"" + PHONE + "\",\"code\":\"123456\"}", "onLogin");
        JSONObject result = jsAnswer("onLogin");
        assertEquals(0, result.getIntValue("code"));
        // The expected text is read from the app's resources, so the check does not depend on its
        // wording.
        assertEquals(controller.get().getString(R.string.server_timeout_tip), result.getString("msg"));
    }

    @Test
    public void lostLinkIsReconnectedAndDeclaredAgain() throws Exception {
        startMain();
        jsAnswer("showTips");
        // A new server on the same port drops the app's link while its stored address stays valid,
        // so the app has to reconnect to that port.
        int port = server.getPort();
        server.stop();
        server = new DiagnosisServer(port);
        server.start();
        // the reconnected app declares itself again, and requests work on the new link
        assertEquals("register", jsAnswer("showTips").getJSONObject("data").getString("type"));
        bridge.Ex_GetCode("{\"phone\":\"" + PHONE + "\"}", "onCode");
        assertEquals(1, jsAnswer("onCode").getIntValue("code"));
    }
}
