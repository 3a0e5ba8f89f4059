/*
 * Declares protocol markers and command sequences as static byte, byte-array and string constants,
 * with no state or logic, so other code reads the fields directly. Single bytes above 0x7F need a
 * (byte) cast and are stored as negative values.
 */
package com.solrito.blesdk.protocal;

public final class BleControllerCmd {
    /**
     * The cast keeps 0xFF as the signed byte -1, so a received byte matches only when compared as
     * a byte. Widened to int without masking it stays -1, while (b & 0xFF) gives 255.
     */
    public static final byte BROADCAST_FLAG = (byte) 0xFF;
    public static final byte END = (byte) 0x55;
    public static final byte LINK_CMD = (byte) 0x40;
    public static final byte CAN_CMD = (byte) 0x30;
    public static final byte ECU_21 = (byte) 0x21;
    public static final byte ECU_23 = (byte) 0x23;
    public static final byte ECU_31 = (byte) 0x31;
    public static final byte ECU_36 = (byte) 0x36;
    public static final byte ECU_37 = (byte) 0x37;
    public static final byte ECU_78 = (byte) 0x78;
    public static final byte ECU_7F = (byte) 0x7F;
    public static final byte ECU_FB = (byte) 0xFB;
    public static final byte DIAGNOSIS_BROADCAST_SUCCESS = (byte) 0x02;

    /**
     * cmd
     */
    public static final String VEHICLE_MATCH_ADDRESS = "";
    public static final String VEHICLE_SYSTEM_VCI = "";
    public static final byte[] DIAGNOSIS_SYSTEM = {};
    public static final String VEHICLE_CLOSE_VCI = "";
    public static final byte[] RE_DIAGNOSIS_SYSTEM = {};
    public static final byte[] BROADCAST_SCAN_DATA = {};
    public static final byte[] READ_HARDWARE_DATA = {};
    public static final byte[] GET_VCI_VER = {};
    public static final byte[] GET_CONFIG_VER = {};
    /**
     * Two 0xA5 bytes; each is -91 as a signed Java byte, which matters when these bytes are
     * printed or compared as ints.
     */
    public static final byte[] START = {(byte) 0xA5, (byte) 0xA5};
    /**
     * Read high byte first, LEN gives 9 and CUMMINS_LEN on the next line gives 13.
     */
    public static final byte[] LEN = {0x00, 0x09};
    public static final byte[] CUMMINS_LEN = {0x00, 0x0D};
    public static final byte[] CUMMINS_SEND_ECU_DATA = {};
    public static final byte[] CUMMINS_SEND_ECU = {};
    public static final byte[] CUMMINS_REC_ECU = {};
    public static final byte[] SEND_DOWNLOAD_VCI_LEN = {};
    /**
     * The 0xFC byte needs the cast because it exceeds Byte.MAX_VALUE; 0x03 fits without one.
     */
    public static final byte[] SEND_VCI_CONTENT = {(byte) 0xFC, 0x03};
    public static final byte[] UPDATE_VCI = {};
    public static final String UPGRADE_SUCCESS = "";
    public static final byte[] SEND_CONFIG_TABLE = {};
    public static final byte[] SEND_CONFIG_TABLE_CONTENT = {};
    public static final byte[] UPDATE_CONFIG_TABLE = {};
    public static final byte[] STOP_ECU_REV = {};
    public static final byte[] CLEAR_TROUBLE_CODE = {};
    public static final byte[] CLEAR_TROUBLE_CODE_2772 = {};
    public static final byte[] CLEAR_FAULT_LAMP = {};
    public static final byte[] CLEAR_TROUBLE_CODE1 = {};
    public static final byte[] GET_VCI_LOG = {};
    public static final String REQS0181 = "";
    public static final String REQ0181 = "";
    public static final byte[] CLEAR_VCI_LOG = {};

    public static final byte[] CLEAR_TROUBLE_CODE2 = {};
    public static final byte[] YCECU_EPOWER_GCU_P44_READCODE = {};
    public static final byte[] INTARDER3_READ_CODE_NUM = {};
    public static final byte[] INTARDER3_READ_CODE_CONTENT = {};
    public static final byte[] READ_EDC17CV41_CDS = {};
    public static final byte[] GET_VCI_HARDWARE = {};
    public static final byte[] SEND_EATON_KEY = {};
    public static final byte[] PGN = {};
    public static final String CHECK_PRODUCT_VCI = "";

}
