// Stand-in for the app's KTV server (127.0.0.1:8099, /KTV/) and account/portal server (127.0.0.1:8081, /portal, /Portal, /Beldanor files).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    interface Fn<A, B> { B apply(A a) throws Exception; }

    static class NoSession extends Exception {}

    private static final Map<String, Fn<Req, Object>> ROUTES = new HashMap<>();
    private static JSONObject db;
    private static boolean started;

    /** Starts both servers once (daemon threads) with freshly loaded seed data. */
    public static synchronized void start() {
        if (started) return;
        reset();
        IOException[] err = new IOException[1];
        Thread t = new Thread(() -> {
            try {
                for (int port : new int[]{8099, 8081}) {
                    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                    s.createContext("/", StubServer::serve);
                    s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool()); // the app loads images and pages at once
                    s.start();
                }
            } catch (IOException e) {
                err[0] = e;
            }
        });
        t.setDaemon(true); // the dispatcher threads inherit it, so a test JVM can exit
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (err[0] != null) throw new IllegalStateException("stub server: " + err[0], err[0]);
        started = true;
    }

    /** Reloads stubs/seed.json: accounts, tokens, sessions and all data start over. */
    public static synchronized void reset() {
        try {
            db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), UTF_8));
            db.put("sessions", new JSONObject());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The live data (the seed's tables plus "sessions": JSESSIONID -> KTV userID). Lock on StubServer.class while changing it. */
    public static synchronized JSONObject db() {
        return db;
    }

    // ---- HTTP plumbing ----

    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final HttpExchange ex;
        final String sid;
        final Integer uid;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
            else form(new String(body, UTF_8));
            Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of())));
            sid = m.find() ? m.group(1) : null;
            uid = sid != null && db.optJSONObject("sessions").has(sid) ? db.optJSONObject("sessions").optInt(sid) : null;
        }

        private void form(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
        }

        private void multipart(byte[] body, String boundary) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find()) continue;
                byte[] v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
                if (part.substring(0, h).contains("filename=")) files.put(m.group(1), v);
                else p.put(m.group(1), new String(v, UTF_8));
            }
        }

        String s(String k) {
            return p.getOrDefault(k, "");
        }

        int i(String k) {
            return Integer.parseInt(p.get(k));
        }

        int i(String k, int def) {
            return p.containsKey(k) ? i(k) : def;
        }

        int me() throws NoSession {
            if (uid == null) throw new NoSession();
            return uid;
        }

        boolean post() {
            return ex.getRequestMethod().equals("POST");
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object out;
        int status = 200;
        synchronized (StubServer.class) {
            try {
                Fn<Req, Object> h = ROUTES.get(path);
                out = h != null ? h.apply(new Req(ex)) : file(path.substring(1));
                if (out == null) {
                    status = 404;
                    out = "not found: " + path;
                }
            } catch (NoSession e) {
                out = "用户未登录";
            } catch (Exception e) {
                out = fail();
            }
        }
        byte[] b = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(UTF_8);
        String type = out instanceof JSONObject ? "application/json;charset=UTF-8"
                : out instanceof String ? (((String) out).startsWith("<") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8")
                : path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".aac") ? "audio/aac" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // one request a connection: no pooled connection is reused
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length); // a fixed Content-Length, never chunked
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** A stored file (seed images, uploads) or a recording built from its data; null if there is none. */
    private static byte[] file(String path) throws Exception {
        if (db.getJSONObject("files").has(path)) return Base64.getDecoder().decode(db.getJSONObject("files").getString(path));
        JSONObject rec = first("records", o -> o.optString("recordUrl").equals(path));
        return rec == null ? null : recording(rec);
    }

    /** Some audio bytes, then the lyric trailer Lyric.parseLrcFromFile reads: [lrcLen u16 LE][LRC][blockLen u16 LE][FE FE]. */
    static byte[] recording(JSONObject rec) throws Exception {
        JSONObject m = one("musics", "musicID", rec.getInt("musicID"));
        byte[] lrc = ("[ti:" + m.getString("name") + "]\n[ar:" + singer(m) + "]\n" + m.optString("lrc")).getBytes(UTF_8);
        byte[] audio = new byte[4096];
        new Random(rec.getInt("recordID")).nextBytes(audio);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(audio);
        o.write(lrc.length & 255);
        o.write(lrc.length >> 8);
        o.write(lrc);
        o.write((lrc.length + 2) & 255);
        o.write((lrc.length + 2) >> 8);
        o.write(0xFE);
        o.write(0xFE);
        return o.toByteArray();
    }

    // ---- data helpers ----

    static List<JSONObject> rows(String t, Predicate<JSONObject> p) {
        JSONArray a = db.optJSONArray(t);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) if (p.test(a.optJSONObject(i))) l.add(a.optJSONObject(i));
        return l;
    }

    static JSONObject first(String t, Predicate<JSONObject> p) {
        List<JSONObject> l = rows(t, p);
        return l.isEmpty() ? null : l.get(0);
    }

    static JSONObject one(String t, String k, int v) {
        return first(t, eq(k, v));
    }

    static Predicate<JSONObject> eq(String k, int v) {
        return o -> o.optInt(k) == v;
    }

    static Predicate<JSONObject> all() {
        return o -> true;
    }

    static int count(String t, Predicate<JSONObject> p) {
        return rows(t, p).size();
    }

    /** Removes the matching rows; returns how many went. */
    static int drop(String t, Predicate<JSONObject> p) {
        JSONArray a = db.optJSONArray(t);
        int n = 0;
        for (int i = a.length() - 1; i >= 0; i--) if (p.test(a.optJSONObject(i))) { a.remove(i); n++; }
        return n;
    }

    /** Appends a row, numbering it with the next free idKey (when idKey is not null). */
    static JSONObject add(String t, String idKey, JSONObject o) throws Exception {
        if (idKey != null) o.put(idKey, rows(t, all()).stream().mapToInt(x -> x.optInt(idKey)).max().orElse(0) + 1);
        db.getJSONArray(t).put(o);
        return o;
    }

    static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    static <A, B> List<B> map(List<A> l, Fn<A, B> f) throws Exception {
        List<B> r = new ArrayList<>();
        for (A a : l) r.add(f.apply(a));
        return r;
    }

    /** Sorts by key, highest first (numbers by value, anything else as text); ties keep their order. */
    static List<JSONObject> desc(List<JSONObject> l, String key) {
        l.sort((a, b) -> a.opt(key) instanceof Number && b.opt(key) instanceof Number
                ? Double.compare(b.optDouble(key), a.optDouble(key)) : b.optString(key).compareTo(a.optString(key)));
        return l;
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("result", "success");
    }

    static JSONObject fail() {
        try {
            return new JSONObject().put("result", "failure");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject done(boolean success) throws Exception {
        return success ? ok() : fail();
    }

    /** One page (params offset/count; all when absent) under key, with total and count. */
    static JSONObject page(Req r, String key, List<JSONObject> l) throws Exception {
        int off = Math.min(r.i("offset", 0), l.size()), end = (int) Math.min((long) off + r.i("count", l.size()), l.size());
        return ok().put("total", l.size()).put("count", end - off).put(key, new JSONArray(l.subList(off, end)));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static void log(int uid, String content) throws Exception {
        add("logs", "logID", new JSONObject().put("userID", uid).put("content", content).put("time", now()));
    }

    static boolean follows(Integer a, int b) {
        return a != null && count("follows", eq("userID", a).and(eq("focusID", b))) > 0;
    }

    static String singer(JSONObject m) throws Exception {
        return one("singers", "singerID", m.getInt("singerID")).getString("name");
    }

    static JSONObject user(int id) throws Exception {
        JSONObject u = one("users", "userID", id);
        if (u == null) throw new IllegalArgumentException("no user " + id);
        return u;
    }

    static JSONObject record(int id) throws Exception {
        JSONObject x = one("records", "recordID", id);
        if (x == null) throw new IllegalArgumentException("no record " + id);
        return x;
    }

    // ---- reply shapes: stored fields plus the computed ones, relative to the session user me ----

    static JSONObject userJson(JSONObject u, Integer me) throws Exception {
        int id = u.getInt("userID");
        JSONObject o = copy(u);
        o.remove("freeFlowers");
        return o.put("recordNum", count("records", eq("userID", id))).put("focusNum", count("follows", eq("userID", id)))
                .put("fansNum", count("follows", eq("focusID", id)))
                .put("flowerNum", rows("records", eq("userID", id)).stream().mapToInt(x -> x.optInt("flowerNum")).sum())
                .put("isFocus", follows(me, id) ? 1 : 0).put("remark", follows(me, id) && follows(id, me) ? "互" : "").put("orderValue", 0);
    }

    static JSONObject recJson(JSONObject x, Integer me) throws Exception {
        int id = x.getInt("recordID");
        JSONObject u = user(x.getInt("userID"));
        return copy(x).put("userName", u.getString("userCode")).put("headImg", u.getString("headImg"))
                .put("musicName", one("musics", "musicID", x.getInt("musicID")).getString("name"))
                .put("discussNum", count("discusses", eq("recordID", id))).put("markNum", count("reBookmarks", eq("recordID", id)))
                .put("isBookMark", me != null && count("reBookmarks", eq("recordID", id).and(eq("userID", me))) > 0 ? 1 : 0)
                .put("orderValue", 0);
    }

    static JSONObject musicJson(JSONObject m, Integer me) throws Exception {
        int id = m.getInt("musicID");
        JSONObject o = copy(m);
        o.remove("lrc");
        return o.put("singerName", singer(m))
                .put("languageName", one("languageTypes", "languageTypeID", m.getInt("languageTypeID")).getString("name"))
                .put("isBookMark", me != null && count("bookmarks", eq("musicID", id).and(eq("userID", me))) > 0 ? 1 : 0)
                .put("marks", count("bookmarks", eq("musicID", id)));
    }

    static JSONObject matchJson(JSONObject m) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return copy(m).put("isEnd", today.compareTo(m.getString("beginDate")) < 0 ? -1 : today.compareTo(m.getString("endDate")) > 0 ? 1 : 0)
                .put("matchNum", count("records", eq("matchID", m.getInt("matchID"))));
    }

    static JSONObject songs(Req r, Predicate<JSONObject> p) throws Exception {
        return page(r, "musics", map(rows("musics", p), m -> musicJson(m, r.uid)));
    }

    static JSONObject singers(Req r, Predicate<JSONObject> p) throws Exception {
        return page(r, "singers", rows("singers", p));
    }

    static Predicate<JSONObject> named(Req r) {
        String q = r.s("name").toLowerCase();
        return o -> o.optString("name").toLowerCase().contains(q);
    }

    /** Users or records sorted by a figure, which also becomes their orderValue; no paging. */
    static JSONObject rank(String key, List<JSONObject> l, String by) throws Exception {
        for (JSONObject o : desc(l, by)) o.put("orderValue", o.getInt(by));
        return ok().put("total", l.size()).put(key, new JSONArray(l));
    }

    static JSONObject users(Req r, List<JSONObject> l) throws Exception {
        return page(r, "users", map(l, u -> userJson(u, r.uid)));
    }

    static JSONObject portalResult(Object result) throws Exception {
        return new JSONObject().put("result", result);
    }

    static String newToken(int accountID) throws Exception {
        String t = UUID.randomUUID().toString().replace("-", "");
        db.getJSONObject("tokens").put(t, accountID);
        return t;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    static String loginForm(String title, String error, boolean register) {
        return html(title, "<p id=\"error\" style=\"color:red\">" + error + "</p><form method=\"post\">"
                + "<p><input name=\"userCode\" placeholder=\"用户名\"></p><p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p>"
                + (register ? "<p><input name=\"nickName\" placeholder=\"昵称\"></p>" : "")
                + "<p><button type=\"submit\">" + title + "</button></p></form>"
                + (register ? "" : "<p><a href=\"tv/MobileRegister.jsp\">注册新账号</a></p>"));
    }

    static String loggedIn(int accountID) throws Exception {
        return html("登录成功", "<script>window.android.setTokenKey('" + newToken(accountID) + "');</script>");
    }

    static void k(String name, Fn<Req, Object> f) {
        ROUTES.put("/KTV/" + name, f);
    }

    static {
        // ---- portal (:8081) ----
        ROUTES.put("/portal/lu_loginUser", r -> {
            String mc = r.s("machineCode");
            if (mc.isEmpty() || r.s("gameID").isEmpty()) return portalResult("1");
            JSONObject a = first("accounts", o -> o.optString("machineCode").equals(mc));
            if (a == null) {
                a = add("accounts", "userID", new JSONObject().put("password", "").put("avatar", "").put("machineCode", mc));
                a.put("userCode", "guest" + a.getInt("userID")).put("nickName", "游客" + a.getInt("userID"));
            }
            return portalResult("0").put("userID", String.valueOf(a.getInt("userID"))).put("familyID", "0").put("tokenKey", newToken(a.getInt("userID")));
        });
        ROUTES.put("/portal/lu_exitUser", r -> portalResult(db.getJSONObject("tokens").remove(r.s("tokenKey")) != null ? "0" : "1"));
        ROUTES.put("/portal/pages/MobileLogin.jsp", r -> {
            if (!r.post()) return loginForm("登录", "", false);
            JSONObject a = first("accounts", o -> o.optString("userCode").equals(r.s("userCode")) && !r.s("password").isEmpty()
                    && o.optString("password").equals(r.s("password")));
            return a == null ? loginForm("登录", "用户名或密码错误", false) : loggedIn(a.getInt("userID"));
        });
        ROUTES.put("/portal/pages/tv/MobileRegister.jsp", r -> {
            if (!r.post()) return loginForm("注册", "", true);
            if (r.s("userCode").isEmpty() || r.s("password").isEmpty()) return loginForm("注册", "请填写用户名和密码", true);
            if (first("accounts", o -> o.optString("userCode").equals(r.s("userCode"))) != null) return loginForm("注册", "用户名已存在", true);
            JSONObject a = add("accounts", "userID", new JSONObject().put("userCode", r.s("userCode")).put("password", r.s("password"))
                    .put("nickName", r.s("nickName").isEmpty() ? r.s("userCode") : r.s("nickName")).put("avatar", "").put("machineCode", ""));
            return loggedIn(a.getInt("userID"));
        });
        ROUTES.put("/Portal/ui_updateUserAvatar", r -> {
            JSONObject u = one("users", "userID", r.i("userID"));
            JSONObject tokens = db.getJSONObject("tokens");
            byte[] f = r.files.get("upload");
            if (u == null || f == null || !tokens.has(r.s("tokenKey")) || !u.getString("platUserID").equals(tokens.getString(r.s("tokenKey")))) {
                return portalResult(1);
            }
            String url = "Beldanor/upload/avatar/" + u.getString("platUserID") + "_" + System.nanoTime() + ".jpg";
            db.getJSONObject("files").put(url, Base64.getEncoder().encodeToString(f));
            u.put("headImg", url);
            JSONObject a = one("accounts", "userID", Integer.parseInt(u.getString("platUserID")));
            if (a != null) a.put("avatar", url);
            return portalResult(0);
        });

        // ---- KTV (:8099): login, session, user info ----
        k("user_addUser", r -> {
            JSONObject tokens = db.getJSONObject("tokens");
            if (!"143".equals(r.s("toGameID")) || !tokens.has(r.s("tokenKey"))) return fail();
            JSONObject a = one("accounts", "userID", tokens.getInt(r.s("tokenKey")));
            JSONObject u = first("users", o -> o.optString("platUserID").equals(String.valueOf(a.optInt("userID"))));
            if (u == null) {
                u = add("users", "userID", copy(db.getJSONObject("newUser")).put("platUserID", String.valueOf(a.getInt("userID")))
                        .put("userCode", a.getString("nickName")).put("headImg", a.optString("avatar")));
            }
            String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            db.getJSONObject("sessions").put(sid, u.getInt("userID"));
            r.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
            return ok().put("user", userJson(u, null));
        });
        k("user_exit", r -> {
            r.me();
            db.getJSONObject("sessions").remove(r.sid);
            return ok();
        });
        // FWo sends userID 0 when it holds no current user: the session's user
        k("user_findUserInfo", r -> ok().put("user", new JSONArray().put(userJson(user(r.i("userID", 0) > 0 ? r.i("userID") : r.me()), r.uid))));

        // ---- song favourites, catalogue ----
        k("user_addBookmark", r -> {
            int me = r.me(), id = r.i("musicID");
            if (one("musics", "musicID", id) == null || count("bookmarks", eq("userID", me).and(eq("musicID", id))) > 0) return fail();
            add("bookmarks", "bookmarkID", new JSONObject().put("userID", me).put("musicID", id));
            return ok();
        });
        k("user_removeBookmark", r -> done(drop("bookmarks", eq("userID", r.me()).and(eq("musicID", r.i("musicID")))) > 0));
        k("user_removeAllBookmark", r -> {
            drop("bookmarks", eq("userID", r.me()));
            return ok();
        });
        k("user_findBookmark", r -> {
            int me = r.me();
            JSONObject o = page(r, "musics", map(desc(rows("bookmarks", eq("userID", me)), "bookmarkID"), b -> {
                JSONObject m = musicJson(one("musics", "musicID", b.getInt("musicID")), me);
                return m.put("bookmarkID", b.getInt("bookmarkID")).put("musicName", m.getString("name"));
            }));
            return o.put("bookmarks", o.get("musics")); // the same items also fit the older {bookmarkID, musicID, musicName} readers
        });
        k("music_findRankingType", r -> ok().put("types", db.getJSONArray("rankingTypes")));
        k("music_findRankList", r -> {
            String by = one("rankingTypes", "typeID", r.i("rankingTypeID")).getString("orderBy");
            return page(r, "musics", desc(map(rows("musics", all()), m -> musicJson(m, r.uid)), by));
        });
        k("music_findLanguageList", r -> ok().put("languageTypes", db.getJSONArray("languageTypes")));
        k("music_findMusicByLan", r -> songs(r, eq("languageTypeID", r.i("languageTypeID"))));
        k("music_findMusicType", r -> ok().put("types", db.getJSONArray("musicTypes")));
        k("music_findMusicByType", r -> {
            int t = r.i("typeID");
            return songs(r, m -> {
                for (int i = 0; i < m.optJSONArray("typeIDs").length(); i++) if (m.optJSONArray("typeIDs").optInt(i) == t) return true;
                return false;
            });
        });
        k("music_findMusicBySinger", r -> songs(r, eq("singerID", r.i("singerID"))));
        k("music_findMusicByName", r -> songs(r, named(r)));
        k("singer_findSingerType", r -> ok().put("types", db.getJSONArray("singerTypes")));
        k("singer_findSingerByType", r -> singers(r, eq("typeID", r.i("typeID"))));
        k("singer_findSingerByName", r -> singers(r, named(r)));

        // ---- background images ----
        k("user_findUserImageList", r -> ok().put("userImages", new JSONArray(rows("userImages", eq("userID", r.me())))));
        k("user_uploadUserImage.action", r -> {
            int me = r.me();
            byte[] f = r.files.get("upload");
            if (f == null) return fail();
            JSONObject img = add("userImages", "imageID", new JSONObject().put("userID", me));
            String url = "upload/userImage/" + me + "_" + img.getInt("imageID") + ".jpg";
            db.getJSONObject("files").put(url, Base64.getEncoder().encodeToString(f));
            img.put("imageUrl", url);
            return ok().put("imageUrl", url);
        });
        k("user_delUserImage.action", r -> {
            JSONObject img = first("userImages", eq("imageID", r.i("imageID")).and(eq("userID", r.me())));
            if (img == null) return fail();
            db.getJSONObject("files").remove(img.getString("imageUrl"));
            return done(drop("userImages", eq("imageID", img.getInt("imageID"))) > 0);
        });

        // ---- rankings ----
        k("user_findHotUserRank", r -> rank("users", map(rows("users", all()), u -> userJson(u, r.uid)), "fansNum"));
        k("user_findBestUserRank", r -> rank("users", map(rows("users", all()), u -> userJson(u, r.uid)), "flowerNum"));
        k("record_findHotRecordRank", r -> rank("records", map(rows("records", all()), x -> recJson(x, r.uid)), "listenerNum"));
        k("record_findBestRecordRank", r -> rank("records", map(rows("records", all()), x -> recJson(x, r.uid)), "flowerNum"));

        // ---- social ----
        k("user_findUserLog", r -> page(r, "logs", desc(rows("logs", eq("userID", r.i("userID"))), "logID")));
        k("user_findFriendsLog", r -> {
            int me = r.me();
            return page(r, "logs", map(desc(rows("logs", o -> follows(me, o.optInt("userID"))), "logID"), l -> {
                JSONObject u = user(l.getInt("userID"));
                return copy(l).put("userName", u.getString("userCode")).put("headImg", u.getString("headImg"));
            }));
        });
        k("user_findOnceAllMessage", r -> {
            return page(r, "messages", map(desc(rows("messages", eq("userID", r.me())), "messageID"), m -> {
                JSONObject u = user(m.getInt("seUserID"));
                return copy(m).put("seUserCode", u.getString("userCode")).put("headImg", u.getString("headImg"));
            }));
        });
        k("user_focusUser", r -> {
            int me = r.me(), id = r.i("userID");
            JSONObject u = user(id);
            if (id == me || follows(me, id)) return fail();
            add("follows", null, new JSONObject().put("userID", me).put("focusID", id));
            log(me, "关注了 " + u.getString("userCode"));
            return ok();
        });
        k("user_cancelFocus", r -> done(drop("follows", eq("userID", r.me()).and(eq("focusID", r.i("userID")))) > 0));
        k("user_findFriends", r -> {
            int id = r.i("otherUserID", 0) > 0 ? r.i("otherUserID") : r.me();
            return users(r, map(rows("follows", eq("focusID", id)), f -> user(f.getInt("userID"))));
        });
        k("user_findFocusUsers", r -> {
            int id = r.i("otherUserID", 0) > 0 ? r.i("otherUserID") : r.me();
            return users(r, map(rows("follows", eq("userID", id)), f -> user(f.getInt("focusID"))));
        });
        k("user_addReport", r -> {
            JSONObject o = new JSONObject().put("userID", r.me()).put("content", r.s("content")).put("time", now());
            if (r.p.containsKey("reportedUser")) o.put("reportedUser", user(r.i("reportedUser")).getInt("userID"));
            else o.put("recordID", record(r.i("recordID")).getInt("recordID"));
            add("reports", "reportID", o);
            return ok();
        });
        k("other_addFeedback", r -> {
            add("feedbacks", "feedbackID", new JSONObject().put("userID", r.me()).put("content", r.s("content")).put("time", now()));
            return ok();
        });

        // ---- recordings: favourites, flowers, comments, download ----
        k("user_findReBookmark", r -> {
            int me = r.me();
            return page(r, "records", map(rows("reBookmarks", eq("userID", me)), b -> recJson(record(b.getInt("recordID")), me)));
        });
        k("user_addReBookmark", r -> {
            int me = r.me();
            JSONObject j = recJson(record(r.i("recordID")), me);
            if (j.getInt("isBookMark") == 1) return fail();
            add("reBookmarks", null, new JSONObject().put("userID", me).put("recordID", j.getInt("recordID")));
            log(me, "收藏了 " + j.getString("userName") + " 的《" + j.getString("musicName") + "》");
            return ok();
        });
        k("user_removeReBookmark", r -> done(drop("reBookmarks", eq("userID", r.me()).and(eq("recordID", r.i("recordID")))) > 0));
        k("user_findUserFlowerNum", r -> ok().put("flowerNum", user(r.me()).getInt("freeFlowers")));
        k("user_sendFlower", r -> {
            JSONObject u = user(r.me()), x = record(r.i("recordID"));
            int left = u.getInt("freeFlowers");
            if (left <= 0) return fail().put("flowerNum", 0);
            u.put("freeFlowers", left - 1);
            x.put("flowerNum", x.getInt("flowerNum") + 1);
            JSONObject j = recJson(x, r.uid);
            log(r.uid, "给 " + j.getString("userName") + " 的《" + j.getString("musicName") + "》送了一朵鲜花");
            return ok().put("flowerNum", left - 1);
        });
        k("record_findDiscussList", r -> page(r, "discusses", map(desc(rows("discusses", eq("recordID", r.i("recordID"))), "discussID"), d -> {
            JSONObject u = user(d.getInt("userID"));
            return copy(d).put("userName", u.getString("userCode")).put("headImg", u.getString("headImg"))
                    .put("remark", follows(r.uid, u.getInt("userID")) && follows(u.getInt("userID"), r.uid) ? "互" : "");
        })));
        k("record_addDiscussRecord", r -> {
            int me = r.me();
            JSONObject j = recJson(record(r.i("recordID")), me);
            add("discusses", "discussID", new JSONObject().put("recordID", j.getInt("recordID")).put("userID", me)
                    .put("content", r.s("content")).put("time", now()).put("isZan", r.i("isZan", 0)));
            log(me, "评论了 " + j.getString("userName") + " 的《" + j.getString("musicName") + "》");
            return ok();
        });
        k("record_downloadRecording", r -> {
            JSONObject x = record(r.i("recordID"));
            x.put("listenerNum", x.getInt("listenerNum") + 1);
            return ok().put("recording", recJson(x, r.uid)).put("userImages", new JSONArray(rows("userImages", eq("userID", x.getInt("userID")))));
        });
        k("record_findRecordByUserID", r -> {
            int id = r.i("otherUserID", r.i("userID", 0));
            if (id <= 0) id = r.me();
            return page(r, "records", map(desc(rows("records", eq("userID", id)), "recordTime"), x -> recJson(x, r.uid)));
        });
        k("record_shareRecordUrl", r -> {
            JSONObject j = recJson(record(r.i("recordID")), r.uid);
            return ok().put("content", j.getString("userName") + " 在K歌之王演唱了《" + j.getString("musicName") + "》，快来听听吧！")
                    .put("recordingUrl", "http://ktv.example:8099/" + j.getString("recordUrl"));
        });

        // ---- matches, settings ----
        k("music_findMatchList", r -> {
            int flag = r.i("flag", 2);
            List<JSONObject> l = map(rows("matches", all()), StubServer::matchJson);
            l.removeIf(m -> flag != 2 && m.optInt("isEnd") != flag);
            return page(r, "matches", l);
        });
        k("record_findMatchRank", r -> {
            List<JSONObject> l = desc(rows("records", eq("matchID", r.i("matchID"))), "systemGrade");
            int myRank = 0;
            for (int i = 0; i < l.size() && myRank == 0; i++) if (r.uid != null && l.get(i).optInt("userID") == r.uid) myRank = i + 1;
            return page(r, "matchRanks", map(l, x -> {
                JSONObject j = recJson(x, r.uid);
                return new JSONObject().put("matchID", j.getInt("matchID")).put("userID", j.getInt("userID")).put("recordID", j.getInt("recordID"))
                        .put("musicID", j.getInt("musicID")).put("orderValue", j.getInt("systemGrade"))
                        .put("userName", j.getString("userName")).put("musicName", j.getString("musicName"));
            })).put("orderBy", "systemGrade").put("myRank", myRank);
        });
        for (String s : new String[]{"about", "help", "proxy"}) {
            String name = "other_find" + Character.toUpperCase(s.charAt(0)) + s.substring(1) + "Msg";
            k(name, r -> ok().put(s, db.getJSONObject("settings").getJSONArray(s)));
        }
    }
}
