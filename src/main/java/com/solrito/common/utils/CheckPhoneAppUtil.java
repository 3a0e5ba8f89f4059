/*
 * Checks whether particular pay and map apps are installed. Each public check passes a fixed
 * package name to isInstalled, which asks the PackageManager for that package's info and turns
 * success into true and NameNotFoundException into false.
 */
package com.solrito.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether well-known apps (pay, maps) are installed, by their package names.
 */
public class CheckPhoneAppUtil {

    private static final String WECHAT = "com.tencent.mm";
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    private static final String GAODE_MAP = "com.autonavi.minimap";
    private static final String TENCENT_MAP = "com.tencent.map";
    private static final String BAIDU_MAP = "com.baidu.BaiduMap";

    public static boolean isWeixinAvailable(Context context) {
        return isInstalled(context, WECHAT);
    }

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, ALIPAY);
    }

    public static boolean isGaudMap(Context context) {
        return isInstalled(context, GAODE_MAP);
    }

    public static boolean isTencentMap(Context context) {
        return isInstalled(context, TENCENT_MAP);
    }

    public static boolean isBaiduMap(Context context) {
        return isInstalled(context, BAIDU_MAP);
    }

    /**
     * The returned info is thrown away. Flags 0 asks for no extra details, because only whether
     * the lookup throws matters.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
