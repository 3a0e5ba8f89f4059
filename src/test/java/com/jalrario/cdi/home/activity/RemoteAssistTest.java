/*
 * Drives the app's remote-assistance flow against a local DiagnosisServer, with Peer acting as a
 * second TCP client of the same server. setUp resets preferences, recorded scripts and BLE
 * singletons, then starts the server and MainActivity, opens the peer and waits for the first
 * showTips call, so each test starts from a connected app. One test has the app make the key and
 * relay its box's frames to the peer; the other has the app check the peer's key and send its own
 * diagnosis steps through the peer. globalData reads remoteState and remoteType after each step,
 * and tearDown closes the activity, box, peer socket and server.
 */
package com.jalrario.cdi.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.home.bean.PackageInfo;
import com.jalrario.cdi.home.ble.BlePackageManager;
import com.jalrario.cdi.js.JsEventHandler;
import com.solrito.blesdk.util.ByteUtil;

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
import java.net.Socket;
import java.nio.charset.Charset;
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

    /**
     * The peer encodes its requests and decodes its replies with this charset, so both directions
     * agree on the same bytes.
     */
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * The box a test may power on; tearDown powers it off whether or not the test used it.
     */
    private final VciBox box = TestSupport.flavourBox();
    private DiagnosisServer server;
    private ActivityController<MainActivity> controller;
    private JsEventHandler bridge;
    private Peer peer;

    /** The other side's app: a plain TCP client sending the same commands, reading each "$"-ended reply. */
    private static final class Peer {
        final Socket socket;
        /**
         * Filled by the reader thread and drained by next(); a LinkedBlockingQueue lets the two
         * threads share it without extra locking.
         */
        final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

        Peer(int port) throws Exception {
            // Connects to the port the app's server listens on, so the server can pair this
            // connection with the app's.
            socket = new Socket("127.0.0.1", port);
            // Splits the incoming byte stream on '$' and queues each completed message without its
            // terminator; bytes after the last '$' stay in pending and are dropped when the stream
            // ends.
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
            // As a daemon, a reader still blocked on read cannot keep the JVM alive after the
            // tests finish.
            reader.setDaemon(true);
            reader.start();
        }

        void send(String request) throws Exception {
            // Appends the '$' terminator that the reader splits on: send("@01`09`12`") writes the
            // GBK bytes of "@01`09`12`$".
            socket.getOutputStream().write((request + "$").getBytes(GBK));
        }

        /** The next message, letting the app run meanwhile. */
        String next() throws Exception {
            // The one-element array lets the lambda store what it polled; poll does not block, so
            // await keeps advancing the app between attempts instead of stalling the test thread.
            String[] reply = new String[1];
            assertTrue("no reply", await(() -> (reply[0] = replies.poll()) != null));
            return reply[0];
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPreferences();
        TestSupport.clearScripts();
        TestSupport.resetBleSingletons();
        server = DiagnosisServer.startForSession();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = TestSupport.bridge(controller.get());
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
        return TestSupport.await(condition, 600, 50, 10);
    }

    private static JSONObject answer(String function) throws Exception {
        // Accepts any argument, so the first recorded call of that function is returned.
        return answer(function, json -> true);
    }

    /** Waits for the app's call of the H5 function name with a JSON argument that is wanted, and returns it. */
    private static JSONObject answer(String function, Predicate<JSONObject> wanted) throws Exception {
        JSONObject[] found = new JSONObject[1];
        // takeAnswer returns null until a matching call has been recorded; the lambda stores a hit
        // in found so the value await waited for can be returned.
        assertTrue("no call of " + function, await(() -> (found[0] = TestSupport.takeAnswer(function, wanted)) != null));
        return found[0];
    }

    private String globalData() {
        // getIntValue yields 0 for a missing key, so an absent field reads as 0; remoteState 1
        // with remoteType 2 gives "1/2", the key maker's state checked below.
        JSONObject data = JSON.parseObject(bridge.Ex_GetGlobalData());
        return data.getIntValue("remoteState") + "/" + data.getIntValue("remoteType");
    }

    /** The app makes the key and holds the box: the peer's frames reach the box and its replies come back. */
    @Test
    public void keyMakerRelaysItsBoxToThePeer() throws Exception {
        // The box is connected first (state "1") because the relay step later forwards the peer's
        // frames to it.
        VciBox.phoneBluetooth(true);
        box.powerOn();
        bridge.Ex_SearchBLE();
        answer("onBleConnectStateChange", state -> "1".equals(state.getString("state")));

        bridge.Ex_AcceptRemote("onAccept");
        JSONObject created = answer("onAccept");
        assertEquals(1, created.getIntValue("code"));
        // The key comes back as the callback's data field, and code 1 marks success.
        String key = created.getString("data");
        assertEquals("1/2", globalData());

        // Picks a key that cannot equal the real one, so this first attempt has to be refused with
        // NOK.
        String wrong = "000000".equals(key) ? "111111" : "000000";
        peer.send("@01`09`11`" + wrong);
        assertEquals("@01`09`11`NOK|01091111", peer.next());
        peer.send("@01`09`11`" + key);
        assertEquals("@01`09`11`OK|01091100", peer.next());
        answer("changeAcceptRemoteState", event -> "对方已连接".equals(event.getString("msg")));
        assertEquals("1/2", globalData());

        // Builds the exact bytes the app would write for the read-VIN step and hex-encodes them,
        // so the peer sends the frame the box expects.
        String request = ByteUtil.bytesToHex(BlePackageManager.getSingleInstance().getPkgDataByValue(TestSupport.readVinStep(), "", ""));
        peer.send("@01`09`41`" + request);
        String relayed = peer.next();
        // The relayed answer carries the box's frame after the OK header; the asserted hex has to
        // appear in it.
        assertTrue(relayed, relayed.startsWith("@01`09`41`OK|01094100|A5A5"));
        assertTrue(relayed, relayed.toUpperCase().contains("62F190"));

        // The peer leaves (command 12), the app is told through changeAcceptRemoteState, then the
        // peer rejoins with the key; that reply is read but not checked.
        peer.send("@01`09`12`");
        assertEquals("@01`09`12`OK|01091200", peer.next());
        answer("changeAcceptRemoteState", event -> "对方已断开".equals(event.getString("msg")));
        peer.send("@01`09`11`" + key);
        peer.next();

        // Closing from the key maker's side sends the peer a NOK for command 41 and resets the
        // global data to 0/0.
        bridge.Ex_CloseRemote("", "onClose");
        assertEquals(1, answer("onClose").getIntValue("code"));
        assertEquals("@01`09`41`NOK|01094114", peer.next());
        assertEquals("0/0", globalData());
    }

    /** The app checks the peer's key: its diagnosis steps go to the peer's box and back. */
    @Test
    public void keyCheckerSendsItsStepsThroughThePeer() throws Exception {
        // A key the server never issued is refused with code 0 and leaves the state at 0/0.
        bridge.Ex_Remote("123", "onRemote");
        assertEquals(0, answer("onRemote").getIntValue("code"));
        assertEquals("0/0", globalData());

        // Command 01 asks the server for a new key; the text after the OK header is that key.
        peer.send("@01`09`01`");
        String key = peer.next().replace("@01`09`01`OK|01090100|", "");
        bridge.Ex_Remote(key, "onRemote");
        assertEquals(1, answer("onRemote").getIntValue("code"));
        // Once the app is paired the peer gets a 71 notice ending in 00, and state 1/1 marks the
        // app as the key checker.
        assertEquals("@01`09`71`OK|01097100", peer.next());
        assertEquals("1/1", globalData());

        // Filled by the callback from keepResult and polled by await until the reply is parsed.
        AtomicReference<Object> result = new AtomicReference<>();
        controller.get().sendToVci(TestSupport.readVinStep(), "", TestSupport.keepResult(result));
        // The frame the app sent through the server, with the command's OK header stripped.
        byte[] frame = ByteUtil.hexStringToBytes(peer.next().replace("@01`09`41`OK|01094100|", ""));
        // the peer's box answers: a positive response to the service byte
        frame[6] += 0x40;
        peer.send("@01`09`41`" + ByteUtil.bytesToHex(frame));
        assertTrue(await(() -> result.get() != null));
        assertTrue(String.valueOf(result.get()), result.get() instanceof PackageInfo);
        assertEquals("62F190", ((PackageInfo) result.get()).getRes().toUpperCase());

        bridge.Ex_CloseRemote("", "onClose");
        assertEquals(1, answer("onClose").getIntValue("code"));
        // On close the peer gets the same 71 notice ending in 01 instead of the 00 it got on
        // joining.
        assertEquals("@01`09`71`OK|01097101", peer.next());
        assertEquals("0/0", globalData());

        // checked again, then the key's maker drops it: the app's session ends too
        bridge.Ex_Remote(key, "onRemote");
        answer("onRemote");
        peer.next();
        assertEquals("1/1", globalData());
        // Clears recorded scripts so the answer() below cannot match an earlier
        // changeAcceptRemoteState call.
        TestSupport.clearScripts();
        // Command 02 drops the key from the maker's side; the app must then report remoteState 0
        // on its own.
        peer.send("@01`09`02`");
        assertEquals("@01`09`02`OK|01090200", peer.next());
        answer("changeAcceptRemoteState", event -> event.getIntValue("remoteState") == 0);
        assertEquals("0/0", globalData());
    }
}
