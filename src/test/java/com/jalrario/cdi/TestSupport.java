package com.jalrario.cdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrario.cdi.home.ble.BleOptController;
import com.jalrario.cdi.js.JsEventHandler;
import com.solrito.blesdk.ComDeviceSdk;
import com.solrito.common.net.ICallback;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.bean.CDBInfo;
import com.solrito.common.utils.bean.Param;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import host.RecordingWebViewShadow;
import host.server.DiagnosisServer;
import host.vci.VciBox;

/** Shared by the tests: a clean start per test, the main screen's bridge and JavaScript calls, and waiting for the app. */
public final class TestSupport {

    private TestSupport() {
    }

    /** SPUtils keeps its files open for the process: clear what the previous test stored. */
    public static void resetPreferences() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (String name : new String[]{pkg, pkg + "_preferences", "pageCatch"}) {
            SPUtils.getInstance(name).clear();
        }
        // no test reaches the update server named in the code: an unused local port answers instead
        SPUtils.getInstance().put("config.httpHost", "http://127.0.0.1:9");
    }

    /** Forgets the JavaScript calls recorded so far (RecordingWebViewShadow.SCRIPTS). */
    public static void clearScripts() {
        synchronized (RecordingWebViewShadow.SCRIPTS) {
            RecordingWebViewShadow.SCRIPTS.clear();
        }
    }

    /** A fresh process: ComDeviceSdk and BleOptController keep the previous test's adapter in their singletons. */
    public static void resetBleSingletons() throws IllegalAccessException {
        resetSingletons(ComDeviceSdk.class, BleOptController.class);
    }

    /** A fresh process for these classes: clears each static field that holds the class's own instance. */
    public static void resetSingletons(Class<?>... types) throws IllegalAccessException {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The bridge object ("external") the activity's WebView hands the H5 page. */
    public static JsEventHandler bridge(Activity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        return (JsEventHandler) shadowOf(webView).getJavascriptInterface("external");
    }

    /** A stand-in box of the app's flavour (serial 240&lt;code&gt;0001), not yet powered on. */
    public static VciBox flavourBox() {
        return new VciBox("VCI", "240" + VciBox.flavourCode() + "0001", "C0:DE:00:00:00:01");
    }

    /** The next activity the app started (Robolectric's record, taken); null when none. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Makes the package look installed on the phone. */
    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The recorded calls of the H5 function, oldest first. */
    public static List<String> scripts(String function) {
        List<String> found = new ArrayList<>();
        synchronized (RecordingWebViewShadow.SCRIPTS) {
            for (String script : RecordingWebViewShadow.SCRIPTS) {
                if (script.startsWith("javascript:" + function + "(")) {
                    found.add(script);
                }
            }
        }
        return found;
    }

    /** The newest recorded call of the H5 function; null when none. */
    public static String lastScript(String function) {
        List<String> found = scripts(function);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Whether H5 was told that the box is connected (a call of onBleConnectStateChange with state 1). */
    public static boolean connectReported() {
        return scripts("onBleConnectStateChange").stream().anyMatch(script -> script.contains("\\\"state\\\":\\\"1\\\""));
    }

    /**
     * Takes the oldest recorded call of the H5 function whose JSON argument is wanted out of
     * RecordingWebViewShadow.SCRIPTS and returns that argument; null when there is none (does not wait).
     */
    public static JSONObject takeAnswer(String function, Predicate<JSONObject> wanted) {
        String prefix = "javascript:" + function + "(\"";
        synchronized (RecordingWebViewShadow.SCRIPTS) {
            for (String script : RecordingWebViewShadow.SCRIPTS) {
                if (script.startsWith(prefix)) {
                    String arg = script.substring(prefix.length(), script.length() - 2);
                    JSONObject json = JSON.parseObject(arg.replace("\\\"", "\""));
                    if (wanted.test(json)) {
                        RecordingWebViewShadow.SCRIPTS.remove(script);
                        return json;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Waits (10 s at most) for the app's call of the H5 function, takes that call out of
     * RecordingWebViewShadow.SCRIPTS and returns its JSON argument; fails the test when no call came.
     */
    public static JSONObject jsAnswer(String function) throws InterruptedException {
        JSONObject[] found = new JSONObject[1];
        boolean called = idleUntil(() -> (found[0] = takeAnswer(function, json -> true)) != null, 10000);
        assertTrue("no call of " + function + " in " + RecordingWebViewShadow.SCRIPTS, called);
        return found[0];
    }

    /** Registers and logs in a phone from H5 (the link is up); the app then binds the box with this serial to it. */
    public static void registerAndBind(JsEventHandler bridge, DiagnosisServer server, String serial) throws InterruptedException {
        bridge.Ex_GetCode("{\"phone\":\"13800000000\"}", "code");
        assertEquals(1, jsAnswer("code").getIntValue("code"));
        assertNotNull(server.getLastSmsCode("13800000000"));
        bridge.Ex_Register("{\"phone\":\"13800000000\",\"code\":\"" + server.getLastSmsCode("13800000000") + "\"}", "reg");
        assertNotNull(jsAnswer("reg"));
        // registered, logged in, and the box bound to the account
        assertTrue(idleUntil(() -> server.getConnections().size() == 1
                && server.getAccounts().loggedIn(server.getConnections().get(0)) != null
                && serial.equals(server.getAccounts().loggedIn(server.getConnections().get(0)).getSerial()), 10000));
        idleUntil(() -> false, 300);
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /** Lets the app's time pass (100 ms a step, 300 steps at most) until the condition holds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 300, 100, 5);
    }

    /** Lets the app's time pass (stepMillis of its clock and sleepMillis of real time a step) until the condition holds. */
    public static boolean await(BooleanSupplier condition, int steps, long stepMillis, long sleepMillis) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(sleepMillis);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The step that reads the VIN (request 22F190, reply 62F190) in standard CAN mode. */
    public static CDBInfo readVinStep() {
        CDBInfo step = new CDBInfo();
        step.setMode("canStandard");
        Param param = new Param();
        param.setReq("22F190");
        param.setRes("62F190");
        step.setParam(param);
        return step;
    }

    /** A callback that keeps the result, or "code msg" on a failure. */
    public static ICallback keepResult(AtomicReference<Object> result) {
        return new ICallback() {
            @Override
            public void onSuccess(Object t) {
                result.set(t);
            }

            @Override
            public void onFailed(int code, String msg) {
                result.set(code + " " + msg);
            }
        };
    }
}
