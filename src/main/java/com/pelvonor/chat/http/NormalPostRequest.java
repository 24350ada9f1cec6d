/*
 * Sends a POST through Volley with a body that Volley builds from the given params, and hands the
 * answer to the listener as a JSON object. A body that cannot be decoded, or is not a JSON object,
 * goes to the error listener as a ParseError.
 */
package com.pelvonor.chat.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form POST (params as the body) answered with a JSON object.
 */
public class NormalPostRequest extends Request<JSONObject> {
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public NormalPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                             Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley's default getBody encodes this map as application/x-www-form-urlencoded, and a
        // null or empty map yields no body.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name()));
            // new JSONObject throws for a top-level array or plain text, which lands in the catch
            // below.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
