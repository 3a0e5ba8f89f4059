/*
 * Stand-in for the VCI box (the vehicle interface the app reaches over Bluetooth LE), on
 * Robolectric's Bluetooth shadows: only what the app's BLE chain (BleOptController,
 * BluetoothComService) uses. Also switches the phone's Bluetooth off and on.
 */
package host.vci;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.solrito.common.utils.Service;
import com.solrito.common.utils.constant.BuildType;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A box that, while powered on, advertises "&lt;prefix&gt;_BLE&lt;serial&gt;" with its service UUID to the
 * phone's LE scans (it stops advertising while connected, as such boxes do), accepts a GATT
 * connection with one service holding one write-without-response + notify characteristic, and
 * answers each request frame written to it (START A5 A5, a high-first length n, n content bytes,
 * 0x55) with a reply frame computed from that request, sent back as notifications of at most 20
 * bytes. The app reads the box's serial as its name without "_BLE": BleOptController.checkScanDev
 * takes characters 6-7 of that as the product code of the flavour, and it is 12 or 14 long.
 * <p>
 * Replies: a standard single frame (n = 9: mode byte, payload length, 7 payload bytes, as
 * BlePackageManager.getSingleBytes builds it) is answered with a positive response, the payload's
 * service byte + 0x40 and the rest echoed. Any other frame (VCI frames without mode byte, CAN-id
 * and multi-frame requests) is acknowledged by echoing its content. Frames built from the hidden
 * (empty) BleControllerCmd constants carry no content, so they get an empty echo; the frames carry
 * no checksum of their own (the canOriginal checksum is part of the payload and is echoed as it is).
 * <p>
 * Behind the box sits the demo ECU of the stand-in server's task 00010001 ({@link #ecuReply}): it answers the
 * standard requests of that task's scripts (sessions, DIDs, fault codes) with computed replies, longer ones as
 * multi-frame replies (14-byte frames: first 0x1L LL + 6 bytes, then sequence 0x21.. + 7 bytes, as
 * BlePackageManager.parseMultiplePkg reads them), refuses what it does not support with a 7F negative response
 * and stays silent on a request that suppresses its positive response (3E 80).
 */
public class VciBox {

    /** The box's GATT service (advertised) and its write + notify characteristic. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL = 100;
    private static final int NOTIFY_SIZE = 20;

    /** Boxes powered on, so that switching the phone's Bluetooth off drops their links. */
    private static final List<VciBox> POWERED = new ArrayList<>();

