/*
 * Sink for log text, registered through IServerService.setLogCallback.
 */
package com.solrito.serverservice.callback;

public interface ILogCallback {

    void serverLogCallback(String content);
}
