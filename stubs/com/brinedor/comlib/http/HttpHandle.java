package com.brinedor.comlib.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import unnamed.HttpCallback;

// Replacement for the company HTTP library's request handle: a GET on a worker thread with HttpURLConnection.
public class HttpHandle {

    public enum HttpType {
        GET
    }

    private final String url;
    private final HttpCallback callback;
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> params = new HashMap<String, String>();
    private int readTimeout;
    private int connectTimeout;

    public HttpHandle(Context context, String url, HttpType type, HttpCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void a(Map<String, String> headers) {
        this.headers = headers;
    }

    public void b(Map<String, String> params) {
        this.params = params;
    }

    public void a(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void b(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void a() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }).start();
    }

    private void request() {
        callback.onStart();
        int code = -1;
        try {
            StringBuilder query = new StringBuilder(url);
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append(query.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                callback.onFailure(code, connection.getResponseMessage());
                connection.disconnect();
                return;
            }
            long max = connection.getContentLengthLong();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
                callback.onProgress(max, body.size());
            }
            in.close();
            connection.disconnect();
            callback.onSuccess(code, body.toByteArray());
        } catch (Exception e) {
            callback.onFailure(code, e.toString());
        }
    }
}
