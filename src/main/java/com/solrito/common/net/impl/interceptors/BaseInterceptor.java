package com.solrito.common.net.impl.interceptors;

import okhttp3.Interceptor;

/**
 * Common base of the app's OkHttp interceptors; each subclass supplies intercept.
 */
public abstract class BaseInterceptor implements Interceptor {
}
