/*
 * Sends GET or form-encoded POST requests over HttpURLConnection and returns the reply decoded
 * with the given charset. Both public methods get their connection from open, which sets the
 * method, timeouts and headers. POST then writes the encoded form before read sends the request,
 * reads the whole body and disconnects. An unknown charset name surfaces as
 * UnsupportedEncodingException, which is an IOException.
 */
package com.lorlevik.board.citymsg.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 基于 HttpURLConnection 的简单 http 调用，返回响应体文本（错误状态时为错误响应体）
 */
public class HttpClient {

    public static String doGet(String url, Map<String, String> headers, String charset, int connectTimeout,
                               int readTimeout) throws IOException {
        HttpURLConnection conn = open(url, "GET", headers, connectTimeout, readTimeout);
        return read(conn, charset);
    }

    /**
     * 以表单方式(application/x-www-form-urlencoded)提交参数
     */
    public static String post(String url, Map<String, Object> params, Map<String, String> headers, String charset,
                              int connectTimeout, int readTimeout) throws IOException {
        // The form is built before connecting. Keys and values are URL-encoded in the given
        // charset, and a null value becomes an empty one: {a=1, b=null} gives "a=1&b=", in the
        // map's iteration order.
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                Object value = entry.getValue();
                form.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                    .append(value == null ? "" : URLEncoder.encode(String.valueOf(value), charset));
            }
        }
        HttpURLConnection conn = open(url, "POST", headers, connectTimeout, readTimeout);
        // Must be set before getOutputStream. The Content-Type set next replaces any Content-Type
        // the caller passed in headers.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
        // Closing the stream finishes the body before read asks for the response code.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(charset));
        }
        return read(conn, charset);
    }

    /**
     * Timeouts are in milliseconds, and 0 means wait without limit.
     */
    private static HttpURLConnection open(String url, String method, Map<String, String> headers, int connectTimeout,
                                          int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // 值为 null 的请求头不发送
                if (header.getValue() != null) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        return conn;
    }

    private static String read(HttpURLConnection conn, String charset) throws IOException {
        try {
            // getResponseCode is what sends the request. For status 400 or above the error stream
            // is read, and it can be null when there is no body, which gives a null result.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            try (InputStream body = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Collects all bytes in 4096-byte chunks and decodes once at the end, so a
                // multi-byte character split across chunks still decodes correctly.
                while ((n = body.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), charset);
            }
        } finally {
            // Runs even when reading throws, so the connection is released on every path.
            conn.disconnect();
        }
    }
}
