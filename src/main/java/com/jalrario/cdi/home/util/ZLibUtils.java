package com.jalrario.cdi.home.util;

import com.solrito.blesdk.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) decompression of the compressed files inside a CDB package.
 */
public class ZLibUtils {

    private ZLibUtils() {
    }

    /**
     * Inflates zlib data given as hex and returns the result as hex (upper case).
     * Empty input, or data that is not complete zlib data, gives "".
     */
    public static String decompressByHex(String hex) {
        byte[] data = ByteUtil.hexStringToBytes(hex);
        if (data == null || data.length == 0) {
            return "";
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buf);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    // truncated stream or one that needs a preset dictionary
                    return "";
                }
                out.write(buf, 0, count);
            }
        } catch (DataFormatException e) {
            e.printStackTrace();
            return "";
        } finally {
            inflater.end();
        }
        return ByteUtil.bytesToHex(out.toByteArray());
    }
}
