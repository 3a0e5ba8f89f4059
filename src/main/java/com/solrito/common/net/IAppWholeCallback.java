/*
 * Callbacks for app-wide session, token and user-state events.
 */
package com.solrito.common.net;

public interface IAppWholeCallback {

    void onTokenInvalid();

    void onSessionOutOfDate(Object result);

    void onDeviceSessionOutOfDate();

    void onUserDisable();

    boolean hasActivityInForeground();
}
