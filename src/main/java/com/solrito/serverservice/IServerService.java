/*
 * Contract for a socket client service: configure address, port and reconnect limits, attach
 * listeners, connect, send messages with result callbacks, and disconnect.
 */
package com.solrito.serverservice;

import com.solrito.serverservice.callback.ICallback;
import com.solrito.serverservice.callback.ILogCallback;
import com.solrito.serverservice.listener.NettyClientListener;

public interface IServerService {

    void init(String ipAddress, int socketPort, int reconnectCount, int reconnectInterval);

    void setListener(NettyClientListener listener);

    void connect();

    void sendData(String message, boolean consecutive, ICallback callback);

    void disconnect();

    void setLogCallback(ILogCallback callback);
}
