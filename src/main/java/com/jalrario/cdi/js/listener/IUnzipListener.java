/*
 * Unzip outcome callbacks: success with data, failure with a code and message, or cancel, with no
 * progress callback.
 */
package com.jalrario.cdi.js.listener;

public interface IUnzipListener {

    void onSuccess(Object data);
    void onFail(int errCode, String errMsg);
    void onCancel();
}
