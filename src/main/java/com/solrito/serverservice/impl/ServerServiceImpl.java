/*
 * Wraps one NettyTcpClient behind IServerService and forwards connection, listener and send calls
 * to it. init must run before setListener, connect and sendData, because each of those does
 * nothing while the client field is null. sendData turns the client's boolean send result into a
 * success or failure call on the caller's ICallback. Log callbacks go to the static LogUtil rather
 * than to the client.
 */
package com.solrito.serverservice.impl;

import com.solrito.serverservice.IServerService;
import com.solrito.serverservice.callback.ICallback;
import com.solrito.serverservice.callback.ILogCallback;
import com.solrito.serverservice.listener.MessageStateListener;
import com.solrito.serverservice.listener.NettyClientListener;
import com.solrito.serverservice.server.NettyTcpClient;
import com.solrito.serverservice.util.LogUtil;

public class ServerServiceImpl implements IServerService {
    private static final String TAG = ServerServiceImpl.class.getSimpleName();
    /**
     * Null until init runs; each later init replaces it with a freshly built client.
     */
    private NettyTcpClient mNettyTcpClient;

    @Override
    public void init(String ipAddress, int socketPort, int reconnectCount, int reconnectInterval) {
        // A new client replaces the field on every call; the old one is disconnected first.
        // Heartbeat data and the "$" packet separator are fixed here, so the server must split
        // packets on "$".
        disconnect();
        mNettyTcpClient = new NettyTcpClient.Builder()
                .setHost(ipAddress)//设置服务端地址
                .setTcpPort(socketPort) //设置服务端端口号
                .setMaxReconnectTimes(reconnectCount)
                .setReconnectIntervalTime(reconnectInterval)
                .setSendHeartBeat(true)  //设置是否发送心跳
                .setHeartBeatInterval(30)  //设置心跳间隔时间
                .setHeartBeatData("@01`03`11`")  //设置心跳数据
                .setPacketSeparator("$")  //设置分隔符，解决粘包问题
                .build();
    }

    @Override
    public void setListener(NettyClientListener listener) {
        if(mNettyTcpClient != null){
            // Only the current client gets this listener, and init builds a new client without it,
            // so call setListener again after every init.
            mNettyTcpClient.setListener(listener);
        }
    }

    @Override
    public void connect() {
        if(mNettyTcpClient != null){
            mNettyTcpClient.connect();//连接服务器
        }
    }

    @Override
    public void sendData(String message, boolean consecutive, ICallback callback) {
        if(mNettyTcpClient != null){
            // With no client, nothing is sent and the callback is never called, so the caller
            // hears neither success nor failure.
            mNettyTcpClient.sendMsgToServer(message, consecutive, new MessageStateListener() {
                @Override
                public void isSendSuccess(boolean isSendSuccess) {
                    if(isSendSuccess){
                        // Success carries a null result.
                        callback.onSuccess(null);
                    }else {
                        // Failure is reported with code 0 and an empty message; no detail from the
                        // client is passed on.
                        callback.onFailed(0, "");
                    }
                }
            });
        }
    }

    @Override
    public void disconnect() {
        if(mNettyTcpClient != null){
            mNettyTcpClient.disconnect();
        }
    }

    @Override
    public void setLogCallback(ILogCallback callback) {
        // Set through LogUtil's static method, so it works before init and is not tied to this
        // instance's client.
        LogUtil.setLogCallback(callback);
    }
}
