// Stand-in for the walkie-talkie API server (not available here); what it does is in the class comment below.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the walkie-talkie API server (not available here): a small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver + Gson) with all state in memory, serving every call of
 * app.api.WalkTalkieService. The caller is identified by the DeviceId header (a user is created on
 * first sight); a user is in one channel at a time. Successes answer {"Status":1,...}; failures
 * answer a non-2xx code with an ErrorEntity body {"Message":...,"Status":0}. Uploaded audio is
 * kept in memory and served back over GET audio/{channel}/{file} (no DeviceId needed there).
 * Run standalone with: java apiserver.ApiServer [port]   (default 8089).
 */
public class ApiServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService pool;
    /** Users by DeviceId. */
    private final Map<String, User> users = new HashMap<>();
    /** Channels by id, in creation order. */
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    /** Served audio by "channelId/file". */
    private final Map<String, byte[]> files = new HashMap<>();
    private long fileSeq;

    private static final class User {
        String id, name, imageUrl, fcmToken;
        boolean sound = true, vibrate, widget;
        Channel channel;
    }

    private static final class Channel {
        String id, name;
        long log;
        final Set<User> members = new LinkedHashSet<>();
        final List<byte[]> uploads = new ArrayList<>();
    }

    /** A failure answered with an ErrorEntity body. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private ApiServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks any free port.
     */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            });
            ApiServer server = new ApiServer(http, pool);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>/", the value for the walkie.api.server property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.baseUrl());
    }

    // ---- state that the HTTP API can't show, for tests ----

    /** Number of audio uploads to the channel (0 for an unknown channel). */
    public synchronized int uploadCount(String channelId) {
        Channel c = channels.get(channelId);
        return c == null ? 0 : c.uploads.size();
    }

    /** Bytes of the last upload to the channel, or null. */
    public synchronized byte[] lastUpload(String channelId) {
        Channel c = channels.get(channelId);
        return c == null || c.uploads.isEmpty() ? null : c.uploads.get(c.uploads.size() - 1);
    }

    /** The Firebase token last sent by that device, or null. */
    public synchronized String fcmToken(String deviceId) {
        User u = users.get(deviceId);
        return u == null ? null : u.fcmToken;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex, path, body);
            }
        } catch (Fail f) {
            reply = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, "Internal error: " + e);
        }
        System.out.println("[api] " + ex.getRequestMethod() + " " + path + " " + reply.code);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply route(HttpExchange ex, String path, byte[] body) throws Fail {
        String method = ex.getRequestMethod();
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        String p = String.join("/", s);
        if (s.length == 3 && s[0].equals("audio") && method.equals("GET")) {
            byte[] bytes = files.get(s[1] + "/" + s[2]);
            if (bytes == null) throw new Fail(404, "Audio not found");
            return new Reply(200, s[2].endsWith(".aac") ? "audio/aac" : "application/octet-stream", bytes);
        }
        User u = user(ex.getRequestHeaders().getFirst("DeviceId"));
        if (p.equals("users/me") && method.equals("GET")) {
            return ok(result(me(u)));
        } else if (p.equals("users/me") && method.equals("PUT")) {
            return ok(result(updateMe(u, body)));
        } else if (p.equals("fcm") && method.equals("POST")) {
            u.fcmToken = required(body, "FirebaseToken");
            return ok(status());
        } else if (p.equals("users/me/channel") && method.equals("POST")) {
            return ok(result(channelJson(createChannel(u, required(body, "Name")), u)));
        } else if (p.equals("users/me/channel/join") && method.equals("POST")) {
            join(u, channel(required(body, "ChannelId")));
            return ok(status());
        } else if (p.equals("users/me/channel/leave") && method.equals("POST")) {
            Channel c = channel(required(body, "ChannelId"));
            if (u.channel != c) throw new Fail(400, "Not a member of this channel");
            c.members.remove(u);
            u.channel = null;
            return ok(status());
        } else if (s.length == 4 && p.startsWith("users/me/channel/") && method.equals("GET")) {
            return ok(result(channelJson(channel(s[3]), u)));
        } else if (p.equals("channels") && method.equals("GET")) {
            return ok(search(parse(ex.getRequestURI().getRawQuery()), u));
        } else if (s.length == 3 && s[0].equals("audio") && method.equals("POST")) {
            return ok(upload(u, channel(s[1]), s[2], body));
        }
        throw new Fail(404, "Not found: " + method + " " + path);
    }

    private User user(String deviceId) throws Fail {
        if (deviceId == null || deviceId.isBlank()) throw new Fail(401, "Missing DeviceId");
        return users.computeIfAbsent(deviceId, d -> {
            User u = new User();
            u.id = UUID.randomUUID().toString();
            u.name = "User-" + u.id.substring(0, 4);
            return u;
        });
    }

    private Channel channel(String id) throws Fail {
        Channel c = channels.get(id);
        if (c == null) throw new Fail(404, "Channel not found");
        return c;
    }

    private Map<String, Object> updateMe(User u, byte[] body) throws Fail {
        JsonObject in;
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            in = e.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid JSON body");
        }
        JsonElement name = in.get("Name");
        if (name == null || name.isJsonNull() || name.getAsString().isBlank()) throw new Fail(400, "Name is required");
        u.name = name.getAsString().trim();
        if (in.has("Sound")) u.sound = in.get("Sound").getAsBoolean();
        if (in.has("Vibrate")) u.vibrate = in.get("Vibrate").getAsBoolean();
        if (in.has("Widget")) u.widget = in.get("Widget").getAsBoolean();
        return me(u);
    }

    private Channel createChannel(User u, String name) throws Fail {
        String trimmed = name.trim();
        for (Channel c : channels.values()) {
            if (c.name.equalsIgnoreCase(trimmed)) throw new Fail(409, "A channel with this name already exists");
        }
        Channel c = new Channel();
        c.id = UUID.randomUUID().toString();
        c.name = trimmed;
        c.log = System.currentTimeMillis();
        channels.put(c.id, c);
        join(u, c);
        return c;
    }

    private void join(User u, Channel c) {
        if (u.channel != null) u.channel.members.remove(u);
        u.channel = c;
        c.members.add(u);
    }

    private Map<String, Object> search(Map<String, String> q, User u) throws Fail {
        int page = number(q.get("Page"), 1), limit = number(q.get("Limit"), 10);
        if (page < 1) page = 1;
        if (limit < 1) limit = 10;
        String term = q.get("Search") == null ? "" : q.get("Search").trim().toLowerCase(Locale.ROOT);
        List<Channel> found = new ArrayList<>();
        for (Channel c : channels.values()) {
            if (c.name.toLowerCase(Locale.ROOT).contains(term)) found.add(c);
        }
        List<Object> rows = new ArrayList<>();
        long from = (long) (page - 1) * limit;
        for (long i = from; i < Math.min(found.size(), from + limit); i++) {
            rows.add(channelJson(found.get((int) i), u));
        }
        Map<String, Object> j = status();
        j.put("Result", rows);
        j.put("Total", found.size());
        return j;
    }

    private Map<String, Object> upload(User u, Channel c, String ext, byte[] body) throws Fail {
        if (!c.members.contains(u)) throw new Fail(403, "Not a member of this channel");
        if (body.length == 0) throw new Fail(400, "Empty upload");
        String file = (++fileSeq) + "." + ext;
        files.put(c.id + "/" + file, body);
        c.uploads.add(body);
        Map<String, Object> j = status();
        j.put("Message", baseUrl() + "audio/" + URLEncoder.encode(c.id, StandardCharsets.UTF_8) + "/"
                + URLEncoder.encode(file, StandardCharsets.UTF_8));
        return j;
    }

    // ---- JSON ----

    private Map<String, Object> me(User u) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("Id", u.id);
        j.put("Name", u.name);
        j.put("ImageURL", u.imageUrl);
        j.put("Channel", u.channel == null ? null : channelJson(u.channel, u));
        j.put("IsFCM", u.fcmToken != null);
        j.put("Vibrate", u.vibrate);
        j.put("Sound", u.sound);
        j.put("Widget", u.widget);
        return j;
    }

    private static Map<String, Object> channelJson(Channel c, User viewer) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("Id", c.id);
        j.put("Name", c.name);
        j.put("UsersCount", c.members.size());
        j.put("UsersOnline", c.members.size());
        j.put("Users", null);
        j.put("Status", c.members.contains(viewer) ? "join" : "none");
        j.put("Type", "public");
        j.put("Log", c.log);
        return j;
    }

    private static Map<String, Object> status() {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("Status", 1);
        j.put("Message", "OK");
        return j;
    }

    private static Map<String, Object> result(Object result) {
        Map<String, Object> j = status();
        j.put("Result", result);
        return j;
    }

    private static Reply ok(Map<String, Object> json) {
        return new Reply(200, JSON, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int code, String message) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("Message", message);
        j.put("Status", 0);
        return new Reply(code, JSON, GSON.toJson(j).getBytes(StandardCharsets.UTF_8));
    }

    // ---- forms and queries ----

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
                // a malformed pair is skipped
            }
        }
        return map;
    }

    /** A non-blank field of an x-www-form-urlencoded body. */
    private static String required(byte[] body, String key) throws Fail {
        String value = parse(new String(body, StandardCharsets.UTF_8)).get(key);
        if (value == null || value.isBlank()) throw new Fail(400, key + " is required");
        return value;
    }

    private static int number(String value, int fallback) throws Fail {
        if (value == null || value.isBlank()) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Not a number: " + value);
        }
    }
}
