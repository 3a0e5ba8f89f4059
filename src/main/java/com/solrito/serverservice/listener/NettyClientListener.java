package com.solrito.serverservice.listener;

/**
 * <p>描述：类描述： 客户端与服务端请求的回调接口
 */
public interface NettyClientListener {


    /**
     * 当服务端有请求响应的时候回调
     * @param msg
     * @param code
     */
    void onMessageResponseClient(Object msg, int code);

    /**
     * 当与服务端的连接发生改变的时候回调
     * @param state
     * @param code
     */
    void onClientStatusConnectChanged(int state, int code);
}
