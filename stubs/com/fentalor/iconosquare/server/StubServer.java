/*
 * Stand-in for the app's own JSON server, which can't be had. It runs on loopback over OkHttp's
 * MockWebServer, loads a JSON data file (users, accounts, hashtags, competitors, posts, media,
 * displayed-stats config, app version; see stubs/server-data.json) and answers the app's relative
 * paths from it, keeping what the app sends in memory. Answers use the envelope the app's parsers
 * read, {"ok":{"data":...}}; errors are HTTP 4xx with {"error":{"code":...,"message":...}}.
 * Start: StubServer.start(port, dataFile) in-process, or main(port, dataFile) from the shell.
 */
package com.fentalor.iconosquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /** Post states as stored and sent back in "state"; the app's API constants must match. */
    static final String STATE_DRAFT = "draft";
    static final Set<String> VIDEO_EXT = new HashSet<>(Arrays.asList("mp4", "mov", "3gp", "m4v"));

    /** One endpoint: returns what goes under ok.data, or throws ApiError. */
    interface Handler {
        JsonElement handle(Req r) throws ApiError;
    }

    static class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: query, form and multipart fields merged in params, the signed-in user if any. */
    static class Req {
        RecordedRequest raw;
        HttpUrl url;
        String method;
        String path;
        Map<String, String> params = new HashMap<>();
        String fileName;
        byte[] file;
        JsonObject user;

        String p(String key) {
            return params.get(key);
        }

        String need(String key) throws ApiError {
            String v = params.get(key);
            if (v == null || v.isEmpty()) throw new ApiError(400, "missing_parameter", "Missing parameter " + key);
            return v;
        }
    }

    private final MockWebServer server = new MockWebServer();
    public final JsonObject data;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> unsigned = new HashSet<>();
    /** Unsigned endpoints of outside services, answered without the envelope. */
    private final Set<String> rawRoutes = new HashSet<>();
    /** Bytes of uploaded files, by their path under the server ("media/12.jpg"). */
    private final Map<String, byte[]> uploads = new HashMap<>();

    public static StubServer start(int port, File dataFile) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            return start(port, in);
        }
    }

    /** Port 0 takes a free port. */
    public static StubServer start(int port, InputStream dataFile) throws IOException {
        final StubServer s = new StubServer(new JsonParser().parse(new InputStreamReader(dataFile, UTF8)).getAsJsonObject());
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.dispatch(request);
            }
        });
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Server stand-in listening at " + s.baseUrl());
        Thread.currentThread().join();
    }

    StubServer(JsonObject data) {
        this.data = data;
        routes();
    }

    /** Adds an endpoint; signed ones need a known tok and a good x-sig. */
    void rawRoute(String method, String path, Handler h) {
        route(method, path, false, h);
        rawRoutes.add(method + " " + path);
    }

    void route(String method, String path, boolean signed, Handler h) {
        routes.put(method + " " + path, h);
        if (!signed) unsigned.add(method + " " + path);
    }

    private void routes() {
        route("GET", "authentication", false, this::authentication);
        route("GET", "apps-version", false, r -> data.get("app_version"));
        route("POST", "notification-return", false, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", r.need("id"));
            o.addProperty("user_id", r.need("user_id"));
            o.addProperty("status", r.need("status"));
            o.addProperty("device_id", r.p("device_id"));
            arr("notification_returns").add(o);
            return new JsonPrimitive("true");
        });
        route("GET", "check-token", true, r -> new JsonPrimitive(owns(r.user, r.need("acc")) ? "valid" : "invalid"));
        route("GET", "account-info", true, this::accountInfo);
        route("GET", "displayed-stats", true, r -> displayed("ig"));
        route("GET", "displayed-stats-igbusiness", true, r -> displayed("igbusiness"));
        route("GET", "displayed-stats-facebook", true, r -> displayed("facebook"));
        route("POST", "user/options", true, r -> {
            obj(obj(r.user, "options"), r.need("device_id")).addProperty(r.need("option"), r.need("value"));
            return new JsonPrimitive("true");
        });
        route("GET", "settings/users", true, this::usersAndRoles);
        route("POST", "weblogs", true, r -> {
            JsonObject o = new JsonObject();
            o.add("user", r.user.get("id"));
            o.addProperty("acc", r.p("acc"));
            o.addProperty("platform", r.p("platform"));
            JsonArray lines = new JsonArray();
            for (int i = 0; r.p("data[" + i + "]") != null; i++) lines.add(r.p("data[" + i + "]"));
            o.add("lines", lines);
            arr("weblogs").add(o);
            return new JsonPrimitive("true");
        });
        route("POST", "feedback", true, r -> {
            JsonObject o = new JsonObject();
            o.add("user", r.user.get("id"));
            o.add("account", account(r).get("id"));
            o.addProperty("source", r.need("source"));
            o.addProperty("choice", r.need("choice"));
            o.addProperty("comment", r.p("comment"));
            arr("feedback").add(o);
            return new JsonPrimitive("true");
        });
        route("POST", "scheduler/validate", true, this::validatePosts);
        route("GET", "scheduler/to_validate", true, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : posts(account(r)))
                if (s(p, "autopost").equals("1") && s(p, "validated").equals("0") && !s(p, "state").equals(STATE_DRAFT)) {
                    JsonObject o = new JsonObject();
                    o.add("id", p.get("id"));
                    o.add("ts", p.get("ts"));
                    o.addProperty("t", s(p, "caption"));
                    o.addProperty("i", url(s(p, "image")));
                    o.addProperty("type", s(p, "type"));
                    out.add(o);
                }
            return out;
        });
        route("GET", "scheduler/autopost", true, r -> new JsonPrimitive(String.valueOf(canAutopost(account(r)))));
        route("GET", "scheduler/check-limit", true, r -> {
            account(r);
            String device = r.need("device_id");
            JsonElement limit = obj(obj(r.user, "options"), device).get("limitAuthForAutoPost");
            int max = limit == null ? 10 : limit.getAsInt();
            JsonElement count = obj(r.user, "autoposts_since_auth").get(device);
            return new JsonPrimitive(max <= 0 || (count == null ? 0 : count.getAsInt()) < max ? "valid" : "limit_reached");
        });
        route("GET", "scheduler/create_available", true, r -> {
            JsonObject acc = account(r);
            String month = r.need("year") + String.format("%02d", Integer.parseInt(r.need("month")));
            return new JsonPrimitive(String.valueOf(quotaLeft(r.user, acc, month, null)));
        });
        route("GET", "scheduler", true, this::getPosts);
        route("POST", "scheduler", true, this::savePost);
        route("DELETE", "scheduler", true, r -> {
            arr("posts").remove(post(account(r), r.need("post_id")));
            return new JsonPrimitive("true");
        });
        route("GET", "media-library", true, this::mediaList);
        route("POST", "media-library", true, this::mediaUpload);
        route("DELETE", "media-library", true, r -> {
            String acc = s(account(r), "id");
            List<String> ids = Arrays.asList(r.need("media_id").split(","));
            boolean found = false;
            for (Iterator<JsonElement> it = arr("media").iterator(); it.hasNext(); ) {
                JsonObject m = it.next().getAsJsonObject();
                if (s(m, "account").equals(acc) && ids.contains(s(m, "id"))) {
                    it.remove();
                    found = true;
                }
            }
            if (!found) throw new ApiError(404, "not_found", "No such media");
            return new JsonPrimitive("true");
        });
        InstagramStatsRoutes.register(this);
        FacebookStatsRoutes.register(this);
        CompetitorHashtagRoutes.register(this);
        CommentFeedProfileRoutes.register(this);
    }

    // ---- endpoints -----------------------------------------------------------------------------

    /** l=email, p=SHA-1 hex of the password; p=no only registers the device token (x-devicetoken). */
    private JsonElement authentication(Req r) throws ApiError {
        JsonObject u = null;
        for (JsonElement e : arr("users"))
            if (s(e.getAsJsonObject(), "email").equalsIgnoreCase(r.need("l"))) u = e.getAsJsonObject();
        String p = r.need("p");
        if (u != null && p.equals("no")) {
            String deviceToken = r.raw.getHeader("x-devicetoken");
            if (deviceToken != null) obj(u, "device_tokens").addProperty(deviceToken, r.raw.getHeader("x-deviceid"));
            return new JsonPrimitive("true");
        }
        if (u == null || !s(u, "password_sha1").equalsIgnoreCase(p))
            throw new ApiError(401, "bad_credentials", "Wrong email or password");
        u.add("autoposts_since_auth", new JsonObject());
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("token", u.get("token"));
        return o;
    }

    private JsonElement accountInfo(Req r) {
        JsonObject out = new JsonObject();
        out.addProperty("timezone", s(r.user, "timezone"));
        JsonArray list = new JsonArray();
        for (JsonObject a : accounts(r.user)) {
            JsonObject o = new JsonObject();
            o.add("i", a.get("id"));
            o.addProperty("n", s(a, "name"));
            o.addProperty("u", url(s(a, "photo")));
            o.add("f", a.get("followers"));
            o.addProperty("type", s(a, "type"));
            o.addProperty("is_business", s(a, "is_business"));
            o.addProperty("p", s(a, "plan"));
            o.addProperty("sp", s(a, "plan_version"));
            o.addProperty("a", s(a, "id").equals(s(r.user, "default_account")) ? 1 : 0);
            o.add("scheduler_max", a.get("scheduler_max"));
            o.add("trial", a.get("trial"));
            o.add("bad_token", a.get("bad_token"));
            o.add("blocked", a.get("blocked"));
            JsonArray h = new JsonArray();
            for (JsonObject t : owned("hashtags", a)) {
                JsonObject x = new JsonObject();
                x.add("i", t.get("id"));
                x.addProperty("n", s(t, "name"));
                x.add("m", t.get("media_count"));
                x.add("d", t.get("created"));
                h.add(x);
            }
            o.add("h", h);
            JsonArray c = new JsonArray();
            for (JsonObject t : owned("competitors", a)) {
                JsonObject x = new JsonObject();
                x.add("i", t.get("id"));
                x.addProperty("n", s(t, "name"));
                x.addProperty("u", url(s(t, "photo")));
                x.add("f", t.get("followers"));
                x.addProperty("ig", s(t, "ig_id"));
                x.add("d", t.get("created"));
                c.add(x);
            }
            o.add("c", c);
            list.add(o);
        }
        out.add("a", list);
        return out;
    }

    private JsonElement displayed(String network) {
        JsonElement e = obj(data, "displayed_stats").get(network);
        return e == null ? new JsonArray() : e;
    }

    /** The users sharing at least one account with the signed-in user, each with those accounts. */
    private JsonElement usersAndRoles(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject a : accounts(u)) {
                if (!owns(r.user, s(a, "id"))) continue;
                JsonObject x = new JsonObject();
                x.add("idAccount", a.get("id"));
                x.addProperty("idType", appType(a));
                x.addProperty("url", url(s(a, "photo")));
                x.addProperty("slug", s(a, "name"));
                list.add(x);
            }
            if (list.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", s(u, "name"));
            o.addProperty("email", s(u, "email"));
            o.add("idRole", u.get("role"));
            o.addProperty("dateAdded", s(u, "date_added"));
            o.add("idUser", u.get("id"));
            o.add("listAccounts", list);
            out.add(o);
        }
        return out;
    }

    /** post_id: comma-joined ids; state 1 validates ("validated"="1"), 0 cancels ("2"). */
    private JsonElement validatePosts(Req r) throws ApiError {
        JsonObject acc = account(r);
        String validated = r.need("state").equals("1") ? "1" : "2";
        boolean found = false;
        for (String id : r.need("post_id").split(",")) {
            for (JsonObject p : posts(acc))
                if (s(p, "id").equals(id.trim())) {
                    p.addProperty("validated", validated);
                    found = true;
                }
        }
        if (!found) throw new ApiError(404, "not_found", "No such post");
        return new JsonPrimitive("true");
    }

    /** With post_id: that post as a one-item list; otherwise the posts of month date=yyyyMM. */
    private JsonElement getPosts(Req r) throws ApiError {
        JsonObject acc = account(r);
        JsonArray out = new JsonArray();
        if (r.p("post_id") != null) {
            out.add(postJson(post(acc, r.p("post_id"))));
            return out;
        }
        String month = r.need("date");
        List<JsonObject> list = posts(acc);
        list.sort((a, b) -> Long.compare(a.get("ts").getAsLong(), b.get("ts").getAsLong()));
        for (JsonObject p : list)
            if (month(r.user, p.get("ts").getAsLong()).equals(month)) out.add(postJson(p));
        return out;
    }

    /** Create (with media_lib_id or an uploaded file) or, with post_id, edit a post. */
    private JsonElement savePost(Req r) throws ApiError {
        JsonObject acc = account(r);
        boolean edit = r.p("post_id") != null;
        JsonObject p = edit ? post(acc, r.p("post_id")) : new JsonObject();
        // An edit may send only what changes (e.g. state, to turn a draft into a regular post).
        if (edit) for (String[] k : new String[][]{{"date", "ts"}, {"type", "type"}, {"caption", "caption"}, {"autopost", "autopost"}})
            if (r.p(k[0]) == null) r.params.put(k[0], s(p, k[1]));
        String state = r.need("state");
        long ts = Long.parseLong(r.need("date"));
        if (!state.equals(STATE_DRAFT) && !quotaLeft(r.user, acc, month(r.user, ts), edit ? s(p, "id") : null))
            throw new ApiError(403, "PostsScheduledLimitExceeded", "Monthly post limit reached");
        if (!edit) {
            p.addProperty("id", Long.parseLong(nextId("posts")));
            p.add("account", acc.get("id"));
            p.addProperty("validated", "0");
            p.add("media", new JsonArray());
            if (r.p("media_lib_id") != null) {
                JsonObject m = null;
                for (JsonObject x : owned("media", acc)) if (s(x, "id").equals(r.p("media_lib_id"))) m = x;
                if (m == null) throw new ApiError(404, "not_found", "No such media");
                p.add("media_lib_id", m.get("id"));
                p.addProperty("image", s(m, "url"));
                p.addProperty("video", s(m, "video"));
            } else if (r.file != null) {
                String[] paths = store("post" + s(p, "id"), r.fileName, r.file);
                p.addProperty("image", paths[0]);
                p.addProperty("video", paths[1]);
            } else {
                throw new ApiError(400, "missing_parameter", "Missing media_lib_id or file");
            }
            arr("posts").add(p);
        }
        p.addProperty("state", state);
        p.addProperty("ts", ts);
        p.addProperty("type", r.need("type"));
        p.addProperty("caption", r.p("caption") == null ? "" : r.p("caption"));
        p.addProperty("device_id", r.p("device_id"));
        String autopostError = "";
        boolean autopost = "1".equals(r.p("autopost"));
        if (autopost && !canAutopost(acc)) {
            autopost = false;
            autopostError = "not_allowed";
        }
        p.addProperty("autopost", autopost ? "1" : "0");
        if (autopost && !state.equals(STATE_DRAFT) && r.p("device_id") != null) {
            JsonObject counts = obj(r.user, "autoposts_since_auth");
            JsonElement n = counts.get(r.p("device_id"));
            counts.addProperty(r.p("device_id"), (n == null ? 0 : n.getAsInt()) + 1);
        }
        JsonObject o = new JsonObject();
        o.addProperty("post_id", s(p, "id"));
        o.addProperty("autopost", s(p, "autopost"));
        o.addProperty("autopost_error", autopostError);
        return o;
    }

    /** start is a page index, limit the page size; newest first. */
    private JsonElement mediaList(Req r) throws ApiError {
        JsonObject acc = account(r);
        List<JsonObject> list = owned("media", acc);
        list.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        Set<String> used = new HashSet<>();
        for (JsonObject p : posts(acc)) used.add(s(p, "media_lib_id"));
        JsonArray out = new JsonArray();
        for (JsonObject m : page(r, list, 200)) {
            JsonObject o = new JsonObject();
            o.add("id", m.get("id"));
            o.addProperty("t", s(m, "type"));
            o.addProperty("u", url(s(m, "url")));
            o.addProperty("v", url(s(m, "video")));
            o.addProperty("min", url(s(m, "url")));
            o.addProperty("used", used.contains(s(m, "id")) ? 1 : 0);
            JsonArray labels = new JsonArray();
            if (m.has("labels")) labels = m.getAsJsonArray("labels");
            o.add("l", labels);
            out.add(o);
        }
        return out;
    }

    private JsonElement mediaUpload(Req r) throws ApiError {
        JsonObject acc = account(r);
        if (r.file == null) throw new ApiError(400, "missing_file", "No file uploaded");
        String id = nextId("media");
        String[] paths = store(id, r.fileName, r.file);
        JsonObject m = new JsonObject();
        m.addProperty("id", Long.parseLong(id));
        m.add("account", acc.get("id"));
        m.addProperty("type", paths[1].isEmpty() ? "pho" : "vid");
        m.addProperty("url", paths[0]);
        m.addProperty("video", paths[1]);
        m.add("labels", new JsonArray());
        arr("media").add(m);
        return new JsonPrimitive(id);
    }

    // ---- request handling ----------------------------------------------------------------------

    synchronized MockResponse dispatch(RecordedRequest rq) {
        try {
            Req r = parse(rq);
            if (r.method.equals("GET") && r.path.startsWith("media/")) return media(r.path);
            String key = r.method + " " + r.path;
            Handler h = routes.get(key);
            if (h == null) throw new ApiError(404, "not_found", "No endpoint " + key);
            if (!unsigned.contains(key)) r.user = signedUser(r);
            if (rawRoutes.contains(key)) return json(200, h.handle(r).getAsJsonObject());
            JsonObject ok = new JsonObject();
            ok.add("data", h.handle(r));
            JsonObject env = new JsonObject();
            env.add("ok", ok);
            return json(200, env);
        } catch (ApiError e) {
            JsonObject err = new JsonObject();
            err.addProperty("code", e.code);
            err.addProperty("message", e.getMessage());
            JsonObject env = new JsonObject();
            env.add("error", err);
            return json(e.status, env);
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject err = new JsonObject();
            err.addProperty("code", "bad_request");
            err.addProperty("message", String.valueOf(e));
            JsonObject env = new JsonObject();
            env.add("error", err);
            return json(400, env);
        }
    }

    /**
     * tok must be a user's token; x-sig must be the hex SHA-1 of tok + ts + the full URL the client
     * addressed (scheme, Host header, then the request target, tok and ts included).
     * RecordedRequest.getRequestUrl() is not used: it puts the reverse-looked-up host name
     * ("localhost") in place of the address the client signed ("127.0.0.1").
     */
    private JsonObject signedUser(Req r) throws ApiError {
        String tok = r.url.queryParameter("tok");
        JsonObject user = null;
        for (JsonElement e : arr("users"))
            if (tok != null && s(e.getAsJsonObject(), "token").equals(tok)) user = e.getAsJsonObject();
        if (user == null) throw new ApiError(401, "bad_token", "Unknown or missing token");
        String fullUrl = "http://" + r.raw.getHeader("Host") + r.raw.getPath();
        if (!sha1(tok + r.url.queryParameter("ts") + fullUrl).equalsIgnoreCase(String.valueOf(r.raw.getHeader("x-sig"))))
            throw new ApiError(403, "bad_signature", "Bad request signature");
        return user;
    }

    private Req parse(RecordedRequest rq) {
        Req r = new Req();
        r.raw = rq;
        r.method = rq.getMethod();
        r.url = HttpUrl.parse("http://stub" + rq.getPath());
        r.path = r.url.encodedPath().substring(1);
        addParams(r, r.url);
        String type = String.valueOf(rq.getHeader("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            addParams(r, HttpUrl.parse("http://stub/?" + rq.getBody().readUtf8()));
        } else if (type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            Pattern name = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\"");
            Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
            for (String part : rq.getBody().readString(LATIN1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                String body = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
                Matcher n = name.matcher(head);
                Matcher f = fileName.matcher(head);
                if (f.find()) {
                    r.fileName = f.group(1);
                    r.file = body.getBytes(LATIN1);
                } else if (n.find()) {
                    r.params.put(n.group(1), new String(body.getBytes(LATIN1), UTF8));
                }
            }
        }
        return r;
    }

    private static void addParams(Req r, HttpUrl url) {
        for (int i = 0; i < url.querySize(); i++)
            r.params.put(url.queryParameterName(i), url.queryParameterValue(i) == null ? "" : url.queryParameterValue(i));
    }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    /** An uploaded file, or a placeholder PNG (a solid square, its colour from the name). */
    private MockResponse media(String path) {
        byte[] bytes = uploads.get(path);
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String type = bytes == null ? "image/png" : VIDEO_EXT.contains(ext) ? "video/" + ext : "image/" + ext;
        if (bytes == null) bytes = png(0x404040 | (path.hashCode() & 0xbfbfbf));
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    // ---- data helpers --------------------------------------------------------------------------

    JsonArray arr(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    static JsonObject obj(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonObject()) parent.add(key, new JsonObject());
        return parent.getAsJsonObject(key);
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Relative media paths ("media/3.png") become URLs on this server. */
    String url(String path) {
        return path.isEmpty() || path.contains("://") ? path : baseUrl() + path;
    }

    String nextId(String collection) {
        long max = 0;
        for (JsonElement e : arr(collection)) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        return String.valueOf(max + 1);
    }

    /** The page of the list that start (a page index) and limit (the page size) name. */
    static <T> List<T> page(Req r, List<T> list, int defaultLimit) {
        int limit = r.p("limit") == null ? defaultLimit : Integer.parseInt(r.p("limit"));
        int from = (r.p("start") == null ? 0 : Integer.parseInt(r.p("start"))) * limit;
        return list.subList(Math.min(from, list.size()), Math.min(from + limit, list.size()));
    }

    static boolean owns(JsonObject user, String accountId) {
        for (JsonElement e : user.getAsJsonArray("accounts")) if (e.getAsString().equals(accountId)) return true;
        return false;
    }

    List<JsonObject> accounts(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("accounts"))
            if (owns(user, s(e.getAsJsonObject(), "id"))) out.add(e.getAsJsonObject());
        return out;
    }

    /** The account named by acc (or account), which the signed-in user must have. */
    JsonObject account(Req r) throws ApiError {
        String id = r.p("acc") != null ? r.p("acc") : r.p("account");
        if (id == null) throw new ApiError(400, "missing_parameter", "Missing parameter acc");
        for (JsonObject a : accounts(r.user)) if (s(a, "id").equals(id)) return a;
        throw new ApiError(403, "unknown_account", "No such account for this user");
    }

    /** The items of a collection whose "account" is this account. */
    List<JsonObject> owned(String collection, JsonObject account) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(collection))
            if (s(e.getAsJsonObject(), "account").equals(s(account, "id"))) out.add(e.getAsJsonObject());
        return out;
    }

    List<JsonObject> posts(JsonObject account) {
        return owned("posts", account);
    }

    JsonObject post(JsonObject account, String id) throws ApiError {
        for (JsonObject p : posts(account)) if (s(p, "id").equals(id)) return p;
        throw new ApiError(404, "not_found", "No such post");
    }

    /** App account type: 2 page network, 3 business photo network, 1 photo network. */
    static int appType(JsonObject a) {
        return s(a, "type").equals("2") ? 2 : s(a, "is_business").equals("1") ? 3 : 1;
    }

    static boolean canAutopost(JsonObject a) {
        return a.has("autopost") && a.get("autopost").getAsBoolean();
    }

    /** "yyyyMM" of a unix time in the user's time zone. */
    static String month(JsonObject user, long ts) {
        String tz = s(user, "timezone");
        ZonedDateTime d = Instant.ofEpochSecond(ts).atZone(ZoneId.of(tz.isEmpty() ? "UTC" : tz));
        return String.format("%04d%02d", d.getYear(), d.getMonthValue());
    }

    /** Whether one more non-draft post fits in scheduler_max for that month (0 or less: no limit). */
    boolean quotaLeft(JsonObject user, JsonObject account, String month, String exceptPostId) {
        long max = account.has("scheduler_max") ? account.get("scheduler_max").getAsLong() : 0;
        int count = 0;
        for (JsonObject p : posts(account))
            if (!s(p, "state").equals(STATE_DRAFT) && !s(p, "id").equals(exceptPostId)
                    && month(user, p.get("ts").getAsLong()).equals(month)) count++;
        return max <= 0 || count < max;
    }

    /** Keeps an uploaded file; returns {image path, video path or ""}; a video gets a placeholder image. */
    String[] store(String name, String fileName, byte[] bytes) {
        String ext = fileName == null || !fileName.contains(".") ? "jpg" : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        String path = "media/" + name + "." + ext;
        uploads.put(path, bytes);
        return VIDEO_EXT.contains(ext) ? new String[]{"media/" + name + ".png", path} : new String[]{path, ""};
    }

    /** A post in the keys GetPostsDeserializer reads. */
    JsonObject postJson(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(p, "id"));
        o.addProperty("state", s(p, "state"));
        o.addProperty("ts", s(p, "ts"));
        o.addProperty("type", s(p, "type"));
        o.addProperty("i", url(s(p, "image")));
        o.addProperty("transcode", url(s(p, "transcode")));
        o.addProperty("v", url(s(p, "video")));
        o.addProperty("t", s(p, "caption"));
        o.addProperty("minmob", url(s(p, "image")));
        o.addProperty("autopost", s(p, "autopost"));
        o.addProperty("validated", s(p, "validated"));
        JsonArray media = new JsonArray();
        if (p.has("media"))
            for (JsonElement e : p.getAsJsonArray("media")) {
                JsonObject m = new JsonObject();
                m.addProperty("type", s(e.getAsJsonObject(), "type"));
                m.addProperty("u", url(s(e.getAsJsonObject(), "image")));
                m.addProperty("v", url(s(e.getAsJsonObject(), "video")));
                media.add(m);
            }
        o.add("media", media);
        return o;
    }

    static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(UTF8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 64x64 PNG of one colour (RGB, 8 bits, no filter). */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            for (int y = 0; y < 64; y++) {
                pixels.write(0);
                for (int x = 0; x < 64; x++) {
                    pixels.write(rgb >> 16 & 255);
                    pixels.write(rgb >> 8 & 255);
                    pixels.write(rgb & 255);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(zipped);
            z.write(pixels.toByteArray());
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(LATIN1));
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(type.getBytes(LATIN1));
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
