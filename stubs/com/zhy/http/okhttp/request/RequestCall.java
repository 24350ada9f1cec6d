// Stand-in for okhttputils (com.zhy.http.okhttp): runs a built request and reports to a Callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final String url;
    private Call call;

    public RequestCall(Request request, String url) {
        this.request = request;
        this.url = url;
    }

    public void cancel() {
        if (call != null) call.cancel();
    }

    /** Runs the request on the calling thread. */
    public Response execute() throws IOException {
        if (request == null) throw new IOException("bad url: " + url);
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        return call.execute();
    }

    public <T> void execute(final Callback<T> callback) {
        // The id handed to every callback is always 0 in this stub, unlike okhttputils, which
        // passes the id set on the request builder.
        final int id = 0;
        if (request == null) {
            if (callback != null)
                OkHttpUtils.runOnMain(() -> callback.onError(null, new IllegalArgumentException("bad url: " + url), id));
            return;
        }
        if (callback != null) OkHttpUtils.runOnMain(() -> callback.onBefore(request, id));
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (callback != null) OkHttpUtils.runOnMain(() -> callback.onError(c, e, id));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("request failed, response's code is: " + response.code());
                    T result = callback == null ? null : callback.parseNetworkResponse(response, id);
                    // onAfter is never called in this stub, whereas okhttputils calls it after
                    // each onResponse or onError.
                    if (callback != null) OkHttpUtils.runOnMain(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    if (callback != null) OkHttpUtils.runOnMain(() -> callback.onError(c, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
