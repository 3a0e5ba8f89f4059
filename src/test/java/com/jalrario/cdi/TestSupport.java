package com.jalrario.cdi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrito.common.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import host.RecordingWebViewShadow;

/** Shared by the tests: a clean start per test, and waiting for work that ends on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** SPUtils keeps its files open for the process: clear what the previous test stored. */
    public static void resetPreferences() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (String name : new String[]{pkg, pkg + "_preferences", "pageCatch"}) {
            SPUtils.getInstance(name).clear();
        }
        // no test reaches the update server named in the code: an unused local port answers instead
        SPUtils.getInstance().put("config.httpHost", "http://127.0.0.1:9");
    }

    /**
     * Waits (10 s at most) for the app's call of the H5 function, takes that call out of
     * RecordingWebViewShadow.SCRIPTS and returns its JSON argument; null when no call came.
     */
    public static JSONObject jsAnswer(String function) throws InterruptedException {
        String prefix = "javascript:" + function + "(\"";
        String[] found = new String[1];
        boolean called = idleUntil(() -> {
            synchronized (RecordingWebViewShadow.SCRIPTS) {
                for (String script : RecordingWebViewShadow.SCRIPTS) {
                    if (script.startsWith(prefix)) {
                        found[0] = script;
                        RecordingWebViewShadow.SCRIPTS.remove(script);
                        return true;
                    }
                }
            }
            return false;
        }, 10000);
        if (!called) {
            return null;
        }
        String arg = found[0].substring(prefix.length(), found[0].length() - 2);
        return JSON.parseObject(arg.replace("\\\"", "\""));
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }
}
