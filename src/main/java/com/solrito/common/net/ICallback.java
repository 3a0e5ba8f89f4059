/*
 * Result callback for a request: a result, or an error code and message.
 */
package com.solrito.common.net;

public interface ICallback {

    void onSuccess(Object result);

    void onFailed(int errCode, String errMsg);
}
