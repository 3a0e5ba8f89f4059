/*
 * Turns system Bluetooth broadcasts into calls on an optional IBleListener set through
 * setListener. Adapter changes to off or on call onClose or onOpen, while ACL link connects and
 * disconnects are only logged.
 */
package com.jalrario.cdi.js.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrito.common.utils.LogUtil;
import com.jalrario.cdi.js.listener.IBleListener;

public class BleStateBroadcastReceiver extends BroadcastReceiver {
    String TAG = "BleStateBroadcastReceiver";
    /**
     * May stay null; every call on it is guarded, so without a listener the receiver only logs.
     */
    private IBleListener listener;

    public void setListener(IBleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra gives 0, which matches neither STATE_OFF nor STATE_ON. Such an
                // intent, and the turning-on and turning-off states, produce no callback.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        //蓝牙关闭
                        LogUtil.d(TAG, "蓝牙设备已关闭");
                        if (listener != null) {
                            listener.onClose();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        //蓝牙开启
                        if (listener != null) {
                            listener.onOpen();
                        }
                        LogUtil.d(TAG, "蓝牙设备已开启");
                        break;
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                //蓝牙连接
                LogUtil.d(TAG, "蓝牙设备已连接");
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                //蓝牙断开
                LogUtil.d(TAG, "蓝牙设备已断开");
                break;
        }
    }
}
