// Stand-in for the SDK's servers, for tests and the example: one HTTP server on 127.0.0.1 that
// serves the vendor API under /vendor, the sticker-store API under /store and their images under
// /img. It starts the API classes, keeps the settings, the hit counters and the events received.
package com.valnezo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    /** One API served under a path prefix. */
    interface Api {
        void handle(Call call) throws Exception;
    }

    /** One endpoint of an API: answers a call with a JSON reply. */
    interface Route {
        JSONObject answer(Call call) throws Exception;
    }

    final File dataDir;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Set<String> storeOpenIds = new HashSet<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StandInServer(int port) throws IOException, JSONException {
        File dir = new File("stubs/data");
        dataDir = dir.isDirectory() ? dir : new File("data");
        JSONArray apps = (JSONArray) data("apps.json");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            secrets.put(app.optString("app_id"), app.optString("app_secret"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every API is registered here, each under its own prefix.
        register("/vendor", new VendorApi(this));
        register("/store", new StoreApi(this));
        register("/img", new Images(this));
        register("/tuia", AdPlatforms.tuia(this));
        register("/bxm", AdPlatforms.bxm(this));
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on the port (0 = a free port). */
    public static StandInServer start(int port) throws IOException, JSONException {
        return new StandInServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String vendorUrl() {
        return baseUrl() + "/vendor";
    }

    public String storeUrl() {
        return baseUrl() + "/store";
    }

    /** The SDK's settings (system properties) that point it at this server. */
    public Map<String, String> settings() {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("valnezo.vendor.url", vendorUrl());
        s.put("valnezo.store.url", storeUrl());
        s.put("valnezo.bxm.url", baseUrl() + "/bxm/adMaterialApi/getAdMaterial");
        return s;
    }

    public void applySettings() {
        for (Map.Entry<String, String> e : settings().entrySet()) {
            System.setProperty(e.getKey(), e.getValue());
        }
    }

    /** Requests received for a path, e.g. "/vendor/event/callback". */
    public synchronized int count(String path) {
        Integer n = counts.get(path);
        return n == null ? 0 : n;
    }

    /** Every event entry received by both event endpoints, in order of arrival. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    synchronized void recordEvent(JSONObject event) {
        events.add(event);
    }

    /** The openids that store calls were answered for. */
    public synchronized Set<String> storeOpenIds() {
        return new HashSet<>(storeOpenIds);
    }

    synchronized void recordStoreOpenId(String openId) {
        storeOpenIds.add(openId);
    }

    /** The app's secret from apps.json, or null for an unknown app. */
    String secretOf(String appId) {
        return secrets.get(appId);
    }

    /** A JSON data file from the data directory. */
    Object data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8);
        try {
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            throw new IOException(name + ": " + e.getMessage(), e);
        }
    }

    /** A reply with status, msg, message and data (omitted when null). */
    static JSONObject reply(int status, String msg, Object data) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg).put("message", msg)
                .put("data", data);
    }

    /** Upper-case hex MD5 of the UTF-8 text. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query's "key=value" pairs sorted by key and joined by "&", without the signature. */
    static String signedPairs(Map<String, String> query) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (e.getKey().equals("signature")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private void register(String prefix, Api api) {
        server.createContext(prefix, exchange -> {
            try {
                synchronized (this) {
                    counts.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
                }
                api.handle(new Call(exchange, prefix));
            } catch (JSONException e) {
                send(exchange, 400, "text/plain", ("Bad JSON: " + e.getMessage()).getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes());
            } finally {
                exchange.close();
            }
        });
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One request: its method, path below the prefix, decoded query (sorted by key) and body. */
    final class Call {
        final String method;
        final String path;
        final Map<String, String> query = new TreeMap<>();
        final String body;
        /** The API's base as the client addressed it, e.g. "http://127.0.0.1:8580/store". */
        final String base;
        private final HttpExchange exchange;

        Call(HttpExchange exchange, String prefix) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().substring(prefix.length());
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                            URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = (host != null ? "http://" + host : baseUrl()) + prefix;
        }

        JSONObject bodyJson() throws JSONException {
            return new JSONObject(body);
        }

        /** Sends the reply with every "{base}" in it replaced by this server's base URL. */
        void json(JSONObject reply) throws IOException {
            send(200, "application/json;charset=UTF-8",
                    reply.toString().replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String type, byte[] body) throws IOException {
            StandInServer.send(exchange, status, type, body);
        }

        void notFound() throws IOException {
            send(404, "text/plain", ("No such path: " + exchange.getRequestURI().getPath()).getBytes());
        }
    }

    /** Starts on port args[0] (default 8580), prints the settings and runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8580);
        for (Map.Entry<String, String> e : s.settings().entrySet()) {
            System.out.println("-D" + e.getKey() + "=" + e.getValue());
        }
        Thread.currentThread().join();
    }
}
