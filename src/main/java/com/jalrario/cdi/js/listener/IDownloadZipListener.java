/*
 * Download outcome callbacks: success with data, failure with a code and message, progress, or
 * cancellation.
 */
package com.jalrario.cdi.js.listener;

public interface IDownloadZipListener {
    void onSuccess(Object data);
    void onFail(int errCode, String errMsg);
    void onProgress(int progress);
    void onCancel();
}
