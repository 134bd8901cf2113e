package com.ak.base.net;

import android.text.TextUtils;

import com.ak.base.codec.PayloadCodec;
import com.ak.base.http.HttpResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request (url, query, body, method, timeouts, retries); send() runs it over
 * HttpURLConnection. Method 1 is POST (the default), 2 is GET.
 */
public class HttpRequest {
    private final String url;
    private String query = "";
    private byte[] body;
    private int requestMethod = 1;
    private int connectTimeout;
    private int readTimeout;
    private int retryCount;

    public HttpRequest(String url, String body) {
        this(url, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    protected HttpRequest(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setConnectTimeout(int ms) {
        this.connectTimeout = ms;
    }

    public void setReadTimeout(int ms) {
        this.readTimeout = ms;
    }

    /**
     * The number of extra attempts after a failed connection; 0 means a single attempt.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Sends the request and returns the status with the body of a 2xx answer. An I/O failure is
     * tried again retryCount times, then thrown. The body is gzipped when compress is set; a GET
     * sends none.
     */
    public HttpResponse send(boolean compress) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return sendOnce(compress);
            } catch (IOException e) {
                if (attempt >= retryCount) {
                    throw e;
                }
            }
        }
    }

    private HttpResponse sendOnce(boolean compress) throws IOException {
        String target = TextUtils.isEmpty(query) ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(requestMethod == 2 ? "GET" : "POST");
            if (requestMethod != 2 && body != null) {
                byte[] out = body;
                if (compress) {
                    out = PayloadCodec.encode(body);
                    conn.setRequestProperty("Content-Encoding", "gzip");
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(out.length);
                OutputStream os = conn.getOutputStream();
                os.write(out);
                os.close();
            }
            int code = conn.getResponseCode();
            byte[] data = code >= 200 && code < 300 ? conn.getInputStream().readAllBytes() : null;
            return new HttpResponse(code, data);
        } finally {
            conn.disconnect();
        }
    }
}
