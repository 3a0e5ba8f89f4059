/*
 * Exercises the Bluetooth path from H5's Ex_SearchBLE to a VciBox: search, filtering by flavour,
 * connecting, a request answered through notify, and loss of the box or of phone Bluetooth.
 * Results are read from the recorded changeBleList and onBleConnectStateChange calls and from the
 * bridge's getters. Each test starts with cleared preferences and scripts, reset BLE singletons,
 * phone Bluetooth on, and the own-flavour box powered. The other-flavour box is off unless a test
 * powers it on. Waits go through await, which advances the main looper's clock by 100 ms per step,
 * so the app's timers run ahead of real time.
 */
package com.jalrario.cdi.home.activity;

import static com.jalrario.cdi.TestSupport.await;
import static com.jalrario.cdi.TestSupport.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.home.ble.BleOptController;
import com.jalrario.cdi.home.bean.PackageInfo;
import com.jalrario.cdi.js.JsEventHandler;
import com.solrito.blesdk.bean.ScanDeviceData;
import com.solrito.blesdk.protocal.ScanManufactureData;
import com.solrito.blesdk.util.ByteUtil;
import com.solrito.common.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import host.RecordingWebViewShadow;
import host.vci.VciBox;

/** Ex_SearchBLE: search, connect, send and receive over the stand-in VCI box, and the state H5 is told. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class BleSearchTest {

    private final VciBox box = TestSupport.flavourBox();
    /**
     * Built like flavourBox but with the other flavour's code and a different serial and MAC, so
     * the two boxes can be told apart in the scan list.
     */
    private final VciBox otherBox = new VciBox("VCI", "240" + VciBox.otherFlavourCode() + "0002", "C0:DE:00:00:00:02");
    private MainActivity main;
    private JsEventHandler bridge;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPreferences();
        TestSupport.clearScripts();
        // Reset before the activity is built, so the controllers it reaches are created anew
        // instead of keeping the previous test's adapter.
        TestSupport.resetBleSingletons();
        VciBox.phoneBluetooth(true);
        box.powerOn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = TestSupport.bridge(main);
    }

    @After
    public void tearDown() {
        box.powerOff();
        otherBox.powerOff();
    }

    /**
     * Looks only at the newest onBleConnectStateChange call, so a state reported earlier stops
     * counting once a newer one arrives; false when there has been no call yet.
     */
    private static boolean stateSays(String part) {
        String script = lastScript("onBleConnectStateChange");
        return script != null && script.contains(part);
    }

    private void searchAndConnect() throws InterruptedException {
        bridge.Ex_SearchBLE();
        // The quotes are escaped because the state JSON is embedded in the script as a quoted
        // string, so this matches \"state\":\"1\".
        assertTrue(await(() -> stateSays("\\\"state\\\":\\\"1\\\"")));
    }

    @Test
    public void searchListsTheBox() throws Exception {
        bridge.Ex_SearchBLE();
        assertTrue(await(() -> lastScript("changeBleList") != null));
        // changeBleList can be called more than once; only the newest list is checked.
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
        // The serial is the advertised name with its _BLE suffix removed.
        String serial = box.getName().replace("_BLE", "");
        assertTrue(lastScript("onBleConnectStateChange").contains(serial));
        assertEquals(serial, main.getSerialNum());
        assertTrue(bridge.Ex_getSerialNum().contains(serial));
        // Ex_getBleState returns plain JSON, so here the quotes are not escaped as they are in the
        // scripts.
        assertTrue(bridge.Ex_getBleState().contains("\"state\":\"1\""));
    }

    @Test
    public void writeIsAnsweredThroughNotify() throws Exception {
        searchAndConnect();
        AtomicReference<Object> result = new AtomicReference<>();
        main.sendToVci(TestSupport.readVinStep(), "", TestSupport.keepResult(result));
        assertTrue(await(() -> result.get() != null));
        // The failure message prints the result, so a "code msg" string from onFailed is shown
        // when the request failed.
        assertTrue(String.valueOf(result.get()), result.get() instanceof PackageInfo);
        // Upper-cased so that the check does not depend on the case of the hex the reply uses.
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
        // The enable field reports phone Bluetooth, separate from the connection state that is
        // checked below.
        assertTrue(await(() -> stateSays("\\\"enable\\\":\\\"0\\\"")));
        assertEquals("0", bridge.Ex_GetBleEnable());
        assertTrue(bridge.Ex_getBleState().contains("\"state\":\"0\""));
    }

    @Test
    public void searchByTheSavedSerialPassesOverDevicesWithoutAName() throws Exception {
        String serial = box.getName().replace("_BLE", "");
        SPUtils.getInstance().put("serialNum", serial);
        bridge.Ex_SearchBLE();
        // Runs the pending work once so the search has started before the direct calls below.
        shadowOf(Looper.getMainLooper()).idle();
        ScanDeviceData unnamed = new ScanDeviceData();
        unnamed.setDeviceId("C0:DE:00:00:00:09");
        // A device with no name, and then one named only "_BLE", must both be refused while
        // searching by the saved serial; the real box still connects afterwards.
        assertFalse(BleOptController.getSingleInstance().toStartConnectDev(unnamed));
        unnamed.setName("_BLE");
        assertFalse(BleOptController.getSingleInstance().toStartConnectDev(unnamed));
        assertTrue(await(() -> stateSays("\\\"state\\\":\\\"1\\\"")));
        assertTrue(lastScript("onBleConnectStateChange").contains(serial));
    }

    @Test
    public void searchingAgainSearchesItsWholeTime() throws Exception {
        box.powerOff();
        bridge.Ex_SearchBLE();
        // 50 steps of 100 ms put the app 5 s into the first search before the second starts. The
        // next 35 steps reach 8.5 s, and the box is powered on only then, so the connection can
        // only come from the second search.
        TestSupport.await(() -> false, 50, 100, 5);
        bridge.Ex_SearchBLE();
        // past the end of the first search (8 s), within the second (to 13 s)
        TestSupport.await(() -> false, 35, 100, 5);
        box.powerOn();
        // The default await allows 300 steps of 100 ms, which is 30 s of app time.
        assertTrue(await(TestSupport::connectReported));
    }

    @Test
    public void boxDataParsers() {
        // mac (12), category (2) and three bytes: too short for a version
        assertEquals("", ScanManufactureData.fromBytes(new byte[17]).getVersion());
        // Reads eight bytes from offset 0, high byte first: the last two, 0x80 and 0x01, give
        // 0x8001. This also shows that 0x80 is not sign-extended.
        assertEquals(0x8001L, ByteUtil.bytes8ToLongHighAhead(new byte[]{0, 0, 0, 0, 0, 0, (byte) 0x80, 0x01}, 0));
    }
}
