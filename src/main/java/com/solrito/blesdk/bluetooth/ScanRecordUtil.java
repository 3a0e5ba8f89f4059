package com.solrito.blesdk.bluetooth;

import android.os.ParcelUuid;

import com.solrito.blesdk.util.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 解析广播数据. The advertising data is a run of AD structures (Bluetooth Core spec, Vol 3, Part
 * C, 11): a length byte counting the type byte and the data, the AD type, then the data. A length
 * of 0 ends the significant part. Multi-byte values are little endian.
 */
public class ScanRecordUtil {
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0x04;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0x05;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;
    private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final int DATA_TYPE_SERVICE_DATA_16_BIT = 0x16;
    private static final int DATA_TYPE_SERVICE_DATA_32_BIT = 0x20;
    private static final int DATA_TYPE_SERVICE_DATA_128_BIT = 0x21;
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    /**
     * 16 and 32 bit UUIDs are short forms of 0000xxxx-0000-1000-8000-00805F9B34FB.
     */
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB_LOW = 0x0000000000001000L;

    private String deviceName;
    private byte[] manufacturerData;
    private List<ParcelUuid> serviceUuids;
    private Map<String, String> serviceData;

    private ScanRecordUtil() {
    }

    /**
     * Parses raw advertising data. Null input gives null. Parsing stops at a zero length or at a
     * structure that runs past the end; what was read before is kept. Types not listed above
     * (flags, TX power ...) are skipped.
     */
    public static ScanRecordUtil parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) return null;
        ScanRecordUtil record = new ScanRecordUtil();
        String shortName = null;
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos++] & 0xFF;
            if (length == 0 || pos + length > scanRecord.length) break;
            int type = scanRecord[pos] & 0xFF;
            int start = pos + 1;
            int dataLen = length - 1;
            switch (type) {
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
                    record.addServiceUuids(scanRecord, start, dataLen, 2);
                    break;
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
                    record.addServiceUuids(scanRecord, start, dataLen, 4);
                    break;
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                    record.addServiceUuids(scanRecord, start, dataLen, 16);
                    break;
                case DATA_TYPE_LOCAL_NAME_SHORT:
                    shortName = new String(scanRecord, start, dataLen, StandardCharsets.UTF_8);
                    break;
                case DATA_TYPE_LOCAL_NAME_COMPLETE:
                    record.deviceName = new String(scanRecord, start, dataLen, StandardCharsets.UTF_8);
                    break;
                case DATA_TYPE_SERVICE_DATA_16_BIT:
                    record.addServiceData(scanRecord, start, dataLen, 2);
                    break;
                case DATA_TYPE_SERVICE_DATA_32_BIT:
                    record.addServiceData(scanRecord, start, dataLen, 4);
                    break;
                case DATA_TYPE_SERVICE_DATA_128_BIT:
                    record.addServiceData(scanRecord, start, dataLen, 16);
                    break;
                case DATA_TYPE_MANUFACTURER_SPECIFIC_DATA:
                    // Kept whole, company identifier (2 bytes, little endian) first. Only the
                    // first such structure is kept.
                    if (record.manufacturerData == null) {
                        record.manufacturerData = new byte[dataLen];
                        System.arraycopy(scanRecord, start, record.manufacturerData, 0, dataLen);
                    }
                    break;
                default:
                    break;
            }
            pos += length;
        }
        // The complete name wins over the shortened one.
        if (record.deviceName == null) record.deviceName = shortName;
        return record;
    }

    private void addServiceUuids(byte[] bytes, int start, int dataLen, int uuidLen) {
        if (serviceUuids == null) serviceUuids = new ArrayList<>();
        for (int i = start; i + uuidLen <= start + dataLen; i += uuidLen) {
            serviceUuids.add(new ParcelUuid(uuidFromBytes(bytes, i, uuidLen)));
        }
    }

    private void addServiceData(byte[] bytes, int start, int dataLen, int uuidLen) {
        if (dataLen < uuidLen) return;
        if (serviceData == null) serviceData = new LinkedHashMap<>();
        byte[] data = new byte[dataLen - uuidLen];
        System.arraycopy(bytes, start + uuidLen, data, 0, data.length);
        serviceData.put(uuidFromBytes(bytes, start, uuidLen).toString(), ByteUtil.bytesToHex(data));
    }

    /**
     * A little-endian UUID of 2, 4 or 16 bytes.
     */
    private static UUID uuidFromBytes(byte[] bytes, int start, int len) {
        if (len == 16) {
            long lsb = 0;
            long msb = 0;
            for (int i = 7; i >= 0; i--) lsb = (lsb << 8) | (bytes[start + i] & 0xFF);
            for (int i = 15; i >= 8; i--) msb = (msb << 8) | (bytes[start + i] & 0xFF);
            return new UUID(msb, lsb);
        }
        long shortUuid = 0;
        for (int i = len - 1; i >= 0; i--) shortUuid = (shortUuid << 8) | (bytes[start + i] & 0xFF);
        return new UUID((shortUuid << 32) | BASE_UUID_MSB_LOW, BASE_UUID_LSB);
    }

    /**
     * The complete local name, else the shortened one, else null.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Manufacturer specific data with its company identifier, or null.
     */
    public byte[] getManufacturerData() {
        return manufacturerData;
    }

    /**
     * Advertised service UUIDs of every size, or null when none.
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Service data by UUID (lowercase 128-bit text) as uppercase hex, or null when none.
     */
    public Map<String, String> getServiceData() {
        return serviceData;
    }
}
