package com.solrito.common.crash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.solrito.common.utils.AppUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash screen: install replaces the default uncaught-exception handler with one that opens
 * DefaultErrorActivity (declared in its own process, ":error_activity") with the stack trace and a
 * CaocConfig, then kills the crashed process. The error screen restarts or closes the app.
 */
public final class CustomActivityOnCrash {

    private static final String TAG = "CustomActivityOnCrash";

    private static final String EXTRA_CONFIG = "com.solrito.common.crash.EXTRA_CONFIG";
    private static final String EXTRA_STACK_TRACE = "com.solrito.common.crash.EXTRA_STACK_TRACE";

    /**
     * Keeps the intent below the binder transaction limit.
     */
    private static final int MAX_STACK_TRACE_SIZE = 131071;

    private CustomActivityOnCrash() {
    }

    /**
     * A crash whose trace runs through DefaultErrorActivity itself goes to the previous handler
     * instead, so a failing error screen does not open itself again.
     */
    public static void install(Context context) {
        final Context appContext = context.getApplicationContext();
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (oldHandler instanceof CrashHandler) {
            return;
        }
        final CaocConfig config = new CaocConfig();
        config.restartActivityClass = guessRestartActivityClass(appContext);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext, config, oldHandler));
    }

    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Context appContext;
        private final CaocConfig config;
        private final Thread.UncaughtExceptionHandler oldHandler;

        CrashHandler(Context appContext, CaocConfig config, Thread.UncaughtExceptionHandler oldHandler) {
            this.appContext = appContext;
            this.config = config;
            this.oldHandler = oldHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e(TAG, "App has crashed, executing CustomActivityOnCrash's UncaughtExceptionHandler", throwable);
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            String stackTrace = sw.toString();
            if (stackTrace.contains(DefaultErrorActivity.class.getName())) {
                if (oldHandler != null) {
                    oldHandler.uncaughtException(thread, throwable);
                    return;
                }
            } else {
                if (stackTrace.length() > MAX_STACK_TRACE_SIZE) {
                    String disclaimer = " [stack trace too large]";
                    stackTrace = stackTrace.substring(0, MAX_STACK_TRACE_SIZE - disclaimer.length()) + disclaimer;
                }
                Intent intent = new Intent(appContext, DefaultErrorActivity.class);
                intent.putExtra(EXTRA_STACK_TRACE, stackTrace);
                intent.putExtra(EXTRA_CONFIG, config);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                appContext.startActivity(intent);
            }
            killCurrentProcess();
        }
    }

    /**
     * The app's launcher activity, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> guessRestartActivityClass(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The config the crash handler put in the intent.
     */
    public static CaocConfig getConfigFromIntent(Intent intent) {
        return (CaocConfig) intent.getSerializableExtra(EXTRA_CONFIG);
    }

    private static String getStackTraceFromIntent(Intent intent) {
        return intent.getStringExtra(EXTRA_STACK_TRACE);
    }

    /**
     * App version, date, device and the stack trace, as shown and copied by the error screen.
     */
    public static String getAllErrorDetailsFromIntent(Context context, Intent intent) {
        String dateFormatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return "Build version: " + AppUtil.getAppVersionName(context) + " \n"
                + "Current date: " + dateFormatted + " \n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + " \n"
                + "Android: " + Build.VERSION.RELEASE + " \n \n"
                + "Stack trace:  \n"
                + getStackTraceFromIntent(intent);
    }

    /**
     * Opens the config's restart activity as a fresh task, then ends this process.
     */
    public static void restartApplication(Activity activity, CaocConfig config) {
        Intent intent = new Intent(activity, config.getRestartActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        activity.finish();
        activity.startActivity(intent);
        killCurrentProcess();
    }

    public static void closeApplication(Activity activity, CaocConfig config) {
        activity.finish();
        killCurrentProcess();
    }

    private static void killCurrentProcess() {
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
