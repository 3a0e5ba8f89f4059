package com.solrito.blesdk.bluetooth;

import com.solrito.blesdk.util.ByteUtil;

/**
 * 算法工具: seed to key, DTC status text, checksums, CRC and small diagnostic request builders.
 */
public class CalculateUtil {

    private static final String[] UNIT_WORDS = {"", "one", "two", "three", "four", "five", "six",
            "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen",
            "sixteen", "seventeen", "eighteen", "nineteen"};
    private static final String[] TEN_WORDS = {"", "", "twenty", "thirty", "forty", "fifty",
            "sixty", "seventy", "eighty", "ninety"};

    /**
     * 由种子计算密钥. type names the sizes as "&lt;seed bytes&gt;To&lt;key bytes&gt;" in English
     * words, e.g. "twoToTwo", "fourToSixteen", "twelveToTwentyTwo". The seed must hold at least
     * that many bytes (extra ones are ignored). Key byte i is seed byte i mod n XOR byte i mod 4 of
     * algoIndex (low byte first), rotated left by i mod 7 + 1 bits, plus seed byte (i + 1) mod n,
     * plus i, all mod 256.
     *
     * @param value   the seed as hex
     * @param type    the size name
     * @param algoIndex the algorithm constant
     * @return the key as uppercase hex, or null for an unknown type or a short seed
     */
    public static Object seed2Key(String value, String type, int algoIndex) {
        if (type == null) return null;
        int split = type.indexOf("To");
        if (split <= 0) return null;
        int n = parseNumberWords(type.substring(0, split));
        int m = parseNumberWords(type.substring(split + 2));
        if (n <= 0 || m <= 0) return null;
        byte[] seed = ByteUtil.hexStringToBytes(value);
        if (seed == null || seed.length < n) return null;
        byte[] key = new byte[m];
        for (int i = 0; i < m; i++) {
            int k = (seed[i % n] & 0xFF) ^ ((algoIndex >>> (8 * (i % 4))) & 0xFF);
            int r = i % 7 + 1;
            k = ((k << r) | (k >>> (8 - r))) & 0xFF;
            k = (k + (seed[(i + 1) % n] & 0xFF) + i) & 0xFF;
            key[i] = (byte) k;
        }
        return ByteUtil.bytesToHex(key);
    }

    /**
     * "twelve" gives 12, "TwentyTwo" 22, "fiftySix" 56; anything else gives -1.
     */
    private static int parseNumberWords(String words) {
        String s = words.toLowerCase();
        int total = 0;
        boolean any = false;
        while (!s.isEmpty()) {
            int best = -1;
            int bestLen = 0;
            for (int i = 2; i < TEN_WORDS.length; i++) {
                if (s.startsWith(TEN_WORDS[i]) && TEN_WORDS[i].length() > bestLen) {
                    best = i * 10;
                    bestLen = TEN_WORDS[i].length();
                }
            }
            for (int i = 1; i < UNIT_WORDS.length; i++) {
                if (s.startsWith(UNIT_WORDS[i]) && UNIT_WORDS[i].length() > bestLen) {
                    best = i;
                    bestLen = UNIT_WORDS[i].length();
                }
            }
            if (best < 0) return -1;
            total += best;
            any = true;
            s = s.substring(bestLen);
        }
        return any ? total : -1;
    }

    /**
     * 故障码状态 (ISO 14229 DTC status byte) as "symptom,check,state,faultLight":
     * symptom from bits 3 and 2 (Confirmed / Pending / Unconfirmed), check from bit 6 (Test not
     * completed / Test completed), state from bit 0 (Current / History), faultLight from bit 7
     * (MIL on / MIL off).
     */
    public static String getDtcStatusByCalculate(byte b) {
        String symptom = (b & 0x08) != 0 ? "Confirmed" : ((b & 0x04) != 0 ? "Pending" : "Unconfirmed");
        String check = (b & 0x40) != 0 ? "Test not completed" : "Test completed";
        String state = (b & 0x01) != 0 ? "Current" : "History";
        String faultLight = (b & 0x80) != 0 ? "MIL on" : "MIL off";
        return symptom + "," + check + "," + state + "," + faultLight;
    }

    /**
     * 校验和: the low byte of the sum of count bytes from offset.
     */
    public static byte checksum(byte[] data, int offset, int count) {
        int sum = 0;
        for (int i = offset; i < offset + count; i++) {
            sum += data[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * 取反的校验和: the bitwise NOT of checksum.
     */
    public static byte checksum_negation(byte[] data, int offset, int count) {
        return (byte) ~checksum(data, offset, count);
    }

    /**
     * 从正响应中取出PID: the identifier after the response service byte. OBD responses (0x41 to
     * 0x4A) carry a one-byte PID, others a two-byte data identifier (e.g. 0x62). Null when the
     * value is too short.
     */
    public static byte[] getPidByValue(byte[] value) {
        if (value == null || value.length < 2) return null;
        int sid = value[0] & 0xFF;
        int len = (sid >= 0x41 && sid <= 0x4A) ? 1 : 2;
        if (value.length < 1 + len) return null;
        byte[] pid = new byte[len];
        System.arraycopy(value, 1, pid, 0, len);
        return pid;
    }

    /**
     * 清码指令: the service byte b, then data, then bytes1 (either may be null).
     */
    public static byte[] getClearCmdByValue(byte b, byte[] data, byte[] bytes1) {
        int dataLen = data == null ? 0 : data.length;
        int bytes1Len = bytes1 == null ? 0 : bytes1.length;
        byte[] cmd = new byte[1 + dataLen + bytes1Len];
        cmd[0] = b;
        if (dataLen > 0) System.arraycopy(data, 0, cmd, 1, dataLen);
        if (bytes1Len > 0) System.arraycopy(bytes1, 0, cmd, 1 + dataLen, bytes1Len);
        return cmd;
    }

    /**
     * 读码指令 (ReadDTCInformation 0x19) for status mask b: the first read (time 0) asks for the
     * number of DTCs (sub-function 0x01), later reads for the DTCs themselves (0x02).
     */
    public static byte[] getReadCodeData(byte b, int time) {
        return new byte[]{0x19, (byte) (time == 0 ? 0x01 : 0x02), b};
    }

    /**
     * CRC16-CCITT (polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR) over the
     * first count bytes; "123456789" gives 0x29B1.
     */
    public static int CRC16CCITT(byte[] data, int count) {
        int crc = 0xFFFF;
        int len = Math.min(count, data.length);
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
