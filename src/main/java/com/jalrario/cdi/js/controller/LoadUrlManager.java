/*
 * Lazily creates one shared instance, which keeps the Context from whichever call created it, and
 * loads a given URL into a WebView.
 */
package com.jalrario.cdi.js.controller;

import android.content.Context;
import android.webkit.WebView;

public class LoadUrlManager {

    private static LoadUrlManager loadUrlManager;
    private Context context;
    private String TAG = "LoadManager";

    private LoadUrlManager() {

    }

    private LoadUrlManager(Context context) {
        this.context = context;

    }

    /**
     * Only the first call stores its context; later calls return the existing instance and ignore
     * their argument.
     */
    public static LoadUrlManager getSingleInstance(Context context) {
        if (loadUrlManager == null) {
            synchronized (LoadUrlManager.class) {
                if (loadUrlManager == null) {
                    loadUrlManager = new LoadUrlManager(context);
                }

            }
        }

        return loadUrlManager;
    }

    public void loadLocalPath(WebView bridgeWebView, String route) {
        if (bridgeWebView != null) {
            // Posting queues loadUrl on the view's UI thread, so background threads may call this.
            // A null view is skipped.
            bridgeWebView.post(new Runnable() {
                @Override
                public void run() {
                    bridgeWebView.loadUrl(route);
                }
            });
        }
    }
}
