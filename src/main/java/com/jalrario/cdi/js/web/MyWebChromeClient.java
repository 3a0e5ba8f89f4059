/*
 * Passes browser-side events from a WebView to two optional callbacks. Console output goes to an
 * ICallbackListener, while custom views, file choosers and permission requests go to an
 * ICustomViewCallback. Script dialogs and progress keep the default WebChromeClient behaviour.
 * ConfigManager sets both callbacks, and every use checks them for null.
 */
package com.jalrario.cdi.js.web;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalrario.cdi.js.listener.ICallbackListener;
import com.jalrario.cdi.js.listener.ICustomViewCallback;

/**
 * desc: 自定义WebChromeClient
 */
public class MyWebChromeClient extends WebChromeClient {

    // 回调监听器
    private ICallbackListener listener;
    // 自定义视图回调
    private ICustomViewCallback customViewCallback;


    public void setListener(ICallbackListener listener) {
        this.listener = listener;
    }

    public void setCustomViewCallback(ICustomViewCallback customViewCallback) {
        this.customViewCallback = customViewCallback;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (listener != null) {
            // Console messages are forwarded only when a listener is set and the text is
            // non-empty, prefixed with a log label. The super call still runs, so the default
            // return value is kept.
            if (consoleMessage != null && !TextUtils.isEmpty(consoleMessage.message())) {
                String log = "web日志: " + consoleMessage.message();
                listener.onCallback(log);
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The default handling runs first. Then the callback gets the view and the callback it
        // must call to leave the custom view.
        super.onShowCustomView(view, callback);
        if (customViewCallback != null) {
            customViewCallback.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (customViewCallback != null) {
            customViewCallback.onHideCustomView();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (customViewCallback != null) {
            // When the callback is set, its return value decides the result. By the
            // WebChromeClient contract, returning true obliges it to deliver a result through
            // filePathCallback later.
            return customViewCallback.onShowFileChooser(filePathCallback, fileChooserParams);
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (customViewCallback != null) {
            // The geolocation case is signalled with a null request and true. The callback can
            // tell it apart from onPermissionRequest, which passes the real request and false.
            customViewCallback.onRequestPermission(null, true);
        }
        // Only the app's own pages (file:// from the bundled zip) get the location; other origins are refused.
        callback.invoke(origin, origin != null && origin.startsWith("file:"), false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (customViewCallback != null) {
            // The request is only forwarded here, and granting or denying it is left to the
            // callback.
            customViewCallback.onRequestPermission(request, false);
        }
    }
}
