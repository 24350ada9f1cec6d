/*
 * Sends a GET through Volley, decodes the body with the charset named in the response headers and
 * binds it with fastjson to the class given at construction. The parsed model and the response
 * headers reach the listener together. Any decoding or binding failure goes to the error listener
 * as a ParseError instead.
 */
package com.pelvonor.chat.http;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * GET whose JSON answer fastjson turns into a model of the given class.
 */
public class FastJsonRequest<T> extends Request<T> {
    private final Class<T> clazz;
    private final HttpListenerWithHeaders<T> listener;
    /**
     * Starts as an empty map, so the listener gets a non-null map when the response carries no
     * headers.
     */
    private Map<String, String> responseHeaders = Collections.emptyMap();

    public FastJsonRequest(String url, Class<T> clazz, HttpListenerWithHeaders<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to UTF-8 when Content-Type names no charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name()));
            if (response.headers != null) {
                responseHeaders = response.headers;
            }
            return Response.success(JSON.parseObject(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response, responseHeaders);
        }
    }
}
