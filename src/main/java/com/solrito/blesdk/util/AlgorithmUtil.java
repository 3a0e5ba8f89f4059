/*
 * Forwards value, checksum, CRC and seed-key calculations to CalculateJNIUtil and CalculateUtil,
 * converting between hex strings and byte arrays on the way, and runs its own XOR descrambling in
 * decryptByKey. The calculation and decryption methods catch exceptions and return a fallback
 * (empty string, null or the unchanged input) instead of throwing.
 */
package com.solrito.blesdk.util;

import android.text.TextUtils;

import com.solrito.blesdk.bluetooth.CalculateUtil;

/**
 * 调用C中的算法
 */

public class AlgorithmUtil {
    private static final String TAG = "AlgorithmUtil";

    public static void main(String[] args) {
        String in = "";
        decryptByKey(ByteUtil.hexStringToBytes(in), "");
    }

    /**
     * A null or empty value or type returns value itself, unlike the byte overload, which returns
     * an empty string; otherwise both hex strings are converted to bytes first.
     */
    public static String getValueByCalculate(String type, String value, String data) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(type)) {
            return getValueByCalculate(type, ByteUtil.hexStringToBytes(value),
                    ByteUtil.hexStringToBytes(data));
        } else {
            return value;
        }
    }

    /**
     * Chooses one CalculateJNIUtil call by testing type for substrings, passing value either as a
     * hex string or as raw bytes; any exception is printed and leaves the empty result.
     */
    public static String getValueByCalculate(String type, byte[] value, byte[] data) {
        String dataStr = "";
        if (value != null && !TextUtils.isEmpty(type)) {
            try {
                int size = value.length;
                if (type.contains("")) {
                    if (type.contains("")) {
                        dataStr = CalculateJNIUtil.getFormulaResultByValue(type, ByteUtil.bytesToHex(value));
                    } else {
                        dataStr = CalculateJNIUtil.getFormulaResult(type, type.contains("")
                                ? ByteUtil.bytesToHex(value).getBytes() : value);
                    }
                } else if (type.contains("CDBE001")) {
                    dataStr = CalculateJNIUtil.getFormulaResult2ByValue(type,
                            ByteUtil.bytesToHex(value), ByteUtil.bytesToHex(data));
                } else {
                    if (data == null) {
                        dataStr = CalculateJNIUtil.getResByTypeToCalculate(value, type, size);
                    } else {
                        dataStr = CalculateJNIUtil.getResByCalculate(type, data, value, new byte[size]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataStr;
    }

    /**
     * 解密（会改写 buf 的内容）
     *
     * @param key_str 加密密钥
     * @param buf     要解密的报文
     */
    //解码算法
    public static String decryptByKey(byte[] buf, String key_str) {
        if (!TextUtils.isEmpty(key_str)) {
            try {
                byte[] key = ByteUtil.hexStringToBytes(key_str);
                // key must hold at least 4 bytes, since indexes 0 to 3 are read; a shorter key
                // throws inside the try and yields an empty string.
                if (buf == null || key == null) return "";
                int buf_size = buf.length;
                byte int_key_len = 4;
                int ikey = 0;
                byte[] decryptedData = new byte[buf_size];
                for (int i = 0; i < buf_size; i++) {
                    ikey = i % int_key_len;
                    // Each byte is first XORed in place with the low 8 bits of its index, then
                    // with key[i % 4]; e.g. i = 5, buf byte 0x10, key byte 0x22: 0x10 ^ 0x05 =
                    // 0x15, then 0x15 ^ 0x22 = 0x37. The index XOR wraps every 256 bytes.
                    buf[i] ^= (byte) i;
                    decryptedData[i] = (byte) (buf[i] ^ key[ikey]);
                }
                return ByteUtil.bytesToHex(decryptedData);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            // Without a key the input is returned as hex, unchanged.
            return ByteUtil.bytesToHex(buf);
        }
    }

    public static Object calculateValueByType(Object value, String type, int algoIndex) {
        Object res = value;
        // A null value or empty type returns value as is; otherwise its toString() form goes to
        // seed2Key, and any exception yields null.
        if (res != null && !TextUtils.isEmpty(type)) {
            try {
                res = CalculateUtil.seed2Key(value.toString(), type, algoIndex);
            } catch (Exception e) {
                res = null;
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 根据故障码状态位和故障码子态 获取更加详细的状态信息
     *
     * @param b
     * @return
     */
    public static String getDtcStatusByCalculate(byte b) {
        return CalculateUtil.getDtcStatusByCalculate(b);
    }

    /**
     * The checksum wrappers pass offset and count straight to CalculateUtil without range checks.
     */
    public static byte getChecksumByCalculate(byte[] data, int offset, int count) {
        return CalculateUtil.checksum(data, offset, count);
    }

    public static byte getChecksumNegationByCalculate(byte[] data, int offset, int count) {
        return CalculateUtil.checksum_negation(data, offset, count);
    }

    public static byte[] getPidByValue(byte[] value) {
        return CalculateUtil.getPidByValue(value);
    }

    public static byte[] getClearCmdByValue(byte b, byte[] data, byte[] bytes1) {
        return CalculateUtil.getClearCmdByValue(b, data, bytes1);
    }

    public static byte[] getReadCodeData(byte b, int time) {
        return CalculateUtil.getReadCodeData(b, time);
    }

    public static byte[] getCRC16(byte[] data, int count) {
        // Null data returns null before the CRC is computed; the int CRC is then split into bytes
        // by ByteUtil.intToBytesHighAhead.
        if (data == null) return null;
        int crc =CalculateUtil.CRC16CCITT(data, count);

        return ByteUtil.intToBytesHighAhead(crc);

    }
}
