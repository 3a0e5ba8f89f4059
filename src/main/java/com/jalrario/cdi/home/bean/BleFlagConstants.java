/*
 * Integer flags for Bluetooth steps, from opening and scanning through writing and notifying
 * characteristics, plus one serial-port open flag, numbered 0 to 11 without gaps.
 */
package com.jalrario.cdi.home.bean;

public final class BleFlagConstants {
    /**
     * 蓝牙的
     */
    public static final int BLE_OPEN = 0;
    /**
     * Values are plain ints, so giving two flags the same value would make them indistinguishable.
     */
    public static final int BLE_CONN = 1;
    public static final int BLE_SCN = 2;
    public static final int BLE_WRITE_CHARACTER = 3;
    public static final int BLE_DISCOVER = 4;
    public static final int BLE_CHARACTER_CHANGE = 5;
    public static final int BLE_STATE = 6;
    public static final int BLE_STOP_SCAN = 7;
    public static final int BLE_GET_SERVICE = 8;
    public static final int BLE_GET_CHARACTER = 9;
    public static final int BLE_NOTIFY_CHARACTER = 10;
    /**
     * 串口的
     */
    public static final int SERIAL_PORT_OPEN = 11;
}
