package com.jalrario.cdi;

import android.app.Application;

import com.solrito.blesdk.ComDeviceSdk;
import com.solrito.common.crash.CustomActivityOnCrash;
import com.solrito.common.utils.Service;
import com.jalrario.cdi.js.controller.FileManager;

/**
 * Application: sets up the app-wide parts before any activity starts.
 */
public class AppApplication extends Application {

    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // First: LogUtil, DataParseUtil and ServerResultInfo read Service when they load.
        Service.init(this, BuildConfig.FLAVOR);
        // Uncaught exceptions open DefaultErrorActivity.
        CustomActivityOnCrash.install(this);
        // Context of the static path helpers (web pages, CDB files).
        FileManager.getSingleInstance().init(this);
        // The BLE service needs a context before the adapter is opened.
        ComDeviceSdk.getSingleInstance().init(this);
    }
}