    private final String name;
    private final String address;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Replies go out on their own thread, as the phone's stack delivers notifications off the main thread. */
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "vci-box-radio");
        thread.setDaemon(true);
        return thread;
    });
    private final List<BluetoothGatt> links = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean powered;

    /**
     * @param prefix  the name part before "_BLE"
     * @param serial  the name part after it
     * @param address the box's Bluetooth address, e.g. "00:11:22:33:44:55"
     */
    public VciBox(String prefix, String serial, String address) {
        this.name = prefix + "_BLE" + serial;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** The product code BleOptController.checkScanDev expects in the serial for the app's flavour. */
    public static String flavourCode() {
        BuildType type = Service.getBuildType();
        switch (type) {
            case vehiclespirit:
                return "0E";
            case xingkaspirit:
                return "91";
            case kaxiuspirit:
                return "86";
            case kxspirit:
                return "67";
            case xtruckspirit:
            case x003spirit:
                return "0Q";
            case x003Plusspirit:
                return "0R";
            case x005spirit:
                return "0S";
            case x005Plusspirit:
                return "0T";
            default:
                return "79";
        }
    }

    /** A product code of another flavour, which the app's flavour does not accept. */
    public static String otherFlavourCode() {
        return "79".equals(flavourCode()) ? "91" : "79";
    }

    /**
     * For the start: the phone's Bluetooth on, and two boxes powered on, "VCI_BLE240&lt;code&gt;0001" of
     * the app's flavour and "VCI_BLE240&lt;code&gt;0002" of another flavour.
     */
    public static void startForSession() {
        phoneBluetooth(true);
        new VciBox("VCI", "240" + flavourCode() + "0001", "C0:DE:00:00:00:01").powerOn();
        new VciBox("VCI", "240" + otherFlavourCode() + "0002", "C0:DE:00:00:00:02").powerOn();
    }

    /** Switches the box on: it advertises until connected and accepts connections. */
    public void powerOn() {
        if (powered) {
            return;
        }
        powered = true;
        POWERED.add(this);
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        mainHandler.post(advertising);
    }

    /** Switches the box off: it stops advertising and its links drop. */
    public void powerOff() {
        powered = false;
        POWERED.remove(this);
        mainHandler.removeCallbacks(advertising);
        dropLinks();
    }

    /** The phone's Bluetooth: switching it sends ACTION_STATE_CHANGED; off drops every box's link. */
    public static void phoneBluetooth(boolean on) {
        BluetoothAdapter adapter = adapter();
        int previous = adapter.getState();
        shadowOf(adapter).setEnabled(on);
        if (!on) {
            for (VciBox box : new ArrayList<>(POWERED)) {
                box.dropLinks();
            }
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Each interval, while on and not connected, the advertisement reaches the phone's matching LE scans. */
    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!powered) {
                return;
            }
            BluetoothAdapter adapter = adapter();
            if (adapter.isEnabled() && links.isEmpty()) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    ScanResult result = scanResult(adapter.getRemoteDevice(address));
                    ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
                    for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowScanner.getActiveScans())) {
                        if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                        }
                    }
                }
            }
            mainHandler.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    /** A scan without filters takes every advertisement; otherwise one filter must match. */
    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** The advertisement: flags, the complete local name and the 16-bit service UUID (little endian). */
    private ScanResult scanResult(BluetoothDevice device) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        int shortUuid = (int) ((SERVICE_UUID.getMostSignificantBits() >>> 32) & 0xFFFF);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        record.write(3);
        record.write(0x03);
        record.write(shortUuid & 0xFF);
        record.write(shortUuid >> 8);
        return new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -50,
                SystemClock.elapsedRealtimeNanos());
    }

    /**
     * The phone opens a GATT link: the box offers its service, lets the characteristic notify, takes
     * the phone's callback over (to see the writes) and completes the connection a moment later.
     */
    private void onNewGattConnection(BluetoothGatt gatt) {
        if (!powered || !adapter().isEnabled()) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(characteristic);
        shadowGatt.setGattCallback(new Link(shadowGatt.getGattCallback()));
        synchronized (received) {
            received.reset();
        }
        mainHandler.post(() -> {
            if (powered && adapter().isEnabled()) {
                links.add(gatt);
                shadowGatt.notifyConnection(address);
            }
        });
    }

    private void dropLinks() {
        for (BluetoothGatt gatt : new ArrayList<>(links)) {
            links.remove(gatt);
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** The phone's side of one link, seen by the box: every written packet goes to the box too. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                links.remove(gatt);
            }
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            phone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            phone.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] packet = characteristic.getValue();
            phone.onCharacteristicWrite(gatt, characteristic, status);
            receive(gatt, characteristic, packet);
        }

        @SuppressWarnings("deprecation")
        void notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] chunk) {
            characteristic.setValue(chunk);
            phone.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /** Collects written packets; each complete frame is answered. */
    private void receive(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] packet) {
        List<byte[]> frames = new ArrayList<>();
        synchronized (received) {
            if (packet != null) {
                received.write(packet, 0, packet.length);
            }
            byte[] buffer = received.toByteArray();
            int pos = 0;
            while (buffer.length - pos >= 5) {
                if ((buffer[pos] & 0xFF) != 0xA5 || (buffer[pos + 1] & 0xFF) != 0xA5) {
                    pos++;
                    continue;
                }
                int len = ((buffer[pos + 2] & 0xFF) << 8) | (buffer[pos + 3] & 0xFF);
                if (buffer.length - pos < len + 5) {
                    break;
                }
                if (buffer[pos + 4 + len] != 0x55) {
                    pos++;
                    continue;
                }
                frames.add(Arrays.copyOfRange(buffer, pos + 4, pos + 4 + len));
                pos += len + 5;
            }
            received.reset();
            received.write(buffer, pos, buffer.length - pos);
        }
        Link link = (Link) shadowOf(gatt).getGattCallback();
        for (byte[] content : frames) {
            byte[] ecu = ecuReply(content);
            if (ecu != null && ecu.length == 0) {
                continue;
            }
            byte[] reply = ecu != null ? ecu : frame(answer(content));
            radio.execute(() -> {
                // a moment of air time, so the reply comes after the write call has returned
                sleep(5);
                for (int i = 0; i < reply.length; i += NOTIFY_SIZE) {
                    if (!links.contains(gatt)) {
                        return;
                    }
                    link.notify(gatt, characteristic, Arrays.copyOfRange(reply, i, Math.min(reply.length, i + NOTIFY_SIZE)));
                }
            });
        }
    }

    /** The reply content computed from a request's content. */
    static byte[] answer(byte[] content) {
        byte[] reply = content.clone();
        // standard single frame: mode, payload length, payload; a positive response to its service
        if (content.length == 9) {
            int payloadLength = content[1] & 0xFF;
            if (payloadLength > 0 && payloadLength <= 7) {
                reply[2] = (byte) (content[2] + 0x40);
            }
        }
        return reply;
    }

    /** The demo ECU's data identifiers (0x22): ECU serial number (ASCII), engine speed, coolant temperature. */
    private static final String[][] DIDS = {
            {"F18C", "44454D4F2D45435530303031"},
            {"F40C", "1AF8"},
            {"F405", "7D"},
    };

    /**
     * The demo ECU's reply to a standard single frame (mode 0x30, payload length 1..7), framed; null when it is
     * left to {@link #answer}, empty when the ECU stays silent. Sessions 01-03 (others 7F 10 12), the DIDs above
     * (others get the plain echo), KWP fault codes by status (18: P0101 current, P0300 history) and 3E 80 (no reply).
     */
    static byte[] ecuReply(byte[] content) {
        int length = content.length == 9 && content[0] == 0x30 ? content[1] & 0xFF : 0;
        if (length < 1 || length > 7) {
            return null;
        }
        byte[] request = Arrays.copyOfRange(content, 2, 2 + length);
        int service = request[0] & 0xFF;
        String response;
        if (service == 0x10 && length == 2) {
            int session = request[1] & 0xFF;
            response = session >= 1 && session <= 3 ? String.format("50%02X", session) : "7F1012";
        } else if (service == 0x22 && length == 3 && did(hex(request).substring(2)) != null) {
            response = "62" + hex(request).substring(2) + did(hex(request).substring(2));
        } else if (service == 0x18) {
            // count, then per code its two bytes and its status (bit 0: current, bit 3: confirmed)
            response = "5802" + "010109" + "030008";
        } else if (service == 0x3E && length == 2 && (request[1] & 0x80) != 0) {
            return new byte[0];
        } else {
            return null;
        }
        return standardFrames(unhex(response));
    }

    private static String did(String did) {
        for (String[] entry : DIDS) {
            if (entry[0].equals(did)) {
                return entry[1];
            }
        }
        return null;
    }

    /** A standard reply: one frame for up to 7 bytes, else a first frame and consecutive frames. */
    private static byte[] standardFrames(byte[] response) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (response.length <= 7) {
            byte[] content = new byte[9];
            content[0] = 0x30;
            content[1] = (byte) response.length;
            System.arraycopy(response, 0, content, 2, response.length);
            out.write(frame(content), 0, 14);
            return out.toByteArray();
        }
        int pos = 0;
        for (int i = 0; pos < response.length; i++) {
            byte[] content = new byte[9];
            content[0] = 0x30;
            int start;
            if (i == 0) {
                content[1] = (byte) (0x10 | (response.length >> 8));
                content[2] = (byte) response.length;
                start = 3;
            } else {
                content[1] = (byte) (0x20 | (i & 0x0F));
                start = 2;
            }
            int count = Math.min(9 - start, response.length - pos);
            System.arraycopy(response, pos, content, start, count);
            pos += count;
            out.write(frame(content), 0, 14);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    private static byte[] unhex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] frame(byte[] content) {
        byte[] frame = new byte[content.length + 5];
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) 0xA5;
        frame[2] = (byte) (content.length >> 8);
        frame[3] = (byte) content.length;
        System.arraycopy(content, 0, frame, 4, content.length);
        frame[frame.length - 1] = 0x55;
        return frame;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
