package com.solrito.common.utils;

import android.content.Context;

import com.solrito.common.utils.constant.Constants;

/**
 * Read access to values the H5 pages cache through JsEventHandler.Ex_CacheWrite.
 */
public class CacheUtil {

    private static CacheUtil cacheUtil;

    private CacheUtil() {
    }

    /**
     * The values live in SPUtils (application context), so the context given is not kept.
     */
    public static synchronized CacheUtil getSingleInstance(Context context) {
        if (cacheUtil == null) {
            cacheUtil = new CacheUtil();
        }
        return cacheUtil;
    }

    /**
     * The login token the H5 pages stored under "token"; "" when not logged in.
     */
    public String getToken() {
        return SPUtils.getInstance().getString(Constants.TOKEN);
    }
}
