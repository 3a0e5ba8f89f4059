/*
 * Reports page load start, finish and errors to an optional IPageStateListener, and routes every
 * link the user follows. Links with the three map-app schemes go to an external app, and all
 * others load inside the same WebView. The listener comes from ConfigManager via setListener and
 * may stay null.
 */
package com.jalrario.cdi.js.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.Service;
import com.jalrario.cdi.js.listener.IPageStateListener;

/**
 * desc: 自定义WebViewClient
 */
public class MyJsWebViewClient extends WebViewClient {

    // 页面状态监听器
    private IPageStateListener listener;


    public void setListener(IPageStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // The log line is wrapped so that an exception while building it cannot stop the listener
        // from hearing of the failure.
        try {
            LogUtil.e("MyWebViewClient", "加载UI失败：" + error.getDescription() + " url:" + request.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onFailed(error);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onFinish();
        }
        if (view != null) {
            // Once a page has loaded, the view is switched to a hardware layer for drawing.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            // 地图应用的链接交给外部应用打开
            if (url.startsWith("androidamap:") || url.startsWith("baidumap:") || url.startsWith("qqmap:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity. If no app handles the scheme, the exception
                    // is caught and the link is dropped.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Service.getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                view.loadUrl(url);
            }
        }else {
            view.loadUrl(request.toString());
        }
        // Returning true tells the WebView not to handle the navigation itself, since each branch
        // above has already dealt with it.
        return true;
    }
}
