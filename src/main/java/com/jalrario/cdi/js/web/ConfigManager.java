/*
 * Applies one fixed set of WebView settings and wires in this package's WebViewClient and
 * WebChromeClient, handing each the listener it forwards events to. Callers run configWebView once
 * on a WebView before loading pages, so that page-state, console, custom-view, file-chooser and
 * permission events reach the given listeners. The same view is returned for chaining.
 */
package com.jalrario.cdi.js.web;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solrito.common.utils.Service;
import com.solrito.common.utils.constant.BuildType;
import com.jalrario.cdi.js.listener.ICallbackListener;
import com.jalrario.cdi.js.listener.ICustomViewCallback;
import com.jalrario.cdi.js.listener.IPageStateListener;

/**
 * desc: WebView配置管理类
 */
public class ConfigManager {


    /**
     * 配置WebView相关参数
     *
     * @param context             上下文
     * @param webView             WebView对象
     * @param pageListener        页面状态监听器
     * @param callbackListener    返回结果监听器
     * @param customViewCallback  自定义视图回调
     * @return                    WebView对象
     */
    public static WebView configWebView(Context context, WebView webView,
                                        IPageStateListener pageListener,
                                        ICallbackListener callbackListener,
                                        ICustomViewCallback customViewCallback) {

        // A null view skips all setup and comes back as null. A view whose getSettings() yields
        // null still gets both clients attached.
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webSettings.setUseWideViewPort(false);
                webSettings.setLoadWithOverviewMode(false);
                // Fixed at 100 percent, so page text is not scaled by the system font size
                // setting.
                webSettings.setTextZoom(100);
                webSettings.setJavaScriptEnabled(true);
                // Location access in pages is switched on only for the kaxiuspirit build type, and
                // MyWebChromeClient then decides which origins get it.
                if (BuildType.kaxiuspirit == Service.getBuildType()) {
                    webSettings.setGeolocationEnabled(true);// 开启地理位置
                }
                webSettings.setDomStorageEnabled(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setMediaPlaybackRequiresUserGesture(false);// 设置播放视频不需要手动操作
                webSettings.setAllowFileAccess(true);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowContentAccess(true);
                // Every load goes to the network instead of the HTTP cache, so changed pages show
                // at once at the cost of refetching them.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                // android 5.0之后不允许加载网页的http和https混合内容，需要添加下面的配置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
            }

            // New client objects are made on each call and replace any clients set earlier. Null
            // listeners are allowed because both clients check for null before forwarding.
            MyJsWebViewClient webViewClient = new MyJsWebViewClient();
            webViewClient.setListener(pageListener);
            MyWebChromeClient webChromeClient = new MyWebChromeClient();
            webChromeClient.setListener(callbackListener);
            webChromeClient.setCustomViewCallback(customViewCallback);

            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);

        }

        return webView;
    }
}
