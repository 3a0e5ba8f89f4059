/*
 * Stand-in for com.xgr.easypay's EasyPay (not served here): a plain billing stand-in. No
 * payment app or provider is reachable, so every payment answers UNPAID: failed(...) on the
 * main thread.
 *
 * ONLY TEST CODE MAY SET EasyPay.testResult. The app never touches it.
 */
package com.xgr.easypay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xgr.easypay.base.IPayStrategy;
import com.xgr.easypay.callback.IPayCallback;

public final class EasyPay {

    /** Code passed to IPayCallback.failed when the payment was not made. */
    public static final int ERROR_PAY = 2;

    /**
     * Test hook, for tests only: true makes the next payment report success(); it is reset to
     * false as that payment is answered. Default false: unpaid.
     */
    public static volatile boolean testResult = false;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private EasyPay() {
    }

    /** Starts a payment through payWay with payInfo; the outcome reaches callback later on the main thread. */
    public static <T> void pay(IPayStrategy<T> payWay, Activity activity, T payInfo, IPayCallback callback) {
        final boolean paid = testResult;
        testResult = false;
        MAIN.post(() -> {
            if (callback == null) {
                return;
            }
            if (paid) {
                callback.success();
            } else {
                callback.failed(ERROR_PAY, "");
            }
        });
    }
}
