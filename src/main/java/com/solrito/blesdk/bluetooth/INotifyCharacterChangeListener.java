/*
 * Tells whether switching notifications of one characteristic succeeded or failed, with a code on
 * failure.
 */
package com.solrito.blesdk.bluetooth;

/**
 * 开启特征值通知监听
 */
public interface INotifyCharacterChangeListener {
    void onNotify();

    void onFail(int code);
}
