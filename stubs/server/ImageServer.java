// Replacement for the app's image server (which can't be had here): a JDK HttpServer that lists
// folder/<cat_id> 20 files a page in the app's JSON and serves the files.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageServer {
    private static final int PAGE_SIZE = 20;

    private final HttpServer http;
    private final File folder;
    private final String apiKey;
    private final int port;

    private ImageServer(int port, File folder, String apiKey) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        this.port = http.getAddress().getPort();
        this.folder = folder;
        this.apiKey = apiKey;
        http.createContext("/images", this::images);
        http.createContext("/files/", this::files);
    }

    public static ImageServer start(int port, File folder, String apiKey) throws IOException {
        ImageServer server = new ImageServer(port, folder, apiKey);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server/images");
        String apiKey = args.length > 2 ? args[2] : "torsavel-key";
        start(port, folder, apiKey);
        System.out.println("Image server on http://localhost:" + port + "/ serving " + folder.getAbsolutePath());
    }

    // GET /images?api_key=&cat_id=&page= (pages start at 1)
    private void images(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String catId = query.getOrDefault("cat_id", "");
        if (!apiKey.equals(query.get("api_key"))) {
            send(exchange, 200, "application/json", json("failed", "Invalid API key", ""));
            return;
        }
        if (catId.contains("..")) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        List<String> names = new ArrayList<>();
        File[] files = new File(folder, catId).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        names.sort(null);
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        StringBuilder details = new StringBuilder();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(names.size(), page * PAGE_SIZE); i++) {
            String url = "http://localhost:" + port + "/files/" + catId + "/" + names.get(i);
            details.append(details.length() == 0 ? "" : ",")
                    .append("{\"id\":\"").append(escape(names.get(i)))
                    .append("\",\"cat_id\":\"").append(escape(catId))
                    .append("\",\"image\":\"").append(escape(url)).append("\"}");
        }
        send(exchange, 200, "application/json", json("success", "", details.toString()));
    }

    // GET /files/<cat_id>/<name>
    private void files(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(folder, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static String json(String status, String message, String details) {
        return "{\"status\":\"" + status + "\",\"message\":\"" + escape(message) + "\",\"details\":[" + details + "]}";
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
