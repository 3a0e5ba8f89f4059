/*
 * Stand-in for com.github.gzuliyujiang.oaid's DeviceIdentifier (not served here): only the
 * members this app calls. No OAID provider service is present, so getOAID answers "".
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceIdentifier {

    private DeviceIdentifier() {
    }

    /** Settings.Secure.ANDROID_ID, or "" when the system has none. */
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The phone's IMEI, or "" when it cannot be read (no telephony, no permission). */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /** The OAID from a vendor's id service; there is none here, so always "". */
    public static String getOAID(Context context) {
        return "";
    }
}
