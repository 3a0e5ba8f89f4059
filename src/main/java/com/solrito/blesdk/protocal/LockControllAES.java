/*
 * Encrypts and decrypts raw byte blocks with AES in ECB mode without padding, and converts between
 * byte arrays and uppercase hex text. The hex helpers feed the cipher methods: a hex key string
 * becomes key bytes, and cipher output is turned back into hex for printing, as main shows.
 */
package com.solrito.blesdk.protocal;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LockControllAES {

    public static byte[] DEFAULT_KEY = {};

    /**
     * @param data 明文
     * @return byte[]
     * @Method: Encrypt
     * @Description: Encrypt
     */
    public static byte[] encrypt(byte[] data, byte[] keyBytes) throws Exception {
        // A null key yields null instead of an exception, so callers must check the result; other
        // failures are thrown.
        if (keyBytes == null) {
            System.out.print("key is null...");
            return null;
        }
        // 密钥
        Key key = new SecretKeySpec(keyBytes, "AES");
        // With NoPadding each 16-byte block is transformed and nothing is added, so data must be a
        // multiple of 16 bytes (32 in gives 32 out) or doFinal throws; init rejects keys that are
        // not 16, 24 or 32 bytes.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        // 初始化
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // 编码结果
        return cipher.doFinal(data);
    }

    /**
     * @param data 密文
     * @return byte[]
     * @Method: decrypt
     * @throws Exception
     */
    public static byte[] decrypt(byte[] data, byte[] keyBytes) throws Exception {
        if (keyBytes == null) {
            System.out.print("");
            return null;
        }
        // 初始化
        Key key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        // Same transformation and key rules as encrypt; the ciphertext length must also be a
        // multiple of 16.
        cipher.init(Cipher.DECRYPT_MODE, key);
        // 执行操作
        return cipher.doFinal(data);
    }

    private final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * bytes 转换成 hexStr
     *
     * @param bytes
     * @return null if bytes is null or empty
     */
    public static String bytes2HexString(final byte[] bytes) {
        if (bytes == null) return null;
        int len = bytes.length;
        if (len <= 0) return null;
        char[] ret = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            // The byte is sign-extended to int, so 0xA5 (-91) becomes 0xFFFFFFA5; shifting gives
            // 0x0FFFFFFA and the 0x0f mask leaves 0xA.
            ret[j++] = HEX_DIGITS[bytes[i] >>> 4 & 0x0f];
            ret[j++] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(ret);
    }

    /**
     * hexStr 转换成 byte[]
     *
     * @param hexString hexString
     * @return byte[]
     */
    public static byte[] hexString2Bytes(String hexString) {
        if (isSpace(hexString)) return null;
        int len = hexString.length();
        // An odd count gets a leading zero, so "ABC" is parsed as "0ABC" and yields 0x0A and 0xBC.
        if (len % 2 != 0) {
            hexString = "0" + hexString;
            len = len + 1;
        }
        // Uppercasing lets lowercase input through, because hex2Dec accepts only 0-9 and A-F and
        // throws IllegalArgumentException for anything else.
        char[] hexBytes = hexString.toUpperCase().toCharArray();
        byte[] ret = new byte[len >> 1];
        for (int i = 0; i < len; i += 2) {
            ret[i >> 1] = (byte) (hex2Dec(hexBytes[i]) << 4 | hex2Dec(hexBytes[i + 1]));
        }
        return ret;
    }

    /**
     * Null and whitespace-only strings count as blank, so hexString2Bytes returns null for them.
     */
    private static boolean isSpace(String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    private static int hex2Dec(final char hexChar) {
        if (hexChar >= '0' && hexChar <= '9') {
            return hexChar - '0';
        } else if (hexChar >= 'A' && hexChar <= 'F') {
            return hexChar - 'A' + 10;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static void main(String[] args) {
        try {
            String s = "";
            byte[] key = LockControllAES.hexString2Bytes("44444444444444444444444444444444");
            byte[] data = LockControllAES.hexString2Bytes(s);
            byte[] decrypt = LockControllAES.decrypt(data, key);

            System.out.print(LockControllAES.bytes2HexString(decrypt));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
