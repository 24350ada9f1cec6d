package com.pelvonor.chat.http;

import java.util.Map;

/**
 * Parsed answer of a request together with the response headers.
 */
public interface HttpListenerWithHeaders<T> {
    void onResponse(T response, Map<String, String> headers);
}
