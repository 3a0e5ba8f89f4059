package com.jalrario.cdi.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.jalrario.cdi.R;
import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.home.bean.PackageInfo;
import com.jalrario.cdi.home.ble.BleOptController;
import com.jalrario.cdi.js.JsEventHandler;
import com.solrito.blesdk.ComDeviceSdk;
import com.solrito.common.net.ICallback;
import com.solrito.common.utils.bean.CDBInfo;
import com.solrito.common.utils.bean.Param;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import host.RecordingWebViewShadow;
import host.vci.VciBox;

/** Ex_SearchBLE: search, connect, send and receive over the stand-in VCI box, and the state H5 is told. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class BleSearchTest {

    private final VciBox box = new VciBox("VCI", "240" + VciBox.flavourCode() + "0001", "C0:DE:00:00:00:01");
    private final VciBox otherBox = new VciBox("VCI", "240" + VciBox.otherFlavourCode() + "0002", "C0:DE:00:00:00:02");
    private MainActivity main;
    private JsEventHandler bridge;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPreferences();
        synchronized (RecordingWebViewShadow.SCRIPTS) {
            RecordingWebViewShadow.SCRIPTS.clear();
        }
        // a fresh process: the BLE singletons hold the previous test's adapter
        for (Class<?> type : new Class<?>[]{ComDeviceSdk.class, BleOptController.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        VciBox.phoneBluetooth(true);
        box.powerOn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.webView);
        bridge = (JsEventHandler) shadowOf(webView).getJavascriptInterface("external");
    }

    @After
    public void tearDown() {
        box.powerOff();
        otherBox.powerOff();
    }

    /** Lets the app's time pass (100 ms a step) until the condition holds. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static String lastScript(String function) {
        synchronized (RecordingWebViewShadow.SCRIPTS) {
            for (int i = RecordingWebViewShadow.SCRIPTS.size() - 1; i >= 0; i--) {
                String script = RecordingWebViewShadow.SCRIPTS.get(i);
                if (script.startsWith("javascript:" + function + "(")) {
                    return script;
                }
            }
        }
        return null;
    }

    private static boolean stateSays(String part) {
        String script = lastScript("onBleConnectStateChange");
        return script != null && script.contains(part);
    }

    private void searchAndConnect() throws InterruptedException {
        bridge.Ex_SearchBLE();
        assertTrue(await(() -> stateSays("\\\"state\\\":\\\"1\\\"")));
    }

    @Test
    public void searchListsTheBox() throws Exception {
        bridge.Ex_SearchBLE();
        assertTrue(await(() -> lastScript("changeBleList") != null));
        assertTrue(lastScript("changeBleList").contains(box.getName()));
    }

    @Test
    public void boxOfAnotherFlavourIsFilteredOut() throws Exception {
        otherBox.powerOn();
        bridge.Ex_SearchBLE();
        assertTrue(await(() -> lastScript("changeBleList") != null));
        assertTrue(lastScript("changeBleList").contains(box.getName()));
        assertFalse(lastScript("changeBleList").contains(otherBox.getName()));
    }

    @Test
    public void connectReachesH5WithTheSerial() throws Exception {
        searchAndConnect();
        String serial = box.getName().replace("_BLE", "");
        assertTrue(lastScript("onBleConnectStateChange").contains(serial));
        assertEquals(serial, main.getSerialNum());
        assertTrue(bridge.Ex_getSerialNum().contains(serial));
        assertTrue(bridge.Ex_getBleState().contains("\"state\":\"1\""));
    }

    @Test
    public void writeIsAnsweredThroughNotify() throws Exception {
        searchAndConnect();
        CDBInfo step = new CDBInfo();
        step.setMode("canStandard");
        Param param = new Param();
        param.setReq("22F190");
        param.setRes("62F190");
        step.setParam(param);
        AtomicReference<Object> result = new AtomicReference<>();
        main.sendToVci(step, "", new ICallback() {
            @Override
            public void onSuccess(Object t) {
                result.set(t);
            }

            @Override
            public void onFailed(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        assertTrue(await(() -> result.get() != null));
        assertTrue(String.valueOf(result.get()), result.get() instanceof PackageInfo);
        assertEquals("62F190", ((PackageInfo) result.get()).getRes().toUpperCase());
    }

    @Test
    public void disconnectIsReported() throws Exception {
        searchAndConnect();
        box.powerOff();
        assertTrue(await(() -> stateSays("\\\"state\\\":\\\"0\\\"")));
        assertTrue(bridge.Ex_getBleState().contains("\"state\":\"0\""));
    }

    @Test
    public void bluetoothOffIsReported() throws Exception {
        searchAndConnect();
        VciBox.phoneBluetooth(false);
        assertTrue(await(() -> stateSays("\\\"enable\\\":\\\"0\\\"")));
        assertEquals("0", bridge.Ex_GetBleEnable());
        assertTrue(bridge.Ex_getBleState().contains("\"state\":\"0\""));
    }
}
