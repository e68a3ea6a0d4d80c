package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory state of the backend stand-in (accounts, sessions, videos, notices, SMS codes, messages)
 * plus the seed data, and the rendering of that state into the JSON shapes of the client's beans.
 * Every caller synchronizes on the Store.
 */
class Store {
    static final ObjectMapper JSON = new ObjectMapper();
    static final SecureRandom RND = new SecureRandom();
    static final long ONLINE_MS = 5 * 60 * 1000L;

    final Path dataDir;
    final int httpPort;
    final List<Map<String, Object>> topics, groups, devices;
    final Map<String, Object> hkServer, version;
    final String registerGroup, rootGroup;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    final Map<String, Notice> notices = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    long seq = 1000;
    String base = "", host = "127.0.0.1";
    LiveRoom room;
    CallRelay relay;

    static class Account {
        String name, pwd = "", nickname = "", logourl = "", gender = "", location = "", signature = "", birthday = "";
        String imuser, impwd, groupId;
        int vip;
        double lat, lon;
        long lastSeen;
        final List<Map<String, Object>> auth = new ArrayList<>();
        final Set<String> follows = new LinkedHashSet<>();
        final Map<String, String> remarks = new HashMap<>();
        final Map<String, Integer> settings = new LinkedHashMap<>(Map.of("live", 1, "follow", 1, "disturb", 0));
        final Map<String, List<Map<String, String>>> contacts = new HashMap<>();
        final Map<String, Integer> learn = new LinkedHashMap<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    static class Video {
        String vid, owner, title = "", thumb = "", topicId = "", location = "", startTime = "", stopTime = "";
        String playUrl = "";
        long id, startMs;
        int liveId, permission, living, status, watchCount, likeCount;
        boolean started, removed;
        double lat, lon;
        final Set<String> allow = new LinkedHashSet<>(), watching = new LinkedHashSet<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
    }

    static class Notice {
        String nid, owner, title = "", desc = "", startTime = "", thumb = "", vid = "";
        int permission;
        long startMs;
        final Set<String> allow = new LinkedHashSet<>(), subscribers = new LinkedHashSet<>();
    }

    static class Sms {
        String id, phone, code;
        boolean verified;
        long time;
    }

    @SuppressWarnings("unchecked")
    Store(Path seedFile, Path dataDir, int httpPort) throws Exception {
        this.dataDir = dataDir;
        this.httpPort = httpPort;
        Map<String, Object> seed = JSON.readValue(Files.readAllBytes(seedFile), Map.class);
        topics = (List<Map<String, Object>>) seed.get("topics");
        groups = (List<Map<String, Object>>) seed.get("groups");
        devices = (List<Map<String, Object>>) seed.get("devices");
        hkServer = (Map<String, Object>) seed.get("hk_server");
        version = (Map<String, Object>) seed.get("version");
        registerGroup = str(seed.get("register_group_id"));
        rootGroup = groups.stream().filter(g -> "0".equals(str(g.get("parent_group_id"))))
                .map(g -> str(g.get("group_id"))).findFirst().orElseThrow();
        for (Map<String, Object> u : (List<Map<String, Object>>) seed.get("users")) {
            Account a = newAccount(str(u.get("name")), md5(str(u.get("password")).getBytes()), str(u.get("group_id")));
            a.nickname = str(u.get("nickname"));
            a.gender = str(u.get("gender"));
            a.location = str(u.get("location"));
            a.signature = str(u.get("signature"));
            a.vip = num(u.get("vip"));
            a.lat = dbl(u.get("gps_latitude"));
            a.lon = dbl(u.get("gps_longitude"));
            // an account from an SNS sign-up of old, with no phone bound
            if (!str(u.get("auth")).isEmpty()) a.auth.set(0, map("type", str(u.get("auth")), "token", a.name, "expire_time", ""));
        }
    }

    Account newAccount(String name, String pwdMd5, String groupId) {
        Account a = new Account();
        a.name = name;
        a.pwd = pwdMd5;
        a.nickname = name;
        a.groupId = groupId;
        a.imuser = "im" + name;
        a.impwd = randomId(12);
        a.auth.add(map("type", "phone", "token", name, "expire_time", ""));
        accounts.put(name, a);
        return a;
    }

    String newSession(Account a) {
        String sid = randomId(32);
        sessions.put(sid, a.name);
        a.lastSeen = System.currentTimeMillis();
        return sid;
    }

