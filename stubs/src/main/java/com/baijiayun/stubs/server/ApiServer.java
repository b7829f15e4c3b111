// Stand-in for the SDK's API server, the outside service that com/baijiayun/network/APIService.java
// talks to (play info, room info and signal files, comments, quizzes, albums, statistics and SDK
// reports, file downloads). A small HTTPS server on a loopback port that computes every answer from a
// catalog folder (see Catalog for its layout) and keeps what the SDK sends it.
//
// Reaching it from the SDK, with no project file changed: start it, then before the SDK builds its
// clients set BJYPlayerSDK.customEnvironmentSuffix = ApiServer.DOMAIN + ":" + server.getPort()
// (customAPIPrefix "www" and an empty CUSTOM_DOMAIN, the defaults, give https://www.apistub.test:<port>;
// the statistics go to https://click.apistub.test:<port>). The test JVM resolves these names to
// 127.0.0.1 through -Djdk.net.hosts.file=src/test/resources/hosts and trusts the certificate for
// every connection through -Djavax.net.ssl.trustStore=stubs/apiserver.p12.
package com.baijiayun.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    /** The domain suffix that the certificate and the hosts file cover. */
    public static final String DOMAIN = "apistub.test";
    /** The result code for a wrong token: the player hands 5101..5103 to its OnTokenInvalidListener. */
    public static final int CODE_TOKEN_INVALID = 5101;
    /** The result code for an unknown id. */
    public static final int CODE_NOT_FOUND = 404;
    /** The result code for deleting another user's comment. */
    public static final int CODE_FORBIDDEN = 403;

    private final Catalog catalog;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final List<Map<String, String>> statistics = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> sdkReports = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> quizAnswers = new CopyOnWriteArrayList<>();
    /** Comments by video id, newest first; likes by comment id. */
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private int lastCommentId;
    /** Milliseconds between the 64-byte parts of a served file (0: sent at once), for a test to act while a download runs. */
    public volatile int fileChunkDelay;

    /** keyStore: a PKCS12 file with the server's key and certificate, password "changeit". */
    public ApiServer(File catalogDir, File keyStore) throws IOException, GeneralSecurityException {
        catalog = new Catalog(catalogDir);
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    /**
     * Started from a daemon thread, whose daemon flag the server's dispatcher thread takes over, so
     * a run that never calls stop can still end.
     */
    public ApiServer start() throws InterruptedException {
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The query parameters of each GET /gs.gif (playback statistics) received, in order. */
    public List<Map<String, String>> getStatisticsRequests() {
        return new ArrayList<>(statistics);
    }

    /** The query parameters of each SDK usage report (GET .../sdkreport) received, in order. */
    public List<Map<String, String>> getSdkReports() {
        return new ArrayList<>(sdkReports);
    }

    /** The form fields of each quiz answer saved, in order. */
    public List<Map<String, String>> getQuizAnswers() {
        return new ArrayList<>(quizAnswers);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            params.putAll(form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "https://" + (host != null ? host : "localhost:" + getPort());
            if (path.startsWith("/files/")) {
                File file = new File(catalog.root(), path.substring("/files/".length()));
                if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, null, new byte[0]);
                } else {
                    sendRange(exchange, Catalog.fileBytes(file, base), type(file.getName()));
                }
            } else if (path.matches("/package/\\d+\\.tar\\.gz")) {
                sendRange(exchange, catalog.roomPackage(path.substring(9, path.length() - 7), base), "application/gzip");
            } else if (path.equals("/gs.gif")) {
                statistics.add(params);
                send(exchange, 200, "image/gif", new byte[0]);
            } else if (path.endsWith("/sdkreport")) {
                sdkReports.add(params);
                send(exchange, 200, "text/plain", new byte[0]);
            } else {
                JsonElement data;
                int code = 0;
                String message = "";
                try {
                    data = answer(path.substring(1), params, exchange.getRequestHeaders().getFirst("Authorization"), base);
                    if (data == null) {
                        send(exchange, 404, null, new byte[0]);
                        return;
                    }
                } catch (ApiError e) {
                    data = JsonNull.INSTANCE;
                    code = e.code;
                    message = e.getMessage();
                }
                JsonObject result = new JsonObject();
                result.addProperty("code", code);
                result.addProperty("msg", message);
                result.add("data", data);
                send(exchange, 200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The data of an API call's result, or null for a path that is no API call. */
    private JsonElement answer(String path, Map<String, String> p, String authorization, String base) {
        switch (path) {
            case "vod/video/getPlayUrl":
                return catalog.videoItem(p.get("vid"), p.get("token"), base);
            case "appapi/playback/getPlayInfo":
                return catalog.roomData(p.get("class_id"), p.get("token"), "1".equals(p.get("is_download")), base);
            case "appapi/playback/getExpressionInfo":
                return catalog.expressions(p.get("class_id"), base);
            case "appapi/playback/getVideoPlayInfo":
                return catalog.cloudVideo(p.get("room_id"), p.get("fid"), p.get("token"), base);
            case "appapi/mixed_playback/getInfo":
                return catalog.mixed(p.get("id"), p.get("token"), base);
            case "appapi/playback/getRoomOutline":
                return catalog.outline(p.get("room_id"), p.get("token"), p.get("fids"), base);
            case "appapi/video/listVideoKeyFrame":
                return catalog.keyFrames(p.get("video_unique"), base);
            case "appapi/video/getVideoQuizList":
                return catalog.quizzes(p.get("video_unique"), p.get("token"), base);
            case "appapi/video/saveVideoQuizStuAnswer":
                catalog.checkQuiz(p.get("video_unique"), p.get("token"), p.get("question_id"));
                quizAnswers.add(p);
                return new JsonPrimitive(p.get("question_id"));
            case "appapi/video/listVideoComment":
            case "appapi/video/addVideoComment":
            case "appapi/video/likeVideoComment":
            case "appapi/video/delVideoComment":
                return comment(path.substring("appapi/video/".length()), p, catalog.user(authorization));
            case "appapi/video/albumInfo":
                return catalog.album(p.get("album_no"), false, base);
            case "appapi/video/playInfoByAlbum":
                return catalog.albumVideo(p.get("album_no"), p.get("vid"), base);
            case "appapi/playback/albumInfo":
                return catalog.album(p.get("album_no"), true, base);
            default:
                return null;
        }
    }

    /** The four comment calls of one user on one video: an LPCommentDataModel page or true. */
    private synchronized JsonElement comment(String call, Map<String, String> p, JsonObject user) {
        String videoId = p.get("video_unique");
        catalog.checkVideo(videoId);
        List<JsonObject> list = comments.computeIfAbsent(videoId, k -> new ArrayList<>());
        String number = user.get("user_number").getAsString();
        if ("listVideoComment".equals(call)) {
            int page = Math.max(1, parseInt(p.get("page"), 1)), size = Math.max(1, parseInt(p.get("page_size"), 20));
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
                JsonObject c = list.get(i).deepCopy();
                c.addProperty("current_user_comment", number.equals(c.get("user_number").getAsString()));
                c.addProperty("is_like", likes.get(c.get("id").getAsString()).contains(number));
                items.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("list", items);
            o.addProperty("total", list.size());
            return o;
        }
        if ("addVideoComment".equals(call)) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(++lastCommentId));
            c.addProperty("comment", p.get("comment"));
            c.addProperty("create_time", now);
            c.addProperty("update_time", now);
            c.addProperty("user_number", number);
            c.add("name", user.get("name"));
            c.addProperty("avatar", p.containsKey("avatar") ? p.get("avatar") : user.has("avatar") ? user.get("avatar").getAsString() : "");
            c.addProperty("video_unique", videoId);
            c.addProperty("is_delete", false);
            c.addProperty("is_top", false);
            list.add(0, c);
            likes.put(c.get("id").getAsString(), new HashSet<>());
            return new JsonPrimitive(true);
        }
        JsonObject target = null;
        for (JsonObject c : list) {
            if (c.get("id").getAsString().equals(p.get("comment_id"))) {
                target = c;
            }
        }
        if (target == null) {
            throw notFound("comment " + p.get("comment_id"));
        }
        if ("likeVideoComment".equals(call)) {
            Set<String> users = likes.get(target.get("id").getAsString());
            if ("1".equals(p.get("is_like"))) {
                users.add(number);
            } else {
                users.remove(number);
            }
        } else {
            if (!number.equals(target.get("user_number").getAsString())) {
                throw new ApiError(CODE_FORBIDDEN, "not your comment");
            }
            list.remove(target);
        }
        return new JsonPrimitive(true);
    }

    /** Sends data, or the part that a Range header (bytes=a-b, bytes=a-, bytes=-n) asks for. */
    private void sendRange(HttpExchange exchange, byte[] data, String type) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=") || data.length == 0) {
            sendSlowly(exchange, 200, type, data);
            return;
        }
        String[] r = range.substring(6).split(",")[0].split("-", 2);
        int length = data.length, from, to = length - 1;
        if (r[0].trim().isEmpty()) {
            from = (int) Math.max(0, length - Long.parseLong(r[1].trim()));
        } else {
            from = (int) Math.min(Long.parseLong(r[0].trim()), length);
            if (r.length > 1 && !r[1].trim().isEmpty()) {
                to = (int) Math.min(Long.parseLong(r[1].trim()), length - 1);
            }
        }
        if (from >= length || from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            send(exchange, 416, null, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        sendSlowly(exchange, 206, type, part);
    }

    private void sendSlowly(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (fileChunkDelay <= 0 || body.length == 0) {
            send(exchange, status, type, body);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < body.length; i += 64) {
                if (i > 0) {
                    try {
                        Thread.sleep(fileChunkDelay);
                    } catch (InterruptedException e) {
                        throw new java.io.InterruptedIOException();
                    }
                }
                out.write(body, i, Math.min(64, body.length - i));
                out.flush();
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String type(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".srt") || name.endsWith(".vtt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    /** The fields of a query string or an x-www-form-urlencoded body, in order. */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An id of the catalog (a file or folder name); anything else is unknown. */
    static String id(String id) {
        if (id == null || !id.matches("[\\w-]+")) {
            throw notFound("id " + id);
        }
        return id;
    }

    static ApiError notFound(String what) {
        return new ApiError(CODE_NOT_FOUND, what + " not found");
    }

    static ApiError tokenInvalid() {
        return new ApiError(CODE_TOKEN_INVALID, "token invalid");
    }

    /** A failed API call: the result's code and msg. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
