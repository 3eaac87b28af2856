package com.j157945806.ojbk.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Small working replacement for the site's own captcha verification server (the real one can't be
 * had here), on 127.0.0.1 only. GET /api1 issues a fresh challenge with the site's gt id, as
 * GT3ConfigBean.setApi1Json expects; POST /api2 takes the dialog result and answers
 * {"status":"success"} only for a challenge it issued (once) with its validate and seccode.
 */
public class VerifyServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String gt = hex();
    private final Set<String> issued = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public VerifyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api1", this::api1);
        server.createContext("/api2", this::api2);
        server.start();
    }

    public String url(String api) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + api;
    }

    public boolean issued(String challenge) {
        return issued.contains(challenge);
    }

    public void stop() {
        server.stop(0);
    }

    private void api1(HttpExchange exchange) throws IOException {
        String challenge = hex();
        issued.add(challenge);
        JSONObject body = new JSONObject();
        try {
            body.put("success", 1).put("challenge", challenge).put("gt", gt).put("new_captcha", true);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        answer(exchange, body);
    }

    private void api2(HttpExchange exchange) throws IOException {
        String status = "fail";
        try {
            JSONObject result = new JSONObject(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean complete = !result.optString("geetest_validate").isEmpty()
                    && !result.optString("geetest_seccode").isEmpty();
            if (complete && issued.remove(result.optString("geetest_challenge"))) {
                status = "success";
            }
        } catch (JSONException e) {
            status = "error";
        }
        answer(exchange, new JSONObject(java.util.Map.of("status", status)));
    }

    private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String hex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
