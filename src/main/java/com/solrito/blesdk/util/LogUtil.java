package com.solrito.blesdk.util;

import android.util.Log;

import com.solrito.blesdk.callback.IComLogCallback;

/**
 * SDK日志: each line goes to android.util.Log and, when one is set, to the communication log
 * callback as "tag: msg".
 */
public class LogUtil {
    private static volatile IComLogCallback comLogCallback;

    /**
     * 设置日志回调; null stops forwarding.
     */
    public static void setComLogCallback(IComLogCallback callback) {
        comLogCallback = callback;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        forward(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        forward(tag, msg);
    }

    private static void forward(String tag, String msg) {
        IComLogCallback callback = comLogCallback;
        if (callback != null) callback.bleLogCallback(tag + ": " + msg);
    }
}
