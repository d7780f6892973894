/*
 * Adds the fixed request headers sent with every AI-effects server call.
 */
package com.video.etit2.common;

import okhttp3.Interceptor;

public class OkhttpHeaderInterceptor {
    public static Interceptor mInterceptor = chain -> chain.proceed(chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("User-Agent", "etit2")
            .build());
}
