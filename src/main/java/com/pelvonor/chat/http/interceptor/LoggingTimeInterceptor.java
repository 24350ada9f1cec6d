/*
 * Measures the time from handing a request down the OkHttp chain until its response comes back,
 * then logs method, URL, status code and milliseconds at debug level.
 */
package com.pelvonor.chat.http.interceptor;

import com.pelvonor.common.log.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each OkHttp call with its status and duration.
 */
public class LoggingTimeInterceptor implements Interceptor {
    private static final String TAG = "OkHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Integer division truncates, so 1,999,999 ns logs as 1 ms.
        long ms = (System.nanoTime() - start) / 1_000_000L;
        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " in " + ms + " ms");
        return response;
    }
}
