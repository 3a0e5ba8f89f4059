package com.solrito.blesdk.bluetooth;

/**
 * 搜索状态监听
 */
public interface IStateChangeListener {
    /**
     * @param state 0 not scanning, 1 scanning, 2 a device was found
     */
    void onChange(int state);
}
