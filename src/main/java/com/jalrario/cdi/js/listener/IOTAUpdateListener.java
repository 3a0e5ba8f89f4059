/*
 * Update callbacks: success with data, failure with a code and message, or a progress value.
 */
package com.jalrario.cdi.js.listener;

public interface IOTAUpdateListener {

    void onSuccess(Object data);
    void onFailed(int errCode, String errMsg);
    void onProgressChanged(int total);
}
