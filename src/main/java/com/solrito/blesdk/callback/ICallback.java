/*
 * Reports a result object on success, or a numeric state and message on failure.
 */
package com.solrito.blesdk.callback;

public interface ICallback {

    void onSuccess(Object response);

    void onFailed(int state, String msg);
}
