/*
 * Lets Volley send its requests through OkHttp. Each Volley request is copied into an OkHttp
 * request with its headers, body and method, then run synchronously. Its status, headers and full
 * body are copied back into a Volley HttpResponse. The client kept here is a copy of the one
 * passed in that resolves host names through HttpDns, and each call builds a further copy that
 * carries that request's timeout. doSSLPost uses the kept client directly for a blocking form post
 * outside Volley.
 */
package com.pelvonor.chat.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.pelvonor.common.http.HttpDns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley transport over OkHttp, resolving hosts through HttpDns.
 */
public class OkHttp3Stack extends BaseHttpStack {
    private final Context context;
    private final OkHttpClient client;

    public OkHttp3Stack(Context context, OkHttpClient client) {
        this.context = context;
        // newBuilder keeps the passed client's connection pool, dispatcher and interceptors, so
        // the copy shares them and differs only in its resolver.
        this.client = client.newBuilder().dns(HttpDns.getInstance()).build();
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        // Volley's timeout is applied to connect, read and write separately, so 2500 ms allows up
        // to 2500 ms for each phase, not in total.
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Additional headers are put last, so on an equal key they replace the request's own
        // value.
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // OkHttp rejects null header names and values, so such entries are skipped and the
            // call still goes out.
            if (header.getKey() != null && header.getValue() != null) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }

        byte[] body = request.getBody();
        RequestBody requestBody = body == null ? null : RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
        switch (request.getMethod()) {
            // With a body this is sent as POST; without one nothing is set and the builder's
            // default method, GET, stays.
            case Request.Method.DEPRECATED_GET_OR_POST:
                if (requestBody != null) {
                    builder.post(requestBody);
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete(requestBody);
                break;
            case Request.Method.POST:
                // OkHttp requires a body for POST, PUT and PATCH, so an empty body is sent when
                // Volley gives none, for example a form post with no params.
                builder.post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                break;
            case Request.Method.PUT:
                builder.put(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.PATCH:
                builder.patch(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }

        Response response = callClient.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        // Copies header pairs by index, which keeps their order and any repeated names such as
        // several Set-Cookie lines.
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // bytes() reads the whole body into memory and closes it.
        return new HttpResponse(response.code(), responseHeaders, responseBody.bytes());
    }

    /**
     * Blocking form POST; the caller reads and closes the response.
     */
    public Response doSSLPost(String url, Map<String, String> formData) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (formData != null) {
            for (Map.Entry<String, String> entry : formData.entrySet()) {
                // A null value is sent as an empty string, and a null map gives an empty form
                // body.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return client.newCall(new okhttp3.Request.Builder().url(url).post(form.build()).build()).execute();
    }
}
