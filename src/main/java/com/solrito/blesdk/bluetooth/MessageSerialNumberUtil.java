package com.solrito.blesdk.bluetooth;

/**
 * 消息流水号. Starts again from 0 whenever the connections are torn down.
 */
public class MessageSerialNumberUtil {
    private static int serialNumber = 0;

    /**
     * 重置流水号
     */
    public static synchronized void resetSerialNumber() {
        serialNumber = 0;
    }
}
