/*
 * Collects device identifiers and simple system facts for the app. getUniqueIdNew builds one
 * identifier from the IMEI or OAID (chosen by SDK level in getImeiOrOaid), the Android ID and the
 * hardware serial. It then adds a build-type suffix, hashes the result with toMD5 and keeps it in
 * a static cache, so the lookups run at most once per process while the result is non-empty. The
 * other methods report the line number, locale, Build fields and a coarse brand category.
 */
package com.solrito.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.solrito.common.utils.constant.BuildType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class DeviceUtil {

    private static final String TAG = "DeviceUtil";
    /**
     * Filled only by getUniqueIdNew. It holds the hash, or the raw id when hashing returned an
     * empty string. If the id itself came out empty, the cache stays empty and the next call
     * repeats every lookup.
     */
    private static String androidUniqueId = "";

    public static String getPhoneNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String number = tm.getLine1Number();
            LogUtil.d(TAG, "getPhoneNum number : " + number);
            return number;
        }
        return "";
    }

    public static String getUniqueIdNew(Context context) {
        // A cached id skips every lookup below, so later changes to the inputs never change the
        // returned id.
        if (!TextUtils.isEmpty(androidUniqueId)) {
            return androidUniqueId;
        }

        String imeiOrOaid = "";
        String androidID = "";
        String serial = "";
        String id = "";
        //IMEI
        try {
            // The IMEI below SDK 29, the OAID from 29 up.
            imeiOrOaid = getImeiOrOaid(context);
            serial = Build.SERIAL;
            // The literal unknown counts as no serial, so it neither blocks the Android ID
            // fallback below nor gets appended.
            if ("unknown".equals(serial)) {
                serial = "";
            }

            if (imeiOrOaid != null && !"".equals(imeiOrOaid)) {
                id = imeiOrOaid;
            }
            // Read last inside the shared try, so an exception in any earlier step skips it and
            // leaves androidID empty, which also disables the fallback below.
            androidID = DeviceIdentifier.getAndroidID(context);
        } catch (Exception e) {
            LogUtil.e(TAG, "getUniqueIdNew err: " + e.getMessage());
        }
        LogUtil.d(TAG, "oaid: " + imeiOrOaid);
        LogUtil.d(TAG, "androidID: " + androidID);
        LogUtil.d(TAG, "serial: " + serial);

        //没有有效的IMEI/OAID且没有序列号时，拼接androidID
        if (androidID != null && !"".equals(androidID)) {
            // androidID is used only when there is no usable IMEI/OAID (empty, or the all-zero
            // OAID) and no serial. Example: imeiOrOaid "", serial "", androidID "a1" gives id "a1". With
            // an all-zero OAID, androidID is appended after the zeros already in id.
            if ((TextUtils.isEmpty(id) || "00000000-0000-0000-0000-000000000000".equals(imeiOrOaid)) && TextUtils.isEmpty(serial)) {
                id += androidID;
            }
        }

        // A usable serial is always appended, and by the check above it rules out the Android ID.
        // Example: IMEI or OAID i9 and serial S1 give i9S1.
        if (!TextUtils.isEmpty(serial)) {
            id += serial;
        }
        LogUtil.d(TAG, "id: " + id);

        // Only the listed build types add their own name; any other build type leaves the id
        // unchanged, so the same device yields a different id per listed build type.
        if (Service.getBuildType() == BuildType.kaxiuspirit) { id += "kaxiuspirit"; }
        else if (Service.getBuildType() == BuildType.vehiclespirit) { id += "vehiclespirit"; }
        else if (Service.getBuildType() == BuildType.xingkaspirit) { id += "xingkaspirit"; }
        else if (Service.getBuildType() == BuildType.xtruckspirit) { id += "xtruckspirit"; }
        else if (Service.getBuildType() == BuildType.x003spirit) { id += "x003spirit"; }
        else if (Service.getBuildType() == BuildType.x005spirit) { id += "x005spirit"; }
        else if (Service.getBuildType() == BuildType.x003Plusspirit) { id += "x003Plusspirit"; }
        else if (Service.getBuildType() == BuildType.x005Plusspirit) { id += "x005Plusspirit"; }
        else if (Service.getBuildType() == BuildType.kxspirit) { id += "kxspirit"; }

        // toMD5 returns an empty string for an empty id or when MD5 is unavailable, and the raw id
        // is stored instead.
        androidUniqueId = toMD5(id);
        if (TextUtils.isEmpty(androidUniqueId)) {
            androidUniqueId = id;
        }
        return androidUniqueId;
    }

    /**
     * Below Android 10 (Q) the IMEI is requested; from Q on, the OAID is requested. An exception
     * is logged and an empty string returned, and the caller also handles a null result.
     */
    private static String getImeiOrOaid(Context context){
        String imeiOrOaid = "";
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                imeiOrOaid = DeviceIdentifier.getIMEI(context);
            } else {
                imeiOrOaid = DeviceIdentifier.getOAID(context);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getImei err: " + e.getMessage());
        }
        return imeiOrOaid;
    }

    /**
     * Hex-encodes the MD5 of the string's bytes in the default charset, two lowercase digits per
     * byte, so non-empty input always gives 32 characters.
     */
    public static String toMD5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] byteArray = md.digest(str.getBytes());
            StringBuilder md5StrBuff = new StringBuilder();
            for (byte b : byteArray) {
                // Masking maps a negative byte to 0..255; without it toHexString(-1) gives
                // ffffffff. A byte below 16 yields one digit, so 0x0A becomes a and is padded to
                // 0a.
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() < 2) {
                    md5StrBuff.append(0);
                }
                md5StrBuff.append(temp);
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same encoding for raw bytes; only null returns early, so an empty array still yields a
     * 32-character digest.
     */
    public static String toMD5(byte[] input) {
        if (input == null) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] byteArray = md.digest(input);
            StringBuilder md5StrBuff = new StringBuilder();
            for (byte b : byteArray) {
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() < 2) {
                    md5StrBuff.append(0);
                }
                md5StrBuff.append(temp);
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取系统语言
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统语言列表
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static BrandType getDeviceBrandType() {
        String brand = Build.BRAND;
        // Lower-casing both sides makes the match case-insensitive but still exact, so a brand
        // with extra characters falls through to other; two brand strings share one constant.
        brand = brand.toLowerCase();

        if ("Xiaomi".toLowerCase().equals(brand)) {
            return BrandType.xiaomi;
        }else if ("HUAWEI".toLowerCase().equals(brand) || "HONOR".toLowerCase().equals(brand)) {
            return BrandType.huawei;
        }else if ("OPPO".toLowerCase().equals(brand)) {
            return BrandType.oppo;
        } else if ("vivo".toLowerCase().equals(brand)) {
            return BrandType.vivo;
        }

        return BrandType.other;
    }

    public enum BrandType {
        xiaomi,
        huawei,
        oppo,
        vivo,
        other
    }
}
