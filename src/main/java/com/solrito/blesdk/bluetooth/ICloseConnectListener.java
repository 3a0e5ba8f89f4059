/*
 * Reports how one disconnect request ended: a result text on success, or a failure code.
 */
package com.solrito.blesdk.bluetooth;

/**
 * 断开连接监听
 */
public interface ICloseConnectListener {
    void onSuccess(String result);

    void onFail(int code);
}
