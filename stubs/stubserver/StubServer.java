// Stand-in for the two servers the app talks to and that cannot be had here: the force-update
// check (ApkVersion) and the app-center list (AppCenter). A small HTTP server on this machine that
// answers from stubs/server-data.json (or the file named by the system property stub.data), read
// on every request, and from the request's parameters.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    private static HttpServer server;

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ApkVersion", exchange -> answer(exchange, apkVersion(params(exchange))));
        server.createContext("/AppCenter", exchange -> answer(exchange, appCenter(params(exchange))));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    static JsonObject apkVersion(Map<String, String> params) throws IOException {
        JsonObject versions = data().getAsJsonObject("apk_versions");
        String packageName = params.get("package_name");
        JsonObject reply = new JsonObject();
        boolean known = packageName != null && versions.has(packageName);
        reply.addProperty("status", known);
        reply.addProperty("message", known ? "success" : "package not exist");
        reply.addProperty("is_need_to_update",
                known && compareVersions(versions.get(packageName).getAsString(), params.get("version_code")) > 0);
        return reply;
    }

    static JsonObject appCenter(Map<String, String> params) throws IOException {
        JsonObject apps = data().getAsJsonObject("app_center");
        String packageName = params.get("package_name");
        if (packageName == null || !apps.has(packageName)) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", false);
            reply.addProperty("message", "package not exist");
            return reply;
        }
        JsonObject reply = apps.getAsJsonObject(packageName).deepCopy();
        if (!reply.has("status")) reply.addProperty("status", true);
        if (!reply.has("message")) reply.addProperty("message", "success");
        return reply;
    }

    /** Compares dotted version numbers part by part: 6.10 is newer than 6.9. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i].trim()) : 0;
            long q = i < y.length ? Long.parseLong(y[i].trim()) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static JsonObject data() throws IOException {
        String path = System.getProperty("stub.data", "stubs/server-data.json");
        return new JsonParser().parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
