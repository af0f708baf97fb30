/*
 * Stand-in for the app's API server (http://api.server.example:8081/index.php?s=/Api/...).
 * JDK only. Run: java stubs/server/ApiServer.java [port] [seed.json]   (default port 8081)
 * In process: ApiServer.start(port, seedJsonText) (port 0 = any free port), getPort(), stop().
 *
 * It answers as an HTTP proxy on 127.0.0.1: clients set http.proxyHost/http.proxyPort, the
 * request carries the absolute URL, the route is the query parameter s, the parameters come from
 * the query and the urlencoded form body. Replies are {"status": N, "info": X}; paths it does not
 * know answer 404, but for /Public/Uploads/avatar/N.png: a 48x48 PNG of one solid colour that
 * follows N. Posts, comments, votes, reports and read marks are kept in memory.
 *
 * Seed (all keys optional):
 * {
 *   "posts": [{"title", "content", "uid", "type": 1 user post | 2 editors' post, "content_type",
 *              "latitude", "longitude", "support", "against",
 *              "createTime": seconds, or <= 0 for that many seconds before the server started}],
 *   "comments": [{"postIndex": index in posts, "parentIndex": index in comments (a reply),
 *                 "uid", "content", "latitude", "longitude", "createTime"}],
 *   "app": {"version": "2", "content": "what is new", "androidPath": "http://.../app.apk"}
 * }
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final int PAGE_SIZE = 10;
    private static final int REPLY_PAGE_SIZE = 6;
    private static final double RANGE_KM = 10;
    private static final int AVATAR_SIZE = 48;
    private static final String AVATAR_URL = "http://api.server.example:8081/Public/Uploads/avatar/";
    private static final Reply EMPTY = new Reply(0, "-2");
    private final HttpServer mServer;
    private final boolean mVerbose;
    private final long mStartTime = System.currentTimeMillis() / 1000;
    private final Map<String, Post> mPosts = new LinkedHashMap<>();
    private final Map<String, Cmt> mComments = new LinkedHashMap<>();
    private final List<String[]> mReports = new ArrayList<>();
    private Map<String, Object> mApp;
    private int mNextPostId = 1;
    private int mNextCommentId = 1;

    private record Reply(int status, Object info) {
    }

    /** A post or a comment: something users vote on. */
    private static class Item {
        String id, uid, content, latitude, longitude;
        int baseSupport, baseAgainst;
        final Map<String, Integer> votes = new HashMap<>();

        int support() {
            return baseSupport + (int) votes.values().stream().filter(v -> v == 1).count();
        }

        int against() {
            return baseAgainst + (int) votes.values().stream().filter(v -> v == 2).count();
        }

        String isSupport(String uid) {
            Integer vote = votes.get(uid);
            return vote == null ? "0" : String.valueOf(vote);
        }
    }

    private static class Post extends Item {
        String title, contentType;
        int type, createTime;
    }

    private static class Cmt extends Item {
        String newsId, pid; // pid is null for a top-level comment
        long createTime;
        boolean read;
    }

    private ApiServer(int port, String seedJson, boolean verbose) throws IOException {
        mVerbose = verbose;
        if (seedJson != null && !seedJson.isBlank()) {
            seed(seedJson);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    public static ApiServer start(int port, String seedJson) throws IOException {
        return new ApiServer(port, seedJson, false);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        String seed = args.length > 1 ? Files.readString(Path.of(args[1])) : null;
        ApiServer server = new ApiServer(port, seed, true);
        System.out.println("ApiServer on 127.0.0.1:" + server.getPort() + " (" + server.mPosts.size() + " posts)");
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String s = params.getOrDefault("s", "");
        String route = s.replaceFirst("^/+", "").replaceFirst("\\.html$", "");
        String path = exchange.getRequestURI().getPath();
        Reply reply = "/index.php".equals(path) ? handle(route, params) : null;
        byte[] body;
        if (path.matches("/Public/Uploads/avatar/\\d+\\.png")) {
            body = avatar(Integer.parseInt(path.replaceAll("\\D", "")));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
        } else if (reply == null) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(404, body.length);
        } else {
            body = toJson(obj("status", reply.status(), "info", reply.info())).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        if (mVerbose) {
            String what = s.isEmpty() ? exchange.getRequestURI().getPath() : s;
            System.out.println(exchange.getRequestMethod() + " " + what + " -> "
                + (reply == null ? exchange.getResponseCode() : "status " + reply.status()));
        }
    }

    /** A square of one colour, its hue stepped by the golden ratio so that near numbers differ. */
    private static byte[] avatar(int number) throws IOException {
        BufferedImage image = new BufferedImage(AVATAR_SIZE, AVATAR_SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(number * 0.618034f % 1, 0.6f, 0.85f));
        g.fillRect(0, 0, AVATAR_SIZE, AVATAR_SIZE);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private synchronized Reply handle(String route, Map<String, String> p) {
        return switch (route) {
            case "Api/Artic/getList" -> getList(p);
            case "Api/Artic/getInfo" -> getInfo(p);
            case "Api/Artic/support" -> support(mPosts.get(p.get("id")), p);
            case "Api/Artic/deleteSupport" -> deleteSupport(mPosts.get(p.get("id")), p);
            case "Api/Artic/addComment" -> addComment(p);
            case "Api/Artic/getCommentList" -> getCommentList(p);
            case "Api/Artic/getCommentList2" -> getCommentList2(p);
            case "Api/Artic/supportComment" -> support(mComments.get(p.get("id")), p);
            case "Api/Artic/deleteCommentSupport" -> deleteSupport(mComments.get(p.get("id")), p);
            case "Api/Artic/report" -> report(p);
            case "Api/Artic/add" -> add(p);
            case "Api/Artic/getMyList" -> getMyList(p);
            case "Api/Artic/getMyComment" -> getMyComment(p);
            case "Api/Artic/delete" -> delete(p);
            case "Api/Artic/deleteComment" -> deleteComment(p);
            case "Api/Artic/getMessage" -> getMessage(p);
            case "Api/Artic/getNewComment" -> getNewComment(p);
            case "Api/Artic/getFullColor" ->
                new Reply(1, mPosts.values().stream().mapToInt(Post::support).max().orElse(0));
            case "Api/User/getInfo" -> userInfo(p);
            case "Api/Index/checkUpdate" -> checkUpdate(p);
            default -> null;
        };
    }

    // ---- posts ----

    private Reply getList(Map<String, String> p) {
        int type = intParam(p, "type", 1);
        String contentType = p.get("content_type");
        double lat = number(p.get("latitude"));
        double lng = number(p.get("longitude"));
        boolean near = lat != 0 || lng != 0;
        Comparator<Post> order = "2".equals(p.get("order"))
            ? Comparator.comparingInt(Post::support).reversed().thenComparing(newestPost()) : newestPost();
        List<Post> list = select(mPosts.values(), post -> post.type == type
            && (contentType == null || contentType.equals(post.contentType))
            && (!near || distanceKm(lat, lng, number(post.latitude), number(post.longitude)) <= RANGE_KM), order);
        String uid = uid(p);
        return page(list, intParam(p, "page", 1), PAGE_SIZE, post -> postJson(post, uid));
    }

    private Reply getInfo(Map<String, String> p) {
        Post post = mPosts.get(p.get("id"));
        return post == null ? fail("no such post") : new Reply(1, postJson(post, uid(p)));
    }

    private Reply report(Map<String, String> p) {
        if (!mPosts.containsKey(p.get("id"))) {
            return fail("no such post");
        }
        mReports.add(new String[] {p.get("id"), uid(p)});
        return new Reply(1, "ok");
    }

    private Reply add(Map<String, String> p) {
        String content = p.getOrDefault("content", "");
        if (content.isEmpty()) {
            return fail("empty content");
        }
        Post post = newPost(uid(p), p.getOrDefault("title", ""), content, p.getOrDefault("latitude", "0"),
            p.getOrDefault("longitude", "0"), p.getOrDefault("content_type", "0"), (int) now());
        return new Reply(1, post.id);
    }

    private Post newPost(String uid, String title, String content, String lat, String lng, String contentType,
                         int time) {
        Post post = new Post();
        post.id = String.valueOf(mNextPostId++);
        post.uid = uid;
        post.title = title;
        post.content = content;
        post.latitude = lat;
        post.longitude = lng;
        post.contentType = contentType;
        post.type = 1;
        post.createTime = time;
        mPosts.put(post.id, post);
        return post;
    }

    private Reply getMyList(Map<String, String> p) {
        String uid = uid(p);
        List<Post> list = select(mPosts.values(), post -> post.uid.equals(uid), newestPost());
        return page(list, intParam(p, "page", 1), PAGE_SIZE, post -> postJson(post, uid));
    }

    private Reply delete(Map<String, String> p) {
        Post post = mPosts.get(p.get("id"));
        if (post == null || !post.uid.equals(uid(p))) {
            return fail("not yours");
        }
        mPosts.remove(post.id);
        mComments.values().removeIf(c -> c.newsId.equals(post.id));
        return new Reply(1, "ok");
    }

    private Reply support(Item item, Map<String, String> p) {
        String uid = uid(p);
        if (item == null || item.votes.containsKey(uid)) {
            return fail(item == null ? "not found" : "already voted");
        }
        item.votes.put(uid, "2".equals(p.get("type")) ? 2 : 1);
        return new Reply(1, itemJson(item, uid));
    }

    private Reply deleteSupport(Item item, Map<String, String> p) {
        String uid = uid(p);
        if (item == null || item.votes.remove(uid) == null) {
            return fail(item == null ? "not found" : "no vote");
        }
        return new Reply(1, itemJson(item, uid));
    }

    // ---- comments ----

    private Reply addComment(Map<String, String> p) {
        Post post = mPosts.get(p.get("id"));
        String content = p.getOrDefault("content", "");
        String pid = p.get("pid");
        if (post == null || content.isEmpty()) {
            return fail(post == null ? "no such post" : "empty content");
        }
        if (pid != null && !pid.isEmpty()) {
            Cmt parent = mComments.get(pid);
            if (parent == null || parent.pid != null || !parent.newsId.equals(post.id)) {
                return fail("no such comment");
            }
        } else {
            pid = null;
        }
        Cmt c = newComment(post.id, pid, uid(p), content, p.getOrDefault("latitude", "0"),
            p.getOrDefault("longitude", "0"), now());
        return new Reply(1, c.id);
    }

    private Cmt newComment(String newsId, String pid, String uid, String content, String lat, String lng, long time) {
        Cmt c = new Cmt();
        c.id = String.valueOf(mNextCommentId++);
        c.newsId = newsId;
        c.pid = pid;
        c.uid = uid;
        c.content = content;
        c.latitude = lat;
        c.longitude = lng;
        c.createTime = time;
        mComments.put(c.id, c);
        return c;
    }

    private Reply getCommentList(Map<String, String> p) {
        String id = p.get("id");
        List<Cmt> list = select(mComments.values(), c -> c.newsId.equals(id) && c.pid == null, newestComment());
        String uid = uid(p);
        return page(list, intParam(p, "page", 1), PAGE_SIZE, c -> commentJson(c, uid));
    }

    private Reply getCommentList2(Map<String, String> p) {
        int page = intParam(p, "page", 1);
        return page(replies(p.get("pid")), page, REPLY_PAGE_SIZE, c -> childJson(c, page));
    }

    private List<Cmt> replies(String pid) {
        return select(mComments.values(), c -> c.pid != null && c.pid.equals(pid), oldestComment());
    }

    private Reply getMyComment(Map<String, String> p) {
        String uid = uid(p);
        List<Cmt> list = select(mComments.values(), c -> c.uid.equals(uid), newestComment());
        return page(list, intParam(p, "page", 1), PAGE_SIZE, c -> commentJson(c, uid));
    }

    private Reply deleteComment(Map<String, String> p) {
        Cmt c = mComments.get(p.get("id"));
        if (c == null || !c.uid.equals(uid(p))) {
            return fail("not yours");
        }
        mComments.remove(c.id);
        mComments.values().removeIf(reply -> c.id.equals(reply.pid));
        return new Reply(1, "ok");
    }

    /** Comments and replies by others on the uid's posts, newest first. */
    private List<Cmt> messagesFor(String uid) {
        return select(mComments.values(), c -> !c.uid.equals(uid) && mPosts.get(c.newsId).uid.equals(uid),
            newestComment());
    }

    private Reply getNewComment(Map<String, String> p) {
        int unread = (int) messagesFor(uid(p)).stream().filter(c -> !c.read).count();
        return unread == 0 ? new Reply(0, "0") : new Reply(1, unread);
    }

    private Reply getMessage(Map<String, String> p) {
        return page(messagesFor(uid(p)), intParam(p, "page", 1), PAGE_SIZE, c -> {
            c.read = true;
            return obj("content", c.content, "createTime", c.createTime, "latitude", c.latitude,
                "longitude", c.longitude);
        });
    }

    // ---- user and app ----

    private Reply userInfo(Map<String, String> p) {
        String uid = uid(p);
        int score = 100 + mPosts.values().stream().filter(post -> post.uid.equals(uid))
            .mapToInt(post -> post.support() - post.against()).sum();
        return new Reply(1, obj("name", "菠萝" + uid, "score", String.valueOf(score),
            "range", String.valueOf((int) RANGE_KM), "levelicon", AVATAR_URL + (intParam(p, "uid", 0) % 400) + ".png"));
    }

    private Reply checkUpdate(Map<String, String> p) {
        if (mApp == null || number(String.valueOf(mApp.get("version"))) <= number(p.get("version"))) {
            return fail("no update");
        }
        return new Reply(1, mApp);
    }

    // ---- JSON shapes ----

    private Object itemJson(Item item, String uid) {
        return item instanceof Post ? postJson((Post) item, uid) : commentJson((Cmt) item, uid);
    }

    private Map<String, Object> postJson(Post post, String uid) {
        return obj("id", post.id, "title", post.title, "content", post.content, "uid", post.uid,
            "is_support", post.isSupport(uid), "longitude", post.longitude, "latitude", post.latitude,
            "support", post.support(), "against", post.against(),
            "comment", (int) mComments.values().stream().filter(c -> c.newsId.equals(post.id)).count(),
            "createTime", post.createTime);
    }

    private Map<String, Object> commentJson(Cmt c, String uid) {
        List<Cmt> replies = replies(c.id);
        List<Object> firstTwo = new ArrayList<>();
        for (Cmt reply : replies.subList(0, Math.min(2, replies.size()))) {
            firstTwo.add(childJson(reply, 0));
        }
        return obj("id", c.id, "newsId", c.newsId, "uid", c.uid, "content", c.content,
            "is_support", c.isSupport(uid), "latitude", c.latitude, "longitude", c.longitude,
            "createTime", c.createTime, "support", c.support(), "count", replies.size(), "reply", firstTwo);
    }

    private Map<String, Object> childJson(Cmt c, int page) {
        return obj("id", c.id, "news_id", c.newsId, "uid", c.uid, "content", c.content,
            "longitude", c.longitude, "latitude", c.latitude, "create_time", c.createTime,
            "support", c.support(), "against", c.against(), "comment", replies(c.id).size(), "pid", c.pid,
            "page", page);
    }

    // ---- helpers ----

    private static <T> Reply page(List<T> list, int page, int size, Function<T, Object> toJson) {
        int from = (Math.max(page, 1) - 1) * size;
        if (from >= list.size()) {
            return EMPTY;
        }
        List<Object> out = new ArrayList<>();
        for (T item : list.subList(from, Math.min(from + size, list.size()))) {
            out.add(toJson.apply(item));
        }
        return new Reply(1, out);
    }

    private static Comparator<Post> newestPost() {
        return Comparator.comparingInt((Post post) -> post.createTime)
            .thenComparingInt(post -> Integer.parseInt(post.id)).reversed();
    }

    private static Comparator<Cmt> oldestComment() {
        return Comparator.comparingLong((Cmt c) -> c.createTime).thenComparingInt(c -> Integer.parseInt(c.id));
    }

    private static Comparator<Cmt> newestComment() {
        return oldestComment().reversed();
    }

    private static <T> List<T> select(Collection<T> all, Predicate<T> keep, Comparator<T> order) {
        return all.stream().filter(keep).sorted(order).collect(Collectors.toList());
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Reply fail(String info) {
        return new Reply(0, info);
    }

    private static String uid(Map<String, String> p) {
        String uid = p.get("uid");
        return uid == null || uid.isEmpty() ? "0" : uid;
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- seed ----

    @SuppressWarnings("unchecked")
    private void seed(String text) {
        Map<String, Object> seed = (Map<String, Object>) new JsonReader(text).read();
        List<Post> posts = new ArrayList<>();
        for (Object o : (List<Object>) seed.getOrDefault("posts", List.of())) {
            Map<String, Object> m = (Map<String, Object>) o;
            Post post = newPost(text(m, "uid", "0"), text(m, "title", ""), text(m, "content", ""),
                text(m, "latitude", "0"), text(m, "longitude", "0"), text(m, "content_type", "0"),
                (int) seedTime(m));
            post.type = (int) number(text(m, "type", "1"));
            post.baseSupport = (int) number(text(m, "support", "0"));
            post.baseAgainst = (int) number(text(m, "against", "0"));
            posts.add(post);
        }
        List<Cmt> comments = new ArrayList<>();
        for (Object o : (List<Object>) seed.getOrDefault("comments", List.of())) {
            Map<String, Object> m = (Map<String, Object>) o;
            Post post = posts.get((int) number(text(m, "postIndex", "0")));
            String pid = m.containsKey("parentIndex")
                ? comments.get((int) number(text(m, "parentIndex", "0"))).id : null;
            comments.add(newComment(post.id, pid, text(m, "uid", "0"), text(m, "content", ""),
                text(m, "latitude", post.latitude), text(m, "longitude", post.longitude), seedTime(m)));
        }
        Map<String, Object> app = (Map<String, Object>) seed.get("app");
        if (app != null) {
            mApp = obj("version", text(app, "version", "0"), "content", text(app, "content", ""),
                "androidPath", text(app, "androidPath", ""));
        }
    }

    private long seedTime(Map<String, Object> m) {
        long time = (long) number(text(m, "createTime", "0"));
        return time <= 0 ? mStartTime + time : time;
    }

    private static String text(Map<String, Object> m, String key, String def) {
        Object value = m.get(key);
        if (value == null) {
            return def;
        }
        return value instanceof Double ? formatNumber((Double) value) : value.toString();
    }

    private static String formatNumber(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
    }

    // ---- minimal JSON ----

    private static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(value, sb);
        return sb.toString();
    }

    private static void writeJson(Object value, StringBuilder sb) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(first ? "" : ",");
                first = false;
                writeJson(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                sb.append(first ? "" : ",");
                first = false;
                writeJson(item, sb);
            }
            sb.append(']');
        } else if (value instanceof Double) {
            sb.append(formatNumber((Double) value));
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            sb.append('"');
            for (char ch : value.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') {
                    sb.append('\\').append(ch);
                } else if (ch < 0x20) {
                    sb.append(String.format("\\u%04x", (int) ch));
                } else {
                    sb.append(ch);
                }
            }
            sb.append('"');
        }
    }

    /** Reads objects (LinkedHashMap), arrays (List), strings, numbers (Double), booleans and null. */
    private static class JsonReader {
        private final String mText;
        private int mPos;

        JsonReader(String text) {
            mText = text;
        }

        Object read() {
            Object value = value();
            skipSpace();
            if (mPos != mText.length()) {
                throw error("trailing text");
            }
            return value;
        }

        private Object value() {
            skipSpace();
            if (mPos >= mText.length()) {
                throw error("unexpected end");
            }
            char ch = mText.charAt(mPos);
            switch (ch) {
                case '{':
                    Map<String, Object> map = new LinkedHashMap<>();
                    mPos++;
                    skipSpace();
                    if (peek('}')) {
                        return map;
                    }
                    do {
                        skipSpace();
                        String key = string();
                        skipSpace();
                        expect(':');
                        map.put(key, value());
                        skipSpace();
                    } while (peek(','));
                    expect('}');
                    return map;
                case '[':
                    List<Object> list = new ArrayList<>();
                    mPos++;
                    skipSpace();
                    if (peek(']')) {
                        return list;
                    }
                    do {
                        list.add(value());
                        skipSpace();
                    } while (peek(','));
                    expect(']');
                    return list;
                case '"':
                    return string();
                default:
                    if (mText.startsWith("true", mPos) || mText.startsWith("null", mPos)) {
                        mPos += 4;
                        return ch == 't' ? Boolean.TRUE : null;
                    }
                    if (mText.startsWith("false", mPos)) {
                        mPos += 5;
                        return Boolean.FALSE;
                    }
                    int start = mPos;
                    while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) {
                        mPos++;
                    }
                    if (start == mPos) {
                        throw error("unexpected '" + ch + "'");
                    }
                    return Double.valueOf(mText.substring(start, mPos));
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (mPos >= mText.length()) {
                    throw error("unterminated string");
                }
                char ch = mText.charAt(mPos++);
                if (ch == '"') {
                    return sb.toString();
                }
                if (ch != '\\') {
                    sb.append(ch);
                    continue;
                }
                char esc = mText.charAt(mPos++);
                if (esc == 'u') {
                    sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
                    mPos += 4;
                } else {
                    int k = "nrtbf".indexOf(esc); // otherwise \" \\ \/
                    sb.append(k < 0 ? esc : "\n\r\t\b\f".charAt(k));
                }
            }
        }

        private boolean peek(char ch) {
            if (mPos < mText.length() && mText.charAt(mPos) == ch) {
                mPos++;
                return true;
            }
            return false;
        }

        private void expect(char ch) {
            if (!peek(ch)) {
                throw error("expected '" + ch + "'");
            }
        }

        private void skipSpace() {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
                mPos++;
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("seed JSON: " + what + " at " + mPos);
        }
    }
}
