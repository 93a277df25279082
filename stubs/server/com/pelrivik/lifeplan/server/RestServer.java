/*
 * Stand-in for the app's REST server: the three POST calls of network/RInterface/Common.java on
 * this machine, answering from what it holds. It is given the latest version, the update message,
 * the update URL and a notice; it keeps the FCM tokens it is sent; it picks a word of the day from
 * its own list. Every answer is {"Result":{"code","msg"},"Param":{...}}, code 0 on success.
 *
 * Start: see README.md (options --port, --latest-version, --update-msg, --update-url, --notice).
 */
package com.pelrivik.lifeplan.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestServer {

    private static final String[] GOOD_WORDS = {
            "Small steps every day add up to big changes.",
            "Done is better than perfect.",
            "Start where you are. Use what you have. Do what you can.",
            "A goal without a plan is just a wish.",
            "Progress, not perfection.",
            "Every round you finish is a promise kept to yourself.",
            "Focus on the next step, not the whole staircase."
    };

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<Map<String, String>> fcmTokens = new ArrayList<>();

    String latestVersion = "";
    String updateMsg = "";
    String updateUrl = "";
    String noticeMsg = "";

    public RestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tm_timer/app_info", exchange -> answer(exchange, this::appInfo));
        server.createContext("/tm_timer/fcm_register_lifeplan", exchange -> answer(exchange, this::registerFcm));
        server.createContext("/tm_timer/get_good_word", exchange -> answer(exchange, body -> goodWord()));
    }

    public RestServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void setUpdate(String version, String message, String url) {
        latestVersion = version;
        updateMsg = message;
        updateUrl = url;
    }

    public void setNotice(String message) {
        noticeMsg = message;
    }

    public synchronized List<Map<String, String>> tokens() {
        return new ArrayList<>(fcmTokens);
    }

    // The latest version goes back only to an app that is older, so an up-to-date app sees no
    // update notice.
    private Object appInfo(JsonObject body) {
        String appVersion = text(body, "app_version");
        if (text(body, "app_name").isEmpty() || appVersion.isEmpty()) {
            return null;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("latest_version", compareVersions(appVersion, latestVersion) < 0 ? latestVersion : "");
        param.put("update_msg", updateMsg);
        param.put("update_url", updateUrl);
        param.put("notice_msg", noticeMsg);
        param.put("notice_enable", noticeMsg.isEmpty() ? 0 : 1);
        return param;
    }

    private synchronized Object registerFcm(JsonObject body) {
        if (text(body, "app_name").isEmpty() || text(body, "fcm").isEmpty()) {
            return null;
        }
        Map<String, String> token = new HashMap<>();
        token.put("app_name", text(body, "app_name"));
        token.put("fcm", text(body, "fcm"));
        token.put("language", text(body, "language"));
        fcmTokens.removeIf(t -> t.get("fcm").equals(token.get("fcm")));
        fcmTokens.add(token);
        Map<String, Object> param = new HashMap<>();
        param.put("complete_flag", 1);
        return param;
    }

    private Object goodWord() {
        Map<String, Object> param = new HashMap<>();
        param.put("good_word", GOOD_WORDS[LocalDate.now().getDayOfYear() % GOOD_WORDS.length]);
        return param;
    }

    // Compares dotted versions part by part as numbers, so 1.10.0 is newer than 1.9.0.
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? number(pa[i]) : 0;
            int nb = i < pb.length ? number(pb[i]) : 0;
            if (na != nb) {
                return Integer.compare(na, nb);
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private interface Handler {
        Object handle(JsonObject body);
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> reply = new HashMap<>();
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            result.put("code", 405);
            result.put("msg", "POST only");
        } else {
            JsonObject body;
            try {
                body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                body = new JsonObject();
            }
            Object param = handler.handle(body);
            result.put("code", param == null ? 1 : 0);
            result.put("msg", param == null ? "missing fields" : "");
            reply.put("Param", param);
        }
        reply.put("Result", result);
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestURI().getPath() + " -> " + new String(bytes, StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        RestServer restServer = new RestServer(Integer.parseInt(options.getOrDefault("--port", "8080")));
        restServer.setUpdate(options.getOrDefault("--latest-version", ""),
                options.getOrDefault("--update-msg", ""), options.getOrDefault("--update-url", ""));
        restServer.setNotice(options.getOrDefault("--notice", ""));
        restServer.start();
        System.out.println("REST stand-in listening on " + restServer.url());
    }
}
