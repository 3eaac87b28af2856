/*
 * Both public methods go through request, which opens one HttpURLConnection and sends a UTF-8 JSON
 * body only when data is non-null. It then reads the whole reply as UTF-8. Any status but 200 and
 * any IOException both give null, so a caller can't tell a refused request from an unreachable
 * host. The connection is disconnected in finally on every path.
 */
package com.geetest.zhaofei;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP for the api1/api2 requests. Each call returns the response body, or null when the
 * request fails.
 */
public class HttpUtils {
    /**
     * Milliseconds, applied separately to connecting and to each read, so a server that sends
     * slowly can keep one call going well past 10 s in total.
     */
    private static final int TIMEOUT = 10000;

    public static String requestGet(String url) {
        return request(url, null);
    }

    public static String requestPost(String url, String data) {
        return request(url, data);
    }

    private static String request(String url, String data) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A null data is what makes this a GET; an empty string still sends a POST with an
            // empty body.
            if (data != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream; the > 0 test stops there and would also stop
                // on a 0, which a blocking stream returns only for an empty buffer.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