    Account session(String sid) {
        String name = sid == null ? null : sessions.get(sid);
        Account a = name == null ? null : accounts.get(name);
        if (a != null) {
            a.lastSeen = System.currentTimeMillis();
        }
        return a;
    }

    boolean online(Account a) {
        return sessions.containsValue(a.name) && System.currentTimeMillis() - a.lastSeen < ONLINE_MS;
    }

    Account byAuth(String type, String token) {
        for (Account a : accounts.values()) {
            for (Map<String, Object> au : a.auth) {
                if (type.equals(au.get("type")) && token.equals(au.get("token"))) return a;
            }
        }
        return null;
    }

    Map<String, Object> authOf(Account a, String type) {
        for (Map<String, Object> au : a.auth) {
            if (type.equals(au.get("type"))) return au;
        }
        return null;
    }

    List<Account> fans(Account a) {
        List<Account> out = new ArrayList<>();
        for (Account f : accounts.values()) {
            if (f.follows.contains(a.name)) out.add(f);
        }
        return out;
    }

    boolean friends(Account a, Account b) {
        return a != null && b != null && a.follows.contains(b.name) && b.follows.contains(a.name);
    }

    boolean canSee(Video v, Account viewer) {
        if (v.removed || !v.started) return false;
        if (viewer != null && (viewer.name.equals(v.owner) || v.allow.contains(viewer.name))) return true;
        switch (v.permission) {
            case 0: case 1: return true;
            case 3: return friends(viewer, accounts.get(v.owner));
            default: return false;
        }
    }

    boolean canSee(Notice n, Account viewer) {
        if (viewer != null && (viewer.name.equals(n.owner) || n.allow.contains(viewer.name))) return true;
        return n.permission <= 1 || n.permission == 3 && friends(viewer, accounts.get(n.owner));
    }

    Video living(Account a) {
        for (Video v : videos.values()) {
            if (v.owner.equals(a.name) && v.living == 1 && !v.removed) return v;
        }
        return null;
    }

    Map<String, Object> topic(String id) {
        for (Map<String, Object> t : topics) {
            if (str(t.get("id")).equals(id)) return t;
        }
        return null;
    }

    /** The topic or group id and all ids below it in rows (topics or groups). */
    static Set<String> tree(List<Map<String, Object>> rows, String idKey, String parentKey, String id) {
        Set<String> out = new LinkedHashSet<>();
        out.add(id);
        for (int n = -1; n != out.size(); ) {
            n = out.size();
            for (Map<String, Object> row : rows) {
                if (out.contains(str(row.get(parentKey)))) out.add(str(row.get(idKey)));
            }
        }
        return out;
    }

    void message(Account to, int group, String text, Account from, Video v) {
        Map<String, Object> data = map("name", from.name, "nickname", from.nickname, "logourl", from.logourl,
                "vid", v == null ? "" : v.vid, "title", v == null ? "" : v.title);
        to.messages.add(0, map("id", ++seq, "group_id", group, "time", now(), "text", text, "data", data));
    }

    // ---------- rendering into the client's bean shapes ----------

    String remark(Account viewer, Account a) {
        return viewer == null ? "" : viewer.remarks.getOrDefault(a.name, "");
    }

    int videoCount(Account a, Account viewer) {
        int n = 0;
        for (Video v : videos.values()) {
            if (v.owner.equals(a.name) && canSee(v, viewer)) n++;
        }
        return n;
    }

    Map<String, Object> user(Account a, Account viewer, String sid) {
        boolean self = a == viewer;
        List<Map<String, Object>> auth = new ArrayList<>();
        if (self) {
            for (Map<String, Object> au : a.auth) {
                auth.add(map("type", au.get("type"), "token", au.get("token"), "expire_time", au.get("expire_time")));
            }
        }
        Map<String, Object> m = map("name", a.name, "nickname", a.nickname, "logourl", a.logourl, "gender", a.gender,
                "location", a.location, "signature", a.signature, "birthday", a.birthday, "remarks", remark(viewer, a),
                "imuser", a.imuser, "vip", a.vip, "followed", viewer != null && viewer.follows.contains(a.name) ? 1 : 0,
                "living_count", videoCount(a, viewer), "fans_count", fans(a).size(), "follow_count", a.follows.size(),
                "learn_count", a.learn.size(), "auth", auth);
        if (self) {
            m.put("invite_url", base + "/share/" + a.name);
            m.put("impwd", a.impwd);
            m.put("sessionid", sid);
        }
        return m;
    }

