/*
 * Parses a BLE scan's manufacturer-data bytes into a mutable holder of MAC text, a 16-bit
 * category, an optional version string and a bind state. fromBytes reads fields at fixed offsets
 * only as far as the array length allows, then maps the raw state byte to BindState while also
 * keeping the raw byte.
 */
package com.solrito.blesdk.protocal;

import com.solrito.blesdk.util.EncryptUtil;
import com.solrito.blesdk.util.LogUtil;

public class ScanManufactureData {
    String mac;
    int category;
    String version;
    BindState state;
    /**
     * Raw state byte as read, kept even when it is not 0, 1 or 2.
     */
    private byte scanState;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public BindState getState() {
        return state;
    }

    public void setState(BindState state) {
        this.state = state;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public byte getScanState() {
        return scanState;
    }

    public void setScanState(byte scanState) {
        this.scanState = scanState;
    }

    /*NotBind:0, Binded:1, Binding:2*/
    public enum BindState{
        NotBind(0), Binded(1), Binding(2);

        private int value;

        public int getValue() {
            return value;
        }

        BindState(int value) {
            this.value = value;
        }
    }
    /**
     * data must be non-null, since data.length is read first; an empty array returns null. Arrays
     * of 1 to 11 bytes leave mac null and category 0, and 12 or 13 bytes leave category 0.
     */
    public static ScanManufactureData fromBytes(byte[] data){

        int size = data.length;
        if(size<=0){
            return  null;
        }
        LogUtil.d("LockBluetoothService","================================== len == " + size);
        LogUtil.d("LockBluetoothService","scan leCallback ManufactureData: " + EncryptUtil.bytes2HexString(data));
        ScanManufactureData manufactureData = new ScanManufactureData();
        int offset = 0;
        byte scanState;
        if(size>=12){
            byte[] macBytes = new byte[12];
            System.arraycopy(data,offset,macBytes,0,macBytes.length);
            offset+=macBytes.length;
            // The 12 bytes are decoded as characters with the platform default charset, not
            // formatted as hex.
            manufactureData.setMac(new String(macBytes));
        }

        if(size>=14){
            byte[] flagBytes = new byte[2];
            System.arraycopy(data,offset,flagBytes,0,flagBytes.length);
            offset+=flagBytes.length;
            // Big-endian with masking, e.g. bytes 0x01 0x80 give 256 + 128 = 384; without & 0xFF
            // the 0x80 byte would count as -128.
            manufactureData.setCategory(((flagBytes[0] & 0xFF) << 8) + (flagBytes[1] & 0xFF));
        }
        // 状态位默认取最后一个字节
        scanState = data[size-1];
        manufactureData.setVersion("");

        // mac (12), category (2), state (1) and version (3): the version needs all 18 bytes.
        if (size>=18){
            // For an 18-byte array size becomes 14, so the state comes from index 14 and the
            // version from indexes 15 to 17.
            size-=4;
            scanState = data[size];
            byte[] versionBytes = new byte[3];
            System.arraycopy(data,15,versionBytes,0,versionBytes.length);
            manufactureData.setVersion(new String(versionBytes));
        }
        manufactureData.setScanState(scanState);
        switch (scanState){
            case 0:
                manufactureData.setState(BindState.NotBind);
                break;
            case 1:
                manufactureData.setState(BindState.Binded);
                break;
            case 2:
                manufactureData.setState(BindState.Binding);
                break;
            // Unknown state values fall back to NotBind, though scanState still holds the raw
            // value.
            default:
                manufactureData.setState(BindState.NotBind);
                break;
        }

        return manufactureData;
    }

    @Override
    public String toString() {
        return "ScanManufactureData{" +
                "mac='" + mac + '\'' +
                ", category=" + category +
                ", state=" + state +
                ", version='" + version + '\'' +
                ", scanState=" + scanState +
                '}';
    }
}
