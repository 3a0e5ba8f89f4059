package com.solrito.blesdk.util;

/**
 * 按匹配方式比较接收数据 (hex text) 与期望值, ignoring case.
 */
public class MatchValueUtil {

    /**
     * @param data  the received content
     * @param match the expected value
     * @param style rightMatch: data ends with match; contain: data contains match; allMatch: the
     *              two are equal; leftMatch and any other style: data starts with match
     */
    public static boolean isMatchValueByStyle(String data, String match, String style) {
        if (data == null || match == null) return false;
        String d = data.toUpperCase();
        String m = match.toUpperCase();
        if ("rightMatch".equalsIgnoreCase(style)) {
            return d.endsWith(m);
        } else if ("contain".equalsIgnoreCase(style)) {
            return d.contains(m);
        } else if ("allMatch".equalsIgnoreCase(style)) {
            return d.equals(m);
        }
        return d.startsWith(m);
    }
}
