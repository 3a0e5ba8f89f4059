/*
 * Assembles a DeviceInfo snapshot from the id made by DeviceUtil, strings cached through SPUtils,
 * the Build fields and the app version name. Nothing here writes the SPUtils keys, so each field
 * holds whatever other code stored last. The two helpers read and write one string in a named
 * private SharedPreferences file.
 */
package com.solrito.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.solrito.common.utils.bean.DeviceInfo;

public class DevicesUtil {


    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        // Below Android 10 the id path reads the IMEI, so phoneId is set only when
        // READ_PHONE_STATE is granted and is otherwise left at DeviceInfo's default; from Q on it
        // is always set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 判断是否有READ_PHONE_STATE权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                deviceInfo.setPhoneId(DeviceUtil.getUniqueIdNew(context));
            }
        } else {
            deviceInfo.setPhoneId(DeviceUtil.getUniqueIdNew(context));
        }

        String userPhoneNum = SPUtils.getInstance().getString("loginPhone");
        String serNum = SPUtils.getInstance().getString("serialNum");
        deviceInfo.setPhone(userPhoneNum);
        deviceInfo.setSerialNum(serNum);

        String serverTime = SPUtils.getInstance().getString("serverDate");
        String serverVer = SPUtils.getInstance().getString("serverVer");
        String vipDate = SPUtils.getInstance().getString("vipDate");
        String registerDate = SPUtils.getInstance().getString("registerDate");
        String logoffCount = SPUtils.getInstance().getString("logoffCount");
        String taskId = SPUtils.getInstance().getString("taskId");
        String hardWareVer = SPUtils.getInstance().getString("hardwareVer");
        int unit = SPUtils.getInstance().getInt("unitSwitch", 0);
        deviceInfo.setUnitSwitch(unit);

        String language = LanguageUtil.getLanguage();
        // The key joins taskId and the current language. For example, taskId 12 and language en
        // read cdbVer12en.
        String diagnoseVer = SPUtils.getInstance().getString("cdbVer" + taskId + language);



        boolean isLogin = SPUtils.getInstance().getBoolean("isLogin");
        // The stored head image is copied only while logged in; otherwise headImgBase64 stays
        // unset.
        if (isLogin) {
            String userHeadPhotoBase64 = SPUtils.getInstance().getString("headImgBase64");

            deviceInfo.setHeadImgBase64(userHeadPhotoBase64);
        }
        deviceInfo.setServerTime(serverTime);
        deviceInfo.setServerVer(serverVer);
        deviceInfo.setTaskId(taskId);
        deviceInfo.setVipEndTime(vipDate);
        deviceInfo.setRegisterTime(registerDate);
        deviceInfo.setLogoffCount(logoffCount);
        deviceInfo.setHardwareVer(hardWareVer);
        deviceInfo.setDiagnoseVer(diagnoseVer);

        // A serial ending in T or t marks a test device, so AB12T sets isTest to 1 and any other
        // serial leaves it unset. The empty check keeps substring off an empty string.
        if (!TextUtils.isEmpty(serNum) && serNum.substring(serNum.length() - 1).equalsIgnoreCase("T"))
            deviceInfo.setIsTest("1");
        deviceInfo.setPhoneBrand(DeviceUtil.getDeviceBrand());
        deviceInfo.setPhoneModel(DeviceUtil.getSystemModel());
        deviceInfo.setSystemVersion(DeviceUtil.getSystemVersion());
        String version = AppUtil.getAppVersionName(context.getApplicationContext());
        if (!TextUtils.isEmpty(version)) {
            // Every B is removed, not only a trailing one, and V is prefixed: 1.2.3B becomes
            // V1.2.3. An empty or null name is stored as is.
            version = "V" + version.replace("B", "");
        }
        deviceInfo.setAppVersion(version);
        return deviceInfo;
    }


    public static String getCategoryVer(Context context, String fileName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Returns an empty string when the file has no value for the key.
        return preferences.getString(key, "");
    }


    public static void saveCategoryVer(Context context, String fileName, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // getCategoryVer sees the new value immediately.
        editor.putString(key, value).apply();
    }
}
