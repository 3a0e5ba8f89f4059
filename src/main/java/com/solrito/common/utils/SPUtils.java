/*
 * Keeps one SPUtils per preferences file name in a static map, each wrapping the SharedPreferences
 * of that name. getInstance() with no name first resolves the platform's default file name.
 * Getters fall back to "", -1 or false when a key is absent. Every write or removal goes through a
 * fresh editor. Service.init must run first, because both the constructor and the default-name
 * lookup read the application context.
 */
package com.solrito.common.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One SharedPreferences file per name, opened through Service.getApplicationContext(). Writes are
 * committed synchronously, so a value is on disk when put returns.
 */
public final class SPUtils {

    /**
     * Guarded by the synchronized getInstance(String). Entries are never removed, so a name maps
     * to the same instance for the life of the process.
     */
    private static final Map<String, SPUtils> SP_UTILS_MAP = new HashMap<>();

    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = Service.getApplicationContext().getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
    }

    /**
     * The app's default preferences file.
     */
    public static SPUtils getInstance() {
        return getInstance(PreferenceManager.getDefaultSharedPreferencesName(Service.getApplicationContext()));
    }

    /**
     * Synchronized so that two threads asking for the same new name cannot each build and store
     * their own instance.
     */
    public static synchronized SPUtils getInstance(String name) {
        SPUtils spUtils = SP_UTILS_MAP.get(name);
        if (spUtils == null) {
            spUtils = new SPUtils(name);
            SP_UTILS_MAP.put(name, spUtils);
        }
        return spUtils;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * "" when absent.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    /**
     * -1 when absent.
     */
    public int getInt(String key) {
        // A stored -1 looks the same as an absent key; pass an explicit default when the
        // difference matters.
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    /**
     * false when absent.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }

    /**
     * Removes every key that contains part.
     */
    public void removeContainsKey(String part) {
        // Matching keys are gathered first and then removed through one editor, so all removals
        // land in a single commit. For example, part "user_" with keys user_id, user_name and
        // token removes the first two. An empty part removes every key, since contains("") is
        // always true.
        List<String> keys = new ArrayList<>();
        for (String key : sp.getAll().keySet()) {
            if (key.contains(part)) {
                keys.add(key);
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    public void clear() {
        sp.edit().clear().commit();
    }
}