    Map<String, Object> userEntity(Account a, Account viewer) {
        boolean followed = viewer != null && viewer.follows.contains(a.name);
        return map("name", a.name, "nickname", a.nickname, "logourl", a.logourl, "gender", a.gender,
                "signature", a.signature, "remarks", remark(viewer, a), "phone", a.name, "contact_name", "",
                "recommend_reason", "", "vip", a.vip, "followed", followed ? 1 : 0,
                "faned", viewer != null && a.follows.contains(viewer.name) ? 1 : 0, "type", followed ? 2 : 0);
    }

    Map<String, Object> monitorUser(Account a) {
        Video v = living(a);
        return map("user_id", a.name, "name", a.name, "nickname", a.nickname, "logourl", a.logourl,
                "status", online(a) ? "online" : "offline", "vid", v == null ? "" : v.vid,
                "gps_latitude", a.lat, "gps_longitude", a.lon);
    }

    Map<String, Object> topicEntity(Map<String, Object> t) {
        return t == null ? null : map("id", num(t.get("id")), "title", t.get("title"), "description", t.get("description"),
                "icon", t.get("icon"), "thumb", t.get("thumb"), "parent_id", num(t.get("parent_id")));
    }

    /** The watching_list of a video: name and logo of each watcher. */
    List<Object> watching(Video v) {
        List<Object> out = new ArrayList<>();
        for (String n : v.watching) {
            out.add(map("name", n, "logourl", accounts.get(n).logourl));
        }
        return out;
    }

    Map<String, Object> video(Video v, Account viewer) {
        Account o = accounts.get(v.owner);
        return map("id", v.id, "vid", v.vid, "name", o.name, "nickname", o.nickname, "remarks", remark(viewer, o),
                "logourl", o.logourl, "vip", o.vip, "title", v.title, "thumb", v.thumb, "play_url", v.playUrl,
                "share_url", base + "/share/" + v.vid, "share_thumb_url", v.thumb, "location", v.location,
                "live_start_time", v.startTime, "live_stop_time", v.stopTime,
                "live_start_time_span", v.startMs == 0 ? 0 : (System.currentTimeMillis() - v.startMs) / 1000,
                "chat_server_ip", host, "chat_server_port", "" + (httpPort + 1), "living", v.living,
                "living_status", v.status, "watch_count", v.watchCount, "watching_count", v.watching.size(),
                "like_count", v.likeCount, "comment_count", v.comments.size(), "permission", v.permission, "pinned", 0,
                "followed", viewer != null && viewer.follows.contains(o.name) ? 1 : 0, "gps_latitude", v.lat,
                "gps_longitude", v.lon, "topic_id", v.topicId, "topicEntity", topicEntity(topic(v.topicId)),
                "watching_list", watching(v));
    }

    Map<String, Object> notice(Notice n, Account viewer) {
        Account o = accounts.get(n.owner);
        Video v = videos.get(n.vid);
        return map("nid", n.nid, "desc", n.desc, "subscribe", viewer != null && n.subscribers.contains(viewer.name) ? 1 : 0,
                "subscribe_count", n.subscribers.size(), "remarks", remark(viewer, o),
                "live_id", v == null ? "" : "" + v.liveId, "title", n.title, "name", o.name, "logourl", o.logourl,
                "vip", o.vip, "signature", o.signature, "nickname", o.nickname, "share_url", base + "/share/" + (n.vid.isEmpty() ? "notice" + n.nid : n.vid),
                "share_thumb_url", n.thumb, "live_start_time_span", (System.currentTimeMillis() - n.startMs) / 1000,
                "live_start_time", n.startTime, "living", v != null && v.living == 1 ? 1 : 0, "thumb", n.thumb,
                "vid", n.vid, "pinned", 0);
    }

    Map<String, Object> group(Map<String, Object> g) {
        String id = str(g.get("group_id"));
        Set<String> tree = tree(groups, "group_id", "parent_group_id", id);
        int users = 0, live = 0, on = 0;
        for (Account a : accounts.values()) {
            if (!tree.contains(a.groupId)) continue;
            users++;
            if (living(a) != null) live++;
            if (online(a)) on++;
        }
        return map("group_id", id, "group_name", g.get("group_name"), "parent_group_id", str(g.get("parent_group_id")),
                "group_logo_url", str(g.get("group_logo_url")), "user_count", users, "live_count", live,
                "online_count", on);
    }

    // ---------- small helpers ----------

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static int num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(Object o) {
        try {
            return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String randomId(int len) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(abc.charAt(RND.nextInt(abc.length())));
        }
        return sb.toString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String json(Object o) {
        try {
            return JSON.writeValueAsString(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
