/*
 * Integer codes that select the transport: 0 for BLE and 1 for USB OTG.
 */
package com.solrito.blesdk.bean;

public final class ComFlagConstants {
    //蓝牙ble
    public static final int BLE_FLAG = 0;
    //otg usb
    public static final int USB_FLAG = 1;

}
