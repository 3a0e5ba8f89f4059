package com.solrito.blesdk.callback;

public interface IComLogCallback {
    /**
     * SDK 通讯日志的回调
     * @param data 通讯内容
     */
    public void bleLogCallback(String data);
}
