package com.cyratra.android.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Interceptor that passes each request on as a rebuilt copy.
 */
final class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        // The chain's response is returned as is, with no retry or error handling here.
        Response response = chain.proceed(chain.request().newBuilder().build());
        return response;
    }
}
