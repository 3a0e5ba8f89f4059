/*
 * Converts between byte arrays, hex strings, digit strings and fixed-width integers for the SDK's
 * byte layouts. Most methods come in pairs that undo each other: "HighAhead" names put the most
 * significant byte first, while "LowAhead" names and getInt/getInt2/getByteArrayOfInt put it last.
 * The methods share no state beyond the constant digit table and log tag, so the call order does
 * not matter. Hex decoding returns null on null or empty input. Several readers return 0 or -1
 * instead of throwing when the input is short or malformed.
 */
package com.solrito.blesdk.util;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * byte转换工具类
 */
public class ByteUtil {

    /**
     * Uppercase digit table indexed by a 4-bit nibble value (0 to 15), so all hex output from this
     * class is uppercase.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static String TAG = "ByteUtil";

    /**
     * Returns false on null or empty input; otherwise every character must pass hex(), which
     * accepts both letter cases.
     */
    public static boolean isHexByStr(String str) {
        LogUtil.d(TAG,"isHexByStr ======== ");
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        char[] by = str.toCharArray();
        for (int i = 0; i < by.length; i++) {
            if (!hex(by[i])) {
                return false;
            }
        }
        return true;
    }

    // 将byte数组转成16进制
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Each byte becomes two characters, high nibble first; masking with 0xFF keeps a negative
        // byte such as -1 from indexing out of the table, giving "FF".
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    // 将byte数组转成16进制（字节顺序倒置）
    public static String bytesToHighHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Writes byte j at the mirrored character slot, so {0x12, 0x34} yields "3412";
        // hexToHighBytes undoes this.
        int len = bytes.length;
        char[] hexChars = new char[len * 2];
        for (int j = 0; j < len; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[(len - j - 1) * 2] = hexArray[v >>> 4];
            hexChars[(len - j - 1) * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }



    public static String byteToHex(byte b) {
        char[] hexChars = new char[2];
        int v = b & 0xFF;
        hexChars[0] = hexArray[v >>> 4];
        hexChars[1] = hexArray[v & 0x0F];
        return new String(hexChars);
    }

    // 16进制表示的字符串转换为字节数组
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets charToByte look letters up in the uppercase table. Only length/2
        // character pairs are read, so "0aF" gives the single byte 0x0A and drops the trailing
        // "F".
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    // 16进制表示的字符串转换为字节数组（字节顺序倒置）
    public static byte[] hexToHighBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Same decoding as hexStringToBytes, but the bytes are stored last-to-first: "1234" gives
        // {0x34, 0x12}.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[length - i - 1] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 按指定长度创建字节数组（不填入字符串内容）
     */
    public static byte[] strToBytes(String str, int length) {
        if (str == null || str.equals("")) {
            return null;
        }
        byte[] d = new byte[length];

        return d;
    }

    // 16进制字节转换为字节
    private static byte charToByte(char c) {
        // Returns the character's position in the uppercase table, which is its nibble value for
        // 0-9 and A-F.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static byte[] getByteArrayOfFloat(float val) {
        // The float's IEEE bits are laid out little-endian by getByteArrayOfInt; getFloat reads
        // them back.
        int temp = Float.floatToIntBits(val);
        return getByteArrayOfInt(temp);
    }

    // ASC转换
    public static String convertHexToASC(String hex) {
        StringBuilder strBuilder = new StringBuilder();
        try {
            // Walks the string two characters at a time. Only codes 0x21 to 0x7E are kept; a space
            // (0x20) and every other value become a space. A parse failure stops the loop but
            // keeps the text built so far.
            for (int i = 0; i < hex.length() - 1; i += 2) {
                int hex0 = Integer.parseInt(hex.substring(i, i + 2), 16);
                if (hex0 > 0x20 && hex0 <= 0x7E) {
                    strBuilder.append((char) hex0);
                } else {
                    strBuilder.append(" ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strBuilder.toString();
    }

    // ASC转换
    public static String convertByteToASC(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        return convertHexToASC(bytesToHex(bytes));
    }

    // 16进制转换为unicode
    public static String convertHexToUnicode(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return "";
        }
        String strUNICODE = "";
        try {
            // The decoded bytes are read as GBK text; any failure leaves the result as "".
            byte[] bhex = ByteUtil.hexStringToBytes(hex);
            strUNICODE = new String(bhex, Charset.forName("gbk"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strUNICODE;
    }

    public static String convertStrToDecimal(String hexStr) {
        if (TextUtils.isEmpty(hexStr)) {
            return "";
        }
        return String.valueOf(hexStrToDecimal(hexStr));
    }

    public static int hexStrToDecimal(String hexStr) {
        int decimal = 0;
        try {
            // Any parse failure, including values above 0x7FFFFFFF such as "FFFFFFFF", yields 0.
            decimal = Integer.parseInt(hexStr, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decimal;
    }

    /**
     * 十进制字符串转十六进制字符串
     */
    public static String decimalStrToHex(String decimal){
        String hex = "";
        if (TextUtils.isEmpty(decimal)) {
            return "";
        }
        try {
            int value = Integer.parseInt(decimal);
            // The hex comes out lowercase and is padded to an even length: "255" gives "ff" and
            // "10" gives "0a". A parse failure returns "".
            hex = Integer.toHexString(value);
            if (hex.length() % 2 != 0){
                hex = "0" + hex;
            }
        }catch (Exception e) {
        }
        return hex;
    }


    public static byte[] getBytesByIndex(byte[] src, int start, int count) {
        if (src == null) {
            return null;
        }
        // The result always has count bytes. If start/count fall outside src, System.arraycopy
        // throws before copying, and the zero-filled array is returned.
        byte[] bytes = new byte[count];
        try {
            System.arraycopy(src, start, bytes, 0, count);
        } catch (Exception e){
        }
        return bytes;
    }

    // 消息解析前三个字节转换为整型
    public static int getIntByByte3(byte[] bData, int nPos) {
        int nError = -1;

        try {
            // Reads three bytes big-endian: {0x01, 0x02, 0x03} gives 66051. An index past the end
            // returns -1.
            int nByte1 = (bData[nPos] & 0xFF) << 16;
            int nByte2 = (bData[nPos + 1] & 0xFF) << 8;
            int nByte3 = bData[nPos + 2] & 0xFF;

            return (nByte1 + nByte2 + nByte3);
        } catch (Exception e) {
            nError = -1;
            e.printStackTrace();
        }

        return nError;
    }

    /**
     * @return 短整型
     */
    public static int bytesToIntLowAhead(byte []data, int off){
        // Two bytes, low byte first: {0x34, 0x12} gives 0x1234 = 4660. No bounds check, so a short
        // array throws.
        return (data[off] & 0xFF) | ((data[off + 1] & 0xFF) << 8);
    } 
    
    
    /**
     * @return 短整型
     */
    public static int bytesToIntHighAhead(byte []data, int off){
        int value = 0;
        try {
            // Two bytes, high byte first; an out-of-range offset logs and returns 0.
            value = (data[off] & 0xFF) << 8 | (data[off + 1] & 0xFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static long hexToLongHighAhead(String hexStr){
        long result = 0;
        if (!TextUtils.isEmpty(hexStr)){
            LogUtil.d(TAG, "hexToLongHighAhead val " + hexStr);
            // Reads only the first four decoded bytes. A string shorter than 8 hex digits gives
            // fewer than 4 bytes, so the result is 0.
            byte[] bytes = hexStringToBytes(hexStr);
            result = bytesToLongHighAhead(bytes, 0);
        }
        return result;
    }

    public static long bytesToLongHighAhead(byte []data, int off) {
        long result = 0;
        // Returns 0 unless four bytes exist from off. The top byte is widened to long so that
        // {0x80, 0, 0, 1} gives 2147483649 rather than a negative number.
        if (data != null && data.length >= off + 4) {
            result = ((long) (data[off] & 0xFF) << 24) + ((data[off + 1] & 0xFF) << 16)
            + ((data[off + 2] & 0xFF) << 8) + (data[off + 3] & 0xFF);
        }
        return result;
    }

    /**
     * 从byte数组中按高位在前读取4字节整型
     * @param off 起始位置
     */
    public static int bytesToIntHighAhead2(byte []data, int off) {
        int result = 0;
        // Same layout as bytesToLongHighAhead, but the result is an int, so a top byte of 0x80 or
        // above gives a negative value.
        if (data != null && data.length >= off + 4) {
            result = ((data[off] & 0xFF) << 24) + ((data[off + 1] & 0xFF) << 16)
                    + ((data[off + 2] & 0xFF) << 8) + (data[off + 3] & 0xFF);
        }
        return result;
    }

    public static long bytesToLongLowAhead(byte []data, int off){
        long result = 0;
        if (data != null && data.length >= off + 4) {
            try {
                // Little-endian counterpart of bytesToLongHighAhead: data[off] is the lowest byte,
                // and the high byte is widened to long to keep the value unsigned.
                result = ((long) (data[off + 3] & 0xFF) << 24) + ((data[off + 2] & 0xFF) << 16)
                        + ((data[off + 1] & 0xFF) << 8) + (data[off] & 0xFF);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static byte[] longToBytesHighAhead(long val){
        LogUtil.d(TAG,"longToBytesHighAhead val " + val);
        // Only the low 32 bits are written, high byte first; higher bits of val are dropped.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((val & 0xff000000L) >> 24);
        bytes[1] = (byte) ((val & 0xff0000L) >> 16);
        bytes[2] = (byte) ((val & 0xff00L) >> 8);
        bytes[3] = (byte) (val & 0xffL);
        return bytes;
    }

    public static long bytes8ToLongHighAhead(byte []data, int off) {
        long result = 0;
        if (data != null && data.length >= off + 8) {
            // Eight bytes big-endian. Every shift of 24 or more is done on a long so bits are not
            // lost; the result is negative when data[off] is 0x80 or above.
            result = ((long) (data[off] & 0xFF) << 56) + ((long) (data[off + 1] & 0xFF) << 48)
                    + ((long) (data[off + 2] & 0xFF) << 40) + ((long) (data[off + 3] & 0xFF) << 32)
                    + ((long) (data[off + 4] & 0xFF) << 24) + ((long) (data[off + 5] & 0xFF) << 16)
                    + ((data[off + 6] & 0xFF) << 8) + (data[off + 7] & 0xFF);
        }
        return result;
    }

    public static byte[] getByteArrayOfDate(long time) {
        // Interprets the millisecond time in the device's default time zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return getByteArrayOfDate(c);
    }

    public static byte[] getByteArrayOfDate(Calendar c) {
        byte[] data = new byte[6];
        // Six bytes: year offset from 2000, month converted from Calendar's 0-based value to 1-12,
        // day, 24-hour hour, minute, second.
        data[0] = (byte) (c.get(Calendar.YEAR) - 2000);
        data[1] = (byte) (c.get(Calendar.MONTH) + 1);
        data[2] = (byte) c.get(Calendar.DATE);
        data[3] = (byte) c.get(Calendar.HOUR_OF_DAY);
        data[4] = (byte) c.get(Calendar.MINUTE);
        data[5] = (byte) c.get(Calendar.SECOND);
        return data;
    }
    
    public static byte[] getByteArrayOfPhoneNumber(String phoneNumber) {
        // Each character becomes its distance from '0', so "139" gives {1, 3, 9}. A null string
        // throws.
        byte[] data = new byte[phoneNumber.length()];
        for (int i = 0; i < phoneNumber.length(); i++) {
            data[i] = (byte) (phoneNumber.charAt(i) - '0');
        }
        return data;
    }
    
    public static String getPhoneNumber(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Inverse of getByteArrayOfPhoneNumber: adds '0' back to each byte.
            sb.append((char)(data[i] + '0'));
        }
        return sb.toString();
    }
    
    public static byte[] stringToNumberBytes(String str) {
        if (str == null || str.equals("")) {
            return null;
        }
        char[] chars = str.toCharArray();
        byte[] d = new byte[str.length()];
        for (int i = 0; i < str.length(); i++){
            // Same digit mapping as getByteArrayOfPhoneNumber, but null or empty input returns
            // null.
            d[i] = (byte) ((chars[i] - '0') & 0xFF);
        }
        return d;
    }

    /**
     * 数字字节转换为字符串（各个字节转换为字符串）
     */
    public static String numberBytesToString(byte[] bytes){
        StringBuilder strBuilder = new StringBuilder();
        // Null or empty input gives "".
        if (bytes == null || bytes.length == 0){
            return strBuilder.toString();
        }
        for (int i = 0; i < bytes.length; i++){
            strBuilder.append((char)(bytes[i] + '0'));
        }

        return strBuilder.toString();
    }

    public static int getInt1(byte[] buffer, int start) {
        return buffer[start] & 0xFF;
    }

    public static int getInt2(byte[] buffer, int start) {
        // Two-byte little-endian read, equivalent to bytesToIntLowAhead.
        return (buffer[start] & 0xFF)
                + ((buffer[start + 1] & 0xFF) << 8);
    }

    public static float getFloat(byte[] intBuf, int start) {
        return Float.intBitsToFloat(getInt(intBuf, start));
    }

    public static int getInt(byte[] buffer, int start) {
        // Four-byte little-endian read, the inverse of getByteArrayOfInt; getFloat relies on this
        // layout.
        return (buffer[start] & 0xFF)
                + ((buffer[start + 1] & 0xFF) << 8)
                + ((buffer[start + 2] & 0xFF) << 16)
                + ((buffer[start + 3] & 0xFF) << 24);
    }
    
    public static int getIntLen(byte[] buffer, int start) {
        // Uses only the low nibble of the first byte plus the second byte, a 12-bit length (0 to
        // 4095). It ignores the 0x1 marker nibble set by getMulByteByLen.
        return (buffer[start]&0xF)*256 + (buffer[start+1]&0xFF);
    }

    public static byte[] getByteArrayOfInt(int val) {
        // Little-endian: intBuf[0] holds the lowest byte. The sign extension from the final >> is
        // discarded by the byte cast.
        byte[] intBuf = new byte[4];
        intBuf[0] = (byte) (val & 0xff);
        intBuf[1] = (byte) ((val & 0xff00) >> 8);
        intBuf[2] = (byte) ((val & 0xff0000) >> 16);
        intBuf[3] = (byte) ((val & 0xff000000) >> 24); // 也可以写成：(val >>>
                                                        // 24)
        return intBuf;
    }
    
    public static byte[] getByteArrayOfInt2(int val) {
        // Keeps only the low 16 bits, low byte first.
        byte[] intBuf = new byte[2];
        intBuf[0] = (byte) (val & 0xff);
        intBuf[1] = (byte) ((val & 0xff00) >> 8);
        return intBuf;
    }
    
    public static byte[] getByteArrayOfInt3(int val) {
        // Keeps the low 24 bits, high byte first; getIntByByte3 reads this layout back.
        byte[] intBuf = new byte[3];
        intBuf[2] = (byte) (val & 0xff);
        intBuf[1] = (byte) ((val & 0xff00) >> 8);
        intBuf[0] = (byte) ((val & 0xff0000) >> 16);
        return intBuf;
    }

    public static byte[] getMulByteByLen(int len) {
        byte[] bytes = new byte[2];
        // Packs bits 8-11 of len into the low nibble of the first byte and sets its high nibble to
        // 1; the second byte is the low 8 bits. For len 300 (0x12C) the result is {0x11, 0x2C},
        // and getIntLen turns that back into 300.
        bytes[0] = (byte) ((len&0xF00)>>8);
        bytes[0] = (byte) (bytes[0] + 0x10);
        
        bytes[1] = (byte) (len&0xFF);
        return bytes;
    }

    public static boolean hex(char ch) {
        if (ch >= '0' && ch <= '9') {
            return true;
        }
        if (ch >= 'A' && ch <= 'F') {
            return true;
        }
        if (ch >= 'a' && ch <= 'f') {
            return true;
        }
        return false;
    }

    public static byte[] intToByteArray(int i) {
        byte[] result = new byte[2];
        // 由高位到低位
        result[0] = (byte) ((i >> 8) & 0xFF);
        // Same output as intToBytesHighAhead: two bytes, high first; bits above 16 are dropped.
        result[1] = (byte) (i & 0xFF);
        return result;
    }

    public static byte[] intToBytesHighAhead(int value){
        byte firstPart = (byte) ((value >> 8) & 0xFF);
        byte secondPart = (byte) (value & 0xFF);
        byte[] bytes = new byte[2];
        bytes[0] = firstPart;
        bytes[1] = secondPart;
        return bytes;
    }

    public static byte[] intToBytesLowAhead(int value){
        byte[] bytes = new byte[2];
        byte firstPart = (byte) (value & 0xFF);
        // Low byte first, the inverse of bytesToIntLowAhead.
        byte secondPart = (byte) ((value >> 8) & 0xFF);
        bytes[0] = firstPart;
        bytes[1] = secondPart;
        return bytes;
    }

    public static boolean isHighByValue(byte value){
        // True when the high nibble is 1, the marker that getMulByteByLen writes into its first
        // byte.
        return (value & 0xF0) == 0x10;
    }

    public static byte[] longToBytes8HighAhead(long value){
        byte[] bytes = new byte[8];
        // The >> is signed, but the byte cast keeps only the low 8 bits, so each slot gets the
        // right byte; bytes8ToLongHighAhead reverses this.
        bytes[0] = (byte) ((value & 0xFF00000000000000L) >> 56);
        bytes[1] = (byte) ((value & 0x00FF000000000000L) >> 48);
        bytes[2] = (byte) ((value & 0x0000FF0000000000L) >> 40);
        bytes[3] = (byte) ((value & 0x000000FF00000000L) >> 32);
        bytes[4] = (byte) ((value & 0x00000000FF000000L) >> 24);
        bytes[5] = (byte) ((value & 0x0000000000FF0000L) >> 16);
        bytes[6] = (byte) ((value & 0x000000000000FF00L) >> 8);
        bytes[7] = (byte) (value & 0x00000000000000FFL);
        return bytes;
    }

    public static void main(String[] args) {
    }
}
