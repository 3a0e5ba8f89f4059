/*
 * Single-method callback reporting whether one message send succeeded.
 */
package com.solrito.serverservice.listener;

/**
 * <p>描述：类描述： 消息发送状态回调接口
 */
public interface MessageStateListener {

    void isSendSuccess(boolean isSendSuccess);
}
