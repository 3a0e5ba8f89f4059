package com.solrito.common.net.impl.interceptors;

import android.util.Log;

import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.NetUtil;
import com.solrito.common.utils.Service;

import java.io.IOException;
import java.net.SocketException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the stored cookies with every request and refuses to send anything when there is no
 * network connection.
 */
public class AddCookiesInterceptor extends BaseInterceptor {
    private static final String TAG = "AddCookiesInterceptor";

    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException {
        final Request.Builder builder = chain.request().newBuilder();
        LogUtil.d(TAG, "request url:" + chain.request().url());
        LogUtil.d(TAG, "request header:" + chain.request().headers().toString());
        if (!NetUtil.isNetWorkConnect()) {
            LogUtil.d(TAG, "network disconnect");
            // The exception is thrown before chain.proceed, so an offline request never reaches
            // the server and the caller gets an IOException.
            throw new SocketException();
        }

        final HashSet<String> headers = Service.getCookies();
        // A null cookie set simply sends the request without Cookie headers.
        if (headers != null) {
            for (final String header : headers) {
                // Each stored cookie becomes its own Cookie header, not one joined header.
                builder.addHeader("Cookie", header);
                Log.v("OkHttp", "Adding Header: Cookie");
            }
        }
        return chain.proceed(builder.build());
    }
}
