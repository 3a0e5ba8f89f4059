package com.solrito.blesdk.util;

/**
 * 加解密相关的转换
 */
public class EncryptUtil {

    /**
     * Bytes as uppercase hex, two digits each; null gives "".
     */
    public static String bytes2HexString(byte[] data) {
        return ByteUtil.bytesToHex(data);
    }
}
