package com.solrito.blesdk.bluetooth;

/**
 * 写特征值监听
 */
public interface IWriteCharacterListener {
    /**
     * @param value hex of the packet just accepted, or null once the last packet was written
     */
    void onSuccess(String value);

    void onFail(int code, String msg);
}
