/*
 * A process-wide IServerService that forwards every call to one ServerServiceImpl created in its
 * private constructor. getSingleInstance is the only way to obtain it. The adapter adds no checks
 * of its own, so call-order rules and error handling are those of ServerServiceImpl.
 */
package com.solrito.serverservice;

import com.solrito.serverservice.callback.ICallback;
import com.solrito.serverservice.callback.ILogCallback;
import com.solrito.serverservice.impl.ServerServiceImpl;
import com.solrito.serverservice.listener.NettyClientListener;

public class ServerServiceAdapter implements IServerService {

    private final ServerServiceImpl serverService;
    /**
     * Set once by getSingleInstance and then shared by every caller; the class itself never resets
     * it.
     */
    private static ServerServiceAdapter serviceAdapter;

    /**
     * Lazy creation: the unlocked null test skips the lock once the instance exists, and the
     * second test inside the class lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static ServerServiceAdapter getSingleInstance() {
        if (serviceAdapter == null) {
            synchronized (ServerServiceAdapter.class) {
                if (serviceAdapter == null) {
                    serviceAdapter = new ServerServiceAdapter();
                }
            }
        }
        return serviceAdapter;
    }

    /**
     * Private, so instances come only from getSingleInstance; each adapter owns exactly one
     * ServerServiceImpl for its lifetime.
     */
    private ServerServiceAdapter() {
        serverService = new ServerServiceImpl();
    }

    @Override
    public void init(String ipAddress, int socketPort, int reconnectCount, int reconnectInterval) {
        serverService.init(ipAddress, socketPort, reconnectCount, reconnectInterval);
    }

    @Override
    public void setListener(NettyClientListener listener) {
        serverService.setListener(listener);
    }

    @Override
    public void connect() {
        serverService.connect();
    }

    @Override
    public void sendData(String message, boolean consecutive, ICallback callback) {
        serverService.sendData(message, consecutive, callback);
    }

    @Override
    public void disconnect() {
        serverService.disconnect();
    }

    @Override
    public void setLogCallback(ILogCallback callback) {
        serverService.setLogCallback(callback);
    }
}
