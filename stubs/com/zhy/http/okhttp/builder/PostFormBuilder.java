// Stand-in for okhttputils (com.zhy.http.okhttp): POST form builder (multipart when files are added).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Object[]> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) this.params.putAll(params);
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new Object[]{name, filename, file});
        return this;
    }

    public RequestCall build() {
        // This stub gives a missing or unparsable URL a call with a null request, unlike the
        // library, which throws for a null URL.
        if (url == null || HttpUrl.parse(url) == null) return new RequestCall(null, url);
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder b = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet())
                if (e.getKey() != null && e.getValue() != null) b.add(e.getKey(), e.getValue());
            body = b.build();
        } else {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet())
                if (e.getKey() != null && e.getValue() != null) b.addFormDataPart(e.getKey(), e.getValue());
            for (Object[] f : files) {
                String type = URLConnection.guessContentTypeFromName((String) f[1]);
                b.addFormDataPart((String) f[0], (String) f[1],
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), (File) f[2]));
            }
            body = b.build();
        }
        return new RequestCall(new Request.Builder().url(url).post(body).build(), url);
    }
}
