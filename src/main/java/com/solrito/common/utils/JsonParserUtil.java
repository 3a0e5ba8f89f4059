/*
 * Reads single typed values from a fastjson JSONObject by key without letting exceptions escape.
 * Each getter wraps its read in a try, logs the exception message through LogUtil.e under the
 * class tag, and returns a fallback instead: an empty string, false, or -1 for the numeric
 * getters.
 */
package com.solrito.common.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * Json解析
 */
public class JsonParserUtil {
    private static String TAG = "JsonParserUtil";

    public static String getString(JSONObject jsonObject, String key) {
        // Returned only when the read throws, for example a NullPointerException when jsonObject
        // is null.
        String value = "";
        try {
            value = jsonObject.getString(key);
        } catch (Exception e) {
            LogUtil.e(TAG, "getString : " + e.getMessage());
        }
        return value;
    }

    public static Boolean getBoolean(JSONObject jsonObject, String key) {
        Boolean value = false;
        try {
            value = jsonObject.getBoolean(key);
        } catch (Exception e) {
            LogUtil.e(TAG, "getBoolean : " + e.getMessage());
        }
        return value;
    }

    public static int getIntValue(JSONObject jsonObject, String key) {
        // -1 comes back only when the read fails, such as a value that can't be converted to an
        // int, so a stored -1 and a failure look the same to the caller.
        int value = -1;
        try {
            value = jsonObject.getIntValue(key);
        } catch (Exception e) {
            LogUtil.e(TAG, "getIntValue : " + e.getMessage());
        }
        return value;
    }

    public static float getFloatValue(JSONObject jsonObject, String key) {
        float value = -1;
        try {
            value = jsonObject.getFloatValue(key);
        } catch (Exception e) {
            LogUtil.e(TAG, "getFloatValue : " + e.getMessage());
        }
        return value;
    }

    public static double getDoubleValue(JSONObject jsonObject, String key) {
        double value = -1;
        try {
            value = jsonObject.getDoubleValue(key);
        } catch (Exception e) {
            LogUtil.e(TAG, "getDoubleValue : " + e.getMessage());
        }
        return value;
    }

}
