package com.solrito.common.net.impl.interceptors;

import com.solrito.common.utils.Service;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Captures the Set-Cookie values of each response for AddCookiesInterceptor to send later.
 */
public class ReceivedCookiesInterceptor extends BaseInterceptor {
    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException {
        final Response originalResponse = chain.proceed(chain.request());
        // Using a set means a duplicate Set-Cookie value is stored once.
        final HashSet<String> cookies = new HashSet<>();
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            for (final String header : originalResponse.headers("Set-Cookie")) {
                cookies.add(header);
            }

            // Saving happens only when the response carried at least one Set-Cookie, so a response
            // without cookies leaves the stored ones as they were.
            Service.saveCookies(cookies);
        }
        // The response is passed on unchanged, because only its headers were read.
        return originalResponse;
    }
}
