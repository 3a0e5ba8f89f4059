package com.solrito.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrito.common.utils.constant.BuildType;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide application context, build flavour and HTTP cookies. init must run (in the
 * Application) before LogUtil, DataParseUtil or ServerResultInfo are first used.
 */
public class Service {

    private static final String COOKIE_PREFS = "cookies";
    private static final String COOKIE_KEY = "cookies";

    private static Context applicationContext;
    private static BuildType buildType = BuildType.hukaspirit;

    /**
     * @param buildType the flavour name, as BuildType values spell it; an unknown name gives
     *                  hukaspirit
     */
    public static void init(Context appContext, String buildType) {
        applicationContext = appContext.getApplicationContext();
        Service.buildType = BuildType.hukaspirit;
        for (BuildType type : BuildType.values()) {
            if (type.getValue().equals(buildType)) {
                Service.buildType = type;
                break;
            }
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Never null.
     */
    public static BuildType getBuildType() {
        return buildType;
    }

    /**
     * The Set-Cookie values saved last, kept across restarts; empty when none.
     */
    public static HashSet<String> getCookies() {
        Set<String> stored = cookiePrefs().getStringSet(COOKIE_KEY, null);
        return stored == null ? new HashSet<String>() : new HashSet<>(stored);
    }

    /**
     * Replaces the stored cookies.
     */
    public static void saveCookies(HashSet<String> cookies) {
        cookiePrefs().edit().putStringSet(COOKIE_KEY, new HashSet<>(cookies)).commit();
    }

    private static SharedPreferences cookiePrefs() {
        return applicationContext.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }
}
