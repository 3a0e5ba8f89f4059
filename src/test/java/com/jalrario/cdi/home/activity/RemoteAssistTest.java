package com.jalrario.cdi.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrario.cdi.R;
import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.home.bean.PackageInfo;
import com.jalrario.cdi.home.ble.BleOptController;
import com.jalrario.cdi.home.ble.BlePackageManager;
import com.jalrario.cdi.js.JsEventHandler;
import com.solrito.blesdk.ComDeviceSdk;
import com.solrito.blesdk.util.ByteUtil;
import com.solrito.common.net.ICallback;
import com.solrito.common.utils.bean.CDBInfo;
import com.solrito.common.utils.bean.Param;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import host.RecordingWebViewShadow;
import host.server.DiagnosisServer;
import host.vci.VciBox;

/** Remote assistance: the app and a second client (the other side's app) paired by key through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class RemoteAssistTest {

    private static final Charset GBK = Charset.forName("GBK");
    private final VciBox box = new VciBox("VCI", "240" + VciBox.flavourCode() + "0001", "C0:DE:00:00:00:01");
    private DiagnosisServer server;
    private ActivityController<MainActivity> controller;
    private JsEventHandler bridge;
    private Peer peer;

    /** The other side's app: a plain TCP client sending the same commands, reading each "$"-ended reply. */
    private static final class Peer {
        final Socket socket;
        final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

        Peer(int port) throws Exception {
            socket = new Socket("127.0.0.1", port);
            Thread reader = new Thread(() -> {
                try (InputStream in = socket.getInputStream()) {
                    ByteArrayOutputStream pending = new ByteArrayOutputStream();
                    int b;
                    while ((b = in.read()) != -1) {
                        if (b == '$') {
                            replies.add(new String(pending.toByteArray(), GBK));
                            pending.reset();
                        } else {
                            pending.write(b);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        void send(String request) throws Exception {
            socket.getOutputStream().write((request + "$").getBytes(GBK));
        }

        /** The next message, letting the app run meanwhile. */
        String next() throws Exception {
            String[] reply = new String[1];
            assertTrue("no reply", await(() -> (reply[0] = replies.poll()) != null));
            return reply[0];
        }
    }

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
        server = DiagnosisServer.startForSession();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = controller.get().findViewById(R.id.webView);
        bridge = (JsEventHandler) shadowOf(webView).getJavascriptInterface("external");
        peer = new Peer(server.getPort());
        // connected: the new device's statement asks H5 for the register page
        answer("showTips");
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        box.powerOff();
        peer.socket.close();
        server.stop();
    }

    /** Lets the app's time pass (50 ms a step, 30 s at most) until the condition holds. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject answer(String function) throws Exception {
        return answer(function, json -> true);
    }

    /** Waits for the app's call of the H5 function name with a JSON argument that is wanted, and returns it. */
    private static JSONObject answer(String function, Predicate<JSONObject> wanted) throws Exception {
        String prefix = "javascript:" + function + "(\"";
        JSONObject[] found = new JSONObject[1];
        boolean ok = await(() -> {
            synchronized (RecordingWebViewShadow.SCRIPTS) {
                for (String script : RecordingWebViewShadow.SCRIPTS) {
                    if (script.startsWith(prefix)) {
                        String arg = script.substring(prefix.length(), script.length() - 2);
                        JSONObject json = JSON.parseObject(arg.replace("\\\"", "\""));
                        if (wanted.test(json)) {
                            found[0] = json;
                            RecordingWebViewShadow.SCRIPTS.remove(script);
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        assertTrue("no call of " + function, ok);
        return found[0];
    }

    private String globalData() {
        JSONObject data = JSON.parseObject(bridge.Ex_GetGlobalData());
        return data.getIntValue("remoteState") + "/" + data.getIntValue("remoteType");
    }

    private static CDBInfo readVinStep() {
        CDBInfo step = new CDBInfo();
        step.setMode("canStandard");
        Param param = new Param();
        param.setReq("22F190");
        param.setRes("62F190");
        step.setParam(param);
        return step;
    }

    /** The app makes the key and holds the box: the peer's frames reach the box and its replies come back. */
    @Test
    public void keyMakerRelaysItsBoxToThePeer() throws Exception {
        VciBox.phoneBluetooth(true);
        box.powerOn();
        bridge.Ex_SearchBLE();
        answer("onBleConnectStateChange", state -> "1".equals(state.getString("state")));

        bridge.Ex_AcceptRemote("onAccept");
        JSONObject created = answer("onAccept");
        assertEquals(1, created.getIntValue("code"));
        String key = created.getString("data");
        assertEquals("1/2", globalData());

        String wrong = "000000".equals(key) ? "111111" : "000000";
        peer.send("@01`09`11`" + wrong);
        assertEquals("@01`09`11`NOK|01091111", peer.next());
        peer.send("@01`09`11`" + key);
        assertEquals("@01`09`11`OK|01091100", peer.next());
        answer("changeAcceptRemoteState", event -> "对方已连接".equals(event.getString("msg")));
        assertEquals("1/2", globalData());

        String request = ByteUtil.bytesToHex(BlePackageManager.getSingleInstance().getPkgDataByValue(readVinStep(), "", ""));
        peer.send("@01`09`41`" + request);
        String relayed = peer.next();
        assertTrue(relayed, relayed.startsWith("@01`09`41`OK|01094100|A5A5"));
        assertTrue(relayed, relayed.toUpperCase().contains("62F190"));

        peer.send("@01`09`12`");
        assertEquals("@01`09`12`OK|01091200", peer.next());
        answer("changeAcceptRemoteState", event -> "对方已断开".equals(event.getString("msg")));
        peer.send("@01`09`11`" + key);
        peer.next();

        bridge.Ex_CloseRemote("", "onClose");
        assertEquals(1, answer("onClose").getIntValue("code"));
        assertEquals("@01`09`41`NOK|01094114", peer.next());
        assertEquals("0/0", globalData());
    }

    /** The app checks the peer's key: its diagnosis steps go to the peer's box and back. */
    @Test
    public void keyCheckerSendsItsStepsThroughThePeer() throws Exception {
        bridge.Ex_Remote("123", "onRemote");
        assertEquals(0, answer("onRemote").getIntValue("code"));
        assertEquals("0/0", globalData());

        peer.send("@01`09`01`");
        String key = peer.next().replace("@01`09`01`OK|01090100|", "");
        bridge.Ex_Remote(key, "onRemote");
        assertEquals(1, answer("onRemote").getIntValue("code"));
        assertEquals("@01`09`71`OK|01097100", peer.next());
        assertEquals("1/1", globalData());

        AtomicReference<Object> result = new AtomicReference<>();
        controller.get().sendToVci(readVinStep(), "", new ICallback() {
            @Override
            public void onSuccess(Object t) {
                result.set(t);
            }

            @Override
            public void onFailed(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        byte[] frame = ByteUtil.hexStringToBytes(peer.next().replace("@01`09`41`OK|01094100|", ""));
        // the peer's box answers: a positive response to the service byte
        frame[6] += 0x40;
        peer.send("@01`09`41`" + ByteUtil.bytesToHex(frame));
        assertTrue(await(() -> result.get() != null));
        assertTrue(String.valueOf(result.get()), result.get() instanceof PackageInfo);
        assertEquals("62F190", ((PackageInfo) result.get()).getRes().toUpperCase());

        bridge.Ex_CloseRemote("", "onClose");
        assertEquals(1, answer("onClose").getIntValue("code"));
        assertEquals("@01`09`71`OK|01097101", peer.next());
        assertEquals("0/0", globalData());

        // checked again, then the key's maker drops it: the app's session ends too
        bridge.Ex_Remote(key, "onRemote");
        answer("onRemote");
        peer.next();
        assertEquals("1/1", globalData());
        synchronized (RecordingWebViewShadow.SCRIPTS) {
            RecordingWebViewShadow.SCRIPTS.clear();
        }
        peer.send("@01`09`02`");
        assertEquals("@01`09`02`OK|01090200", peer.next());
        answer("changeAcceptRemoteState", event -> event.getIntValue("remoteState") == 0);
        assertEquals("0/0", globalData());
    }
}
