/*
 * Sends form posts through a single lazily built client. post turns the parameter map into a form
 * body, lets resolveUrl swap in the host saved under PARAM_HTTP_HOST, and enqueues the call. Every
 * outcome, including a URL that will not parse, is posted through mainHandler, so the callback
 * never runs inside post or on an OkHttp thread.
 */
package com.solrito.common.net.impl.https;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solrito.common.net.ICallback;
import com.solrito.common.net.impl.interceptors.AddCookiesInterceptor;
import com.solrito.common.net.impl.interceptors.ReceivedCookiesInterceptor;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.SPUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form posts over one shared OkHttp client that sends and stores cookies. Results reach the
 * callback on the main thread.
 */
public class HttpClientUtil {

    private static final String TAG = "HttpClientUtil";

    /**
     * SPUtils key: when set (e.g. "http://127.0.0.1:8089"), its scheme, host and port replace those
     * of every requested URL; path and query stay.
     */
    public static final String PARAM_HTTP_HOST = "config.httpHost";

    /**
     * Volatile, so the double-checked locking in getSingleInstance cannot hand another thread a
     * half-built instance.
     */
    private static volatile HttpClientUtil httpClientUtil;

    private final OkHttpClient client;
    /**
     * OkHttp runs its callbacks on its own threads, so every result is re-posted through this
     * handler to reach the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClientUtil() {
        client = new OkHttpClient.Builder()
                .addInterceptor(new AddCookiesInterceptor())
                .addInterceptor(new ReceivedCookiesInterceptor())
                .build();
    }

    public static HttpClientUtil getSingleInstance() {
        if (httpClientUtil == null) {
            synchronized (HttpClientUtil.class) {
                // Checked a second time under the lock, so two threads racing past the first check
                // still build only one client.
                if (httpClientUtil == null) {
                    httpClientUtil = new HttpClientUtil();
                }
            }
        }
        return httpClientUtil;
    }

    /**
     * Posts params as a form (values as text, null as ""). A 2xx answer gives
     * callback.onSuccess(body text); another status gives onFailed(status, message), and a failed
     * connection onFailed(-1, error text).
     */
    public void post(String url, Map<String, Object> params, final ICallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each value becomes its string form, so an Integer 5 is sent as "5".
                form.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        HttpUrl httpUrl = resolveUrl(url);
        // This is also reached when the saved host rewrites nothing and the URL itself fails to
        // parse; the failure still arrives later on the main thread.
        if (httpUrl == null) {
            deliverFailure(callback, -1, "bad url: " + url);
            return;
        }
        Request request = new Request.Builder().url(httpUrl).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "post " + call.request().url() + " failed: " + e);
                deliverFailure(callback, -1, e.getMessage() == null ? e.toString() : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String message = response.message();
                String body;
                try {
                    // The body is read before the finally block closes the response. The text is
                    // read for any status, but only a 2xx answer passes it on.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    deliverFailure(callback, -1, e.toString());
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    deliverFailure(callback, code, message);
                    return;
                }
                final String result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the result is then dropped.
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    private void deliverFailure(final ICallback callback, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * url with its scheme, host and port taken from the PARAM_HTTP_HOST setting when one is set
     * ("http://" is assumed when it names none).
     */
    private static HttpUrl resolveUrl(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String host = SPUtils.getInstance().getString(PARAM_HTTP_HOST);
        // A URL that will not parse gives null here, which post reports as a bad url. An empty
        // setting leaves the URL as it is.
        if (httpUrl == null || TextUtils.isEmpty(host)) {
            return httpUrl;
        }
        if (!host.contains("://")) {
            host = "http://" + host;
        }
        HttpUrl base = HttpUrl.parse(host);
        if (base == null) {
            // A host setting that will not parse is ignored, and the requested URL is used
            // unchanged.
            return httpUrl;
        }
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
