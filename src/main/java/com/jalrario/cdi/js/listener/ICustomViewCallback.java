/*
 * Mirrors WebChromeClient hooks for full-screen custom views, file choosers and permission
 * requests. As in WebChromeClient, onShowFileChooser returns whether it will deliver a result
 * through filePathCallback.
 */
package com.jalrario.cdi.js.listener;

import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public interface ICustomViewCallback {

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void onRequestPermission(PermissionRequest request, boolean isVideoPermission);
}
