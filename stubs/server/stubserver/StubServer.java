// Stand-in for the app's backend, which can't be had: a small working replacement on the JDK's
// com.sun.net.httpserver. It serves every endpoint of the app's Retrofit interfaces under /v2/
// from seed.json, keeps likes, follows and ad records in memory, and answers
// {"code":0,"msg":"ok","data":<Base64>} where data is the payload JSON encrypted with its own RSA
// private key (PKCS#1, 117-byte blocks), as RSAUtils.decryptByPublicKey reads it. Files in media/
// are served under /v2/media/; relative media names in the seed become absolute URLs.
package stubserver;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    private static final Set<String> MEDIA_KEYS = Set.of("headpic", "video_url", "video_img", "icon",
            "big_icon", "media_url", "url", "app_downloadurl", "imgs");
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "mp4", "video/mp4", "apk", "application/vnd.android.package-archive");
    private static final Map<String, Object> NO_DATA = new HashMap<>();

    private final File dir;
    private final KeyPair keys;
    private final HttpServer http;
    private final Map<String, Object> seed;
    private final List<Map<String, Object>> users, videos, comments, ads;
    private final Map<String, String> deviceUsers = new HashMap<>(); // device_id -> master_id
    private final Set<String> follows = new LinkedHashSet<>();       // "follower|followed"
    private final Set<String> likes = new LinkedHashSet<>();         // "master_id|video_id", "master_id|comment:comment_id"
    private final List<Map<String, String>> adRecords = new ArrayList<>();

    /** A request answered {"code":1,"msg":...} without data. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    private StubServer(File dir) throws IOException, GeneralSecurityException {
        this.dir = dir;
        seed = cast(Json.parse(Files.readString(new File(dir, "seed.json").toPath())));
        users = list("users");
        videos = list("videos");
        comments = list("comments");
        ads = list("ads");
        for (List<?> p : this.<List<?>>list("follows")) follows.add(p.get(0) + "|" + p.get(1));
        for (List<?> p : this.<List<?>>list("video_likes")) likes.add(p.get(0) + "|" + p.get(1));
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keys = gen.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v2/", this::handle);
    }

    /** Starts on 127.0.0.1 on a free port; dir holds seed.json and media/. */
    public static StubServer start(File dir) throws IOException {
        try {
            StubServer s = new StubServer(dir);
            s.http.start();
            return s;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** E.g. "http://127.0.0.1:PORT/v2/"; the app's paths ("config", "video", ...) are relative to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/v2/";
    }

    /** Base64 (no line breaks) of the X.509 encoding of the public key that decrypts the answers. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public void stop() {
        http.stop(0);
    }

    /** Every user/ad post so far, in order: {adid, ad_type, device_id}. */
    public synchronized List<Map<String, String>> adRecords() {
        return List.copyOf(adRecords);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(new File(args.length > 0 ? args[0] : "stubs/server"));
        System.out.println("baseUrl   " + s.baseUrl() + "\npublicKey " + s.publicKey());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(4), type = "application/json; charset=utf-8";
        int status = 200;
        Object reply;
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String part : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = part.split("=", 2);
                q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            if (body.startsWith("{")) cast(Json.parse(body)).forEach((k, v) -> q.put(k, v == null ? "" : v.toString()));
            String token = ex.getRequestHeaders().getFirst("token");
            File file = new File(dir, URLDecoder.decode(path, UTF_8));
            if (path.matches("media/[\\w-]+\\.\\w+") && file.isFile()) {
                type = TYPES.getOrDefault(path.substring(path.lastIndexOf('.') + 1), "application/octet-stream");
                reply = Files.readAllBytes(file.toPath());
            } else if (path.startsWith("media/")) {
                status = 404;
                reply = map("code", 404, "msg", "no such file");
            } else if (token == null || token.isBlank()) {
                reply = map("code", -1, "msg", "no token");
            } else {
                Object data = answer(path, q);
                if (data == null) status = 404;
                reply = data == null ? map("code", 404, "msg", "unknown endpoint " + path)
                        : data == NO_DATA ? map("code", 0, "msg", "ok")
                        : map("code", 0, "msg", "ok", "data", encrypt(Json.write(absolute(data, null))));
            }
        } catch (Fail f) {
            reply = map("code", 1, "msg", f.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = map("code", 500, "msg", String.valueOf(e));
        }
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply : Json.write(reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Encrypts with the private key in 117-byte input blocks (128-byte output blocks), then Base64. */
    private String encrypt(String json) throws GeneralSecurityException {
        byte[] in = json.getBytes(UTF_8);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += 117) out.writeBytes(cipher.doFinal(in, off, Math.min(117, in.length - off)));
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** A copy of v where relative media names (under MEDIA_KEYS) become URLs under baseUrl/media/. */
    private Object absolute(Object v, String key) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            cast(v).forEach((k, o) -> m.put(k, absolute(o, k)));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(absolute(o, key));
            return l;
        }
        String str = String.valueOf(v);
        boolean relative = v instanceof String && MEDIA_KEYS.contains(key) && !str.isEmpty() && !str.contains("://");
        return relative ? baseUrl() + "media/" + str : v;
    }

    // ---- endpoints ----

    /** The payload (null: unknown endpoint). List answers are paged by 10, pages numbered from 1. */
    private Object answer(String path, Map<String, String> q) {
        String viewer = deviceUsers.get(q.getOrDefault("device_id", "")) + "|"; // "null|" for an unknown device
        String master = q.getOrDefault("master_id", "");
        List<Object> out = new ArrayList<>();
        switch (path) {
            case "signin":
                return pick(user(deviceUser(q), true), "author_id", "master_id", "nickname", "headpic", "sex", "timestamp");
            case "config":
                return config(q);
            case "content/author":
                return map("imgs", seed.get("personal_imgs"));
            case "version":
                return seed.get("version");
            case "author": {
                Map<String, Object> u = pick(user(master, true), "author_id", "master_id", "nickname", "headpic", "sex", "timestamp");
                long like = 0;
                for (Map<String, Object> v : videos) like += master.equals(s(v, "master_id")) ? n(v, "likes") : 0;
                return with(u, "follow", related(master, true).size(), "fan", related(master, false).size(),
                        "is_follow", follows.contains(viewer + master) ? 1 : 0, "like", like);
            }
            case "video": // tag "" is the 推荐 feed; an entry is a video id, or {"video": id, "ad": adid} for a feed ad row
                String tag = q.getOrDefault("tag", "");
                for (Object entry : (List<?>) cast(seed.get("tags")).getOrDefault(tag.isEmpty() ? "推荐" : tag, List.of())) {
                    Map<String, Object> e = entry instanceof Map ? cast(entry) : map("video", entry);
                    Map<String, Object> v = find(videos, "video_id", s(e, "video"));
                    if (v != null) out.add(videoItem(v, viewer, find(ads, "adid", s(e, "ad"))));
                }
                if (tag.isEmpty() && !out.isEmpty()) { // the 推荐 feed never runs out: its videos come round again
                    List<Object> page = new ArrayList<>();
                    for (int i = (int) (Math.max(1, n(q, "page")) - 1) * 10, end = i + 10; i < end; i++) page.add(out.get(i % out.size()));
                    return page;
                }
                break;
            case "author/video":
                for (Map<String, Object> v : videos) if (master.equals(s(v, "master_id"))) out.add(videoItem(v, viewer, null));
                break;
            case "author/like": // most recent first
                for (String key : likes) {
                    Map<String, Object> v = find(videos, "video_id", key.substring(key.indexOf('|') + 1));
                    if (key.startsWith(master + "|") && v != null) out.add(0, videoItem(v, viewer, null));
                }
                break;
            case "author/comment":
                for (Map<String, Object> c : comments) {
                    Map<String, Object> v = find(videos, "video_id", s(c, "video_id"));
                    if (master.equals(s(c, "master_id")) && v != null) {
                        out.add(map("content", s(c, "content"), "likes", n(c, "likes"), "timestamp", time(c),
                                "videoinfo", pick(v, "video_id", "video_img", "video_url", "title")));
                    }
                }
                break;
            case "author/fan":
            case "author/follow":
                for (String id : related(master, path.endsWith("follow"))) {
                    Map<String, Object> u = pick(user(id, false), "master_id", "nickname", "headpic", "sex", "is_follow", "timestamp", "author_id");
                    out.add(with(u, "sex", n(u, "sex"), "is_follow", follows.contains(viewer + id) ? 1 : 0));
                }
                break;
            case "comment":
            case "comment/reply":
                String id = q.getOrDefault(path.equals("comment") ? "video_id" : "comment_id", "");
                for (Map<String, Object> c : comments) {
                    boolean top = !c.containsKey("parent");
                    if (path.equals("comment") ? top && id.equals(s(c, "video_id")) : id.equals(s(c, "parent"))) out.add(commentItem(c, viewer));
                }
                break;
            case "author/do_like":
            case "author/no_like":
            case "comment/do_like":
            case "comment/no_like": {
                String idKey = path.startsWith("author") ? "video_id" : "comment_id";
                Map<String, Object> item = find(path.startsWith("author") ? videos : comments, idKey, q.getOrDefault(idKey, ""));
                if (item == null) throw new Fail("no such " + idKey);
                String key = deviceUser(q) + "|" + (path.startsWith("author") ? "" : "comment:") + s(item, idKey);
                boolean on = path.endsWith("do_like");
                if (on ? likes.add(key) : likes.remove(key)) item.put("likes", Math.max(0, n(item, "likes") + (on ? 1 : -1)));
                return map(idKey, s(item, idKey), "likes", n(item, "likes"), "is_like", on ? 1 : 0);
            }
            case "author/do_follow":
            case "author/no_follow": { // answered as BaseModel {code, msg}
                String follower = deviceUser(q);
                if (follower.equals(user(master, true).get("master_id"))) throw new Fail("cannot follow yourself");
                if (path.endsWith("do_follow")) follows.add(follower + "|" + master);
                else follows.remove(follower + "|" + master);
                return NO_DATA;
            }
            case "user/ad":
                Map<String, String> record = new LinkedHashMap<>();
                for (String k : List.of("adid", "ad_type", "device_id")) record.put(k, q.getOrDefault(k, ""));
                adRecords.add(Collections.unmodifiableMap(record));
                return map();
            default:
                return null;
        }
        int from = (int) (Math.max(1, n(q, "page")) - 1) * 10;
        return from >= out.size() ? List.of() : out.subList(from, Math.min(out.size(), from + 10));
    }

    /**
     * AdDataBeanApp for the position asked. Banner (position 1): the first banner ad not in imp_ads,
     * preferring one not in clk_ads either; reset_imp / reset_clk when a list holds every banner ad,
     * and that list then counts as empty.
     */
    private Object config(Map<String, String> q) {
        String position = q.getOrDefault("position", "");
        List<Map<String, Object>> list = new ArrayList<>();
        Set<String> all = new HashSet<>();
        for (Map<String, Object> ad : ads) if (position.equals(s(ad, "position")) && all.add(s(ad, "adid"))) list.add(ad);
        if (list.isEmpty()) throw new Fail("no ad for position " + position);
        Set<String> imp = ids(q.get("imp_ads")), clk = ids(q.get("clk_ads"));
        boolean banner = position.equals("1"), resetImp = banner && imp.containsAll(all), resetClk = banner && clk.containsAll(all);
        if (resetImp || !banner) imp.clear();
        if (resetClk || !banner) clk.clear();
        Map<String, Object> pick = null;
        for (Map<String, Object> ad : list) if (pick == null && !imp.contains(s(ad, "adid")) && !clk.contains(s(ad, "adid"))) pick = ad;
        for (Map<String, Object> ad : list) if (pick == null && !imp.contains(s(ad, "adid"))) pick = ad;
        return map("app", adBean(pick), "reset_clk", resetClk, "reset_imp", resetImp);
    }

    private static Set<String> ids(String csv) {
        Set<String> set = new HashSet<>();
        for (String id : (csv == null ? "" : csv).split(",")) if (!id.isBlank()) set.add(id.trim());
        return set;
    }

    /** An AdDataBean: every field present, seed values over defaults. */
    private static Map<String, Object> adBean(Map<String, Object> ad) {
        Map<String, Object> m = map("title", "", "desc", "", "icon", "", "url", "", "target_type", "2", "adid", "", "show_num", 2,
                "big_icon", "", "app_id", "", "show_limit", 0, "click_limit", 0, "local_icon", 0, "google", 0);
        m.putAll(ad);
        m.remove("position");
        return m;
    }

    private Map<String, Object> videoItem(Map<String, Object> v, String viewer, Map<String, Object> ad) {
        String id = s(v, "video_id");
        long count = 0;
        for (Map<String, Object> c : comments) count += id.equals(s(c, "video_id")) && !c.containsKey("parent") ? 1 : 0;
        Map<String, Object> m = map("id", id, "video_id", id, "title", s(v, "title"), "video_url", s(v, "video_url"),
                "video_img", s(v, "video_img"), "likes", n(v, "likes"), "comments", count, "watchs", n(v, "watchs"),
                "is_like", likes.contains(viewer + id) ? 1 : 0,
                "media_width", v.getOrDefault("media_width", 720), "media_height", v.getOrDefault("media_height", 1280),
                "userinfo", pick(user(s(v, "master_id"), false), "master_id", "author_id", "headpic", "nickname", "sex"));
        return ad == null ? m : with(m, "adInfo", adBean(ad));
    }

    private Map<String, Object> commentItem(Map<String, Object> c, String viewer) {
        String id = s(c, "comment_id");
        int replies = 0;
        for (Map<String, Object> r : comments) replies += id.equals(s(r, "parent")) ? 1 : 0;
        List<Object> media = new ArrayList<>();
        for (Object name : (List<?>) c.getOrDefault("media", List.of())) media.add(map("media_url", name, "media_width", 64, "media_height", 64));
        String at = LocalDateTime.ofEpochSecond(time(c), 0, ZoneOffset.ofHours(8)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        Map<String, Object> m = map("master_id", s(c, "master_id"), "content", s(c, "content"), "likes", n(c, "likes"),
                "create_time", at, "comment_id", id, "reply_num", replies, "media", media,
                "userinfo", commentUser(s(c, "master_id")), "is_like", likes.contains(viewer + "comment:" + id) ? 1 : 0);
        // A reply shows the comment it answers: reply_to if given, else the thread's first comment.
        Map<String, Object> to = find(comments, "comment_id", s(c, c.containsKey("reply_to") ? "reply_to" : "parent"));
        return to == null ? m : with(m, "parent_comment", map("content", s(to, "content"), "userinfo", commentUser(s(to, "master_id"))));
    }

    private Map<String, Object> commentUser(String master) {
        Map<String, Object> u = pick(user(master, false), "nickname", "headpic", "sex", "author_id", "master_id");
        return with(u, "sex", n(u, "sex")); // a number here and in fan lists, a string elsewhere
    }

    /** The users master follows (following=true) or its fans, most recent first. */
    private List<String> related(String master, boolean following) {
        List<String> out = new ArrayList<>();
        for (String key : follows) {
            String[] p = key.split("\\|", 2);
            if (p[following ? 0 : 1].equals(master)) out.add(0, p[following ? 1 : 0]);
        }
        return out;
    }

    /** The master_id of the device's user, created on its first sign-in (or like, or follow) and kept. */
    private String deviceUser(Map<String, String> q) {
        String device = q.getOrDefault("device_id", "");
        if (device.isEmpty()) throw new Fail("no device_id");
        return deviceUsers.computeIfAbsent(device, d -> {
            int n = users.size() + 1;
            while (find(users, "master_id", "u" + n) != null) n++;
            Map<String, Object> u = with(new LinkedHashMap<>(cast(seed.get("new_user"))), "master_id", "u" + n,
                    "author_id", String.valueOf(1000 + n), "timestamp", System.currentTimeMillis() / 1000);
            users.add(with(u, "nickname", s(u, "nickname") + d.substring(Math.max(0, d.length() - 4))));
            return "u" + n;
        });
    }

    private Map<String, Object> user(String master, boolean mustExist) {
        Map<String, Object> u = find(users, "master_id", master);
        if (u == null && mustExist) throw new Fail("no such user " + master);
        return u != null ? u : map("master_id", master);
    }

    /** A comment's time in epoch seconds: its timestamp, else 10 minutes apart from 2024-05-01 in seed order. */
    private long time(Map<String, Object> c) {
        return c.containsKey("timestamp") ? n(c, "timestamp") : 1714550400L + 600L * comments.indexOf(c);
    }

    // ---- small helpers ----

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) if (value.equals(s(m, key))) return m;
        return null;
    }

    /** A copy of m with just these keys, in this order ("" for a missing one). */
    private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, m.getOrDefault(k, ""));
        return out;
    }

    private static Map<String, Object> with(Map<String, Object> m, Object... kv) {
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(String key) {
        return (List<T>) seed.getOrDefault(key, new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    private static String s(Map<String, ?> m, String key) {
        return m.get(key) == null ? "" : m.get(key).toString();
    }

    private static long n(Map<String, ?> m, String key) {
        try {
            return Long.parseLong(s(m, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
