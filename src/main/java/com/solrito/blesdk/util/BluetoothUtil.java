/*
 * Small Android helpers: one reports whether the Bluetooth adapter is present and switched on, the
 * other opens the system Bluetooth settings screen.
 */
package com.solrito.blesdk.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

public class BluetoothUtil {


    /**
     * 检查蓝牙是否可用
     *
     * @param context
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter mBluetoothAdapter = null;
        try {
            BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            // All three checks must pass; any exception while fetching the manager or adapter is
            // printed and reported as false.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 跳转到蓝牙设置页面
     */
    public static void toBluetoothSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        // NEW_TASK lets this start from a non-Activity context such as an application context,
        // which Android otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
