// Stand-in for the school's API server: a small HTTP server on 127.0.0.1 serving the endpoints the app calls from its own data.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class SchoolApiServer {

    /** One request as the server received it: its path and its query and form parameters. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private final HttpServer http;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Seconds studied, by chapter id (videos) or by course period id (playbacks). */
    public final Map<String, Integer> studySeconds = new ConcurrentHashMap<>();
    /** Course validity: end time in seconds (0 = no end), by course basis id. */
    public final Map<String, Integer> courseValidEndTimes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final Map<String, Integer> mediaRates = new ConcurrentHashMap<>();

    /** The newest release of the app, announced to the update check (its download_url points under media/). */
    public final Map<String, Object> latestRelease = new ConcurrentHashMap<>(Map.of("version_code", 1, "version_name", "1.0.0"));
    /** The library items: the file (served at media/{file}) by library id. */
    public final Map<Integer, String> libraryFiles = new ConcurrentHashMap<>();

    private SchoolApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        json("/api/app/study/videoTime", p -> study("chapter_" + p.get("chapter_id"), p.get("current_time")));
        json("/api/app/study/playbackTime", p -> study("period_" + p.get("course_periods_id"), p.get("current_time")));
        latestRelease.put("download_url", baseUrl() + "media/app-release.apk");
        json("/api/app/version", p -> latestRelease);
        json("/api/app/contract", p -> Map.of(
                "app_reminder", "欢迎使用！请阅读<a href=\"" + baseUrl() + "h5/agreement\">《用户协议》</a>和<a href=\""
                        + baseUrl() + "h5/privacy\">《隐私政策》</a>，同意后开始使用我们的服务。",
                "tourist_reminder", "不同意<a href=\"" + baseUrl() + "h5/privacy\">《隐私政策》</a>将无法使用完整的服务，是否同意？"));
        json("/api/app/library/download", p -> Map.of("download_url",
                baseUrl() + "media/" + Objects.requireNonNull(libraryFiles.get(Integer.valueOf(p.get("library_id"))), "资料不存在")));
        http.createContext("/h5/", exchange -> send(exchange, 200, ("<html><body><h1>" + exchange.getRequestURI().getPath()
                .substring(4) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
        json("/api/app/myDownload", p -> courseValid(p.get("course_basis_id")));
        http.createContext("/media/", this::sendMedia);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts a server on a free port. */
    public static SchoolApiServer start() throws IOException {
        SchoolApiServer server = new SchoolApiServer();
        server.http.start();
        return server;
    }

    /** The base URL the app is pointed at, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests received so far on a path ("/api/...") . */
    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    private Object study(String key, String seconds) {
        int total = studySeconds.merge(key, Integer.parseInt(seconds), Integer::sum);
        Map<String, Object> data = new HashMap<>();
        data.put("total_time", total);
        return data;
    }

    /**
     * Serves a media file at media/{key} (the play domain's "video/{video id}" and
     * "playback/{room id}", or any file name), sent at about this many bytes a second.
     */
    public void putMedia(String key, byte[] data, int bytesPerSecond) {
        media.put(key, data);
        mediaRates.put(key, bytesPerSecond);
    }

    private void sendMedia(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(path, params(exchange)));
        String key = path.substring("/media/".length());
        byte[] data = media.get(key);
        if (data == null) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        int chunk = Math.max(1, mediaRates.get(key) / 10);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = 0; at < data.length; at += chunk) {
                out.write(data, at, Math.min(chunk, data.length - at));
                out.flush();
                if (at + chunk < data.length) {
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The end times of the known courses among the comma-separated ids. */
    private Object courseValid(String ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (courseValidEndTimes.containsKey(id)) {
                Map<String, Object> course = new HashMap<>();
                course.put("course_basis_id", id);
                course.put("valid_end_time", courseValidEndTimes.get(id));
                list.add(course);
            }
        }
        return list;
    }

    /** Answers a path with {code: 200, msg, data}; a handler that throws answers code 400 with its message. */
    private void json(String path, Function<Map<String, String>, Object> handler) {
        http.createContext(path, exchange -> {
            Map<String, String> params = params(exchange);
            requests.add(new Request(path, params));
            Map<String, Object> body = new LinkedHashMap<>();
            try {
                body.put("data", handler.apply(params));
                body.put("code", 200);
                body.put("msg", "ok");
            } catch (RuntimeException e) {
                body.put("code", 400);
                body.put("msg", String.valueOf(e.getMessage()));
            }
            send(exchange, 200, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
        });
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
