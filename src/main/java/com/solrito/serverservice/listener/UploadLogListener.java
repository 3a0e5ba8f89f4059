/*
 * Callbacks FTPClientUtils uses to report connection success, failures and finished uploads.
 */
package com.solrito.serverservice.listener;

public interface UploadLogListener {
    void onConnectFTPSuccess();

    void onUploadFailed(int code, String msg);

    void onUploadFinished();
}
