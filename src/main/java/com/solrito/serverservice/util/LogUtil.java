package com.solrito.serverservice.util;

import android.util.Log;

import com.solrito.serverservice.callback.ILogCallback;

/**
 * Log of the server service: each line goes to android.util.Log and, when set, to the
 * ILogCallback (as "tag: msg", no level).
 */
public class LogUtil {

    private static volatile ILogCallback logCallback;

    private LogUtil() {
    }

    public static void setLogCallback(ILogCallback callback) {
        logCallback = callback;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        toCallback(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        toCallback(tag, msg);
    }

    private static void toCallback(String tag, String msg) {
        ILogCallback callback = logCallback;
        if (callback != null) {
            callback.serverLogCallback(tag + ": " + msg);
        }
    }
}
