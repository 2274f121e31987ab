// Stand-in for the Pool aggregation framework: its HTTP helper (wraps OkHttp).
package com.sybevio.app.sdk.framework;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpClientManager {
    private static OkHttpClientManager instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /**
     * POSTs the map form-urlencoded (null values as "") and returns the answer body.
     */
    public String reportPost(String url, Map<String, String> params) throws IOException {
        if (url == null) {
            throw new IOException("no url");
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
