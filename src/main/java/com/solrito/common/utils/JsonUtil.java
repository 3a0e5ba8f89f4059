/*
 * Converts between objects and JSON text with fastjson, turning failures into empty results
 * instead of exceptions. Serializing returns "" for a null object or a failure. Parsing returns
 * null for null or empty text, or for text fastjson rejects, and logs the rejected text through
 * LogUtil.e.
 */
package com.solrito.common.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

/**
 * json解析转化为实体类,转换为json字符串
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    public static String toJSONString(Object object) {
        if (null == object) {
            return "";
        }

        String result = "";
        try {
            result = JSON.toJSONString(object);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

        return TextUtils.isEmpty(result) ? "" : result;
    }

    public static String toJSONStrWithSerializer(Object object) {
        if (null == object) {
            return "";
        }
        String result = "";
        try {
            // DisableCircularReferenceDetect makes fastjson write every repeated object in full
            // rather than as a "$ref" reference to an earlier one.
            result = JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
        } catch (Exception e) {
            // If that fails, it serializes again with fastjson's default features, which keep
            // reference detection on.
            result = JSON.toJSONString(object);
            e.printStackTrace();
        }
        return TextUtils.isEmpty(result) ? "" : result;
    }

    public static <T> T parseObject(String data, Class<T> clazz) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            // Any parse or type-mapping failure returns null, so null stands for both empty input
            // and bad input.
            return JSON.parseObject(data, clazz);
        } catch (Exception e) {
            LogUtil.e(TAG,"parseObject text: "+data);
            return null;
        }
    }

    public static JSONObject parseObject(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            return JSON.parseObject(data);
        } catch (Exception e) {
            LogUtil.e(TAG,"parseObject text: "+data);
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> parseArray(String data, Class<T> clazz) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            return JSON.parseArray(data, clazz);
        } catch (Exception e) {
            LogUtil.e(TAG,"parseArray text: "+data);
            e.printStackTrace();
            return null;
        }
    }
}
