/*
 * Maps each /appgw/ and /webgw/ path to a handler that reads the request's parameters, reads and
 * changes the shared Store, and returns the retinfo part of the reply. call finds the handler and
 * runs it while holding the Store's lock, so requests change Store state one at a time. Before the
 * handler runs, call copies the request's base and host into the Store, because handlers build
 * URLs from them. It then wraps the result, a Fail or any other exception in the retval/reterr
 * envelope. Shared helpers resolve the caller (me when a session is required, viewer when it is
 * optional), look up users, videos and notices by throwing a Fail when one is missing, and cut
 * lists into pages by start/index and count. Going live, stopping, following and inviting also
 * push room events or user messages through the Store.
 */
package stubserver;

import com.fasterxml.jackson.core.type.TypeReference;
import stubserver.Store.Account;
import stubserver.Store.Notice;
import stubserver.Store.Sms;
import stubserver.Store.Video;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.Store.map;
import static stubserver.Store.str;

/** The /appgw/ and /webgw/ endpoints of the backend stand-in, working on the Store. */
class Api {
    /**
     * A code is accepted by smsverify only within 30 min of being sent, and a verified code
     * unlocks register and password reset only within that same window.
     */
    static final long SMS_VALID_MS = 30 * 60 * 1000L;
    /** The client's TimeButton lets a code be asked for again after 60 s. */
    static final long SMS_INTERVAL_MS = 60 * 1000L;

    /** One HTTP request: query, form or multipart fields in p, the first uploaded file, a JSON body. */
    static class Req {
        /**
         * base and host are copied into the Store by call, and the share, file and rtmp URLs are
         * built from them; file and fileName are null when the request has no file part.
         */
        String method, path, base, host, body, fileName;
        byte[] file;
        final Map<String, String> p = new HashMap<>();

        /**
         * Never returns null, so an absent parameter reads as ""; code that must tell absent from
         * empty, such as editInfo and usereditsetting, checks p.containsKey instead.
         */
        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        /**
         * Trims the value before parsing, and an absent, empty or non-numeric value gives def: a
         * count of "abc" reaches page as 20.
         */
        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /**
     * call puts code into the envelope's retval and the message into reterr; any other exception
     * comes out as E_SERVER.
     */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object run(Req r) throws Exception;
    }

    private final Store st;
    private final Map<String, Handler> routes = new HashMap<>();
    /**
     * Source of the watchid values that watchstart returns; the counter is held in this object
     * only, not in the Store.
     */
    private int watchSeq;

    /**
     * Each route method registers its paths through on, which puts them into a map, so registering
     * the same path again would replace the earlier handler.
     */
    Api(Store st) {
        this.st = st;
        accountRoutes();
        socialRoutes();
        videoRoutes();
        liveRoutes();
        webRoutes();
    }

    /** The envelope for one request, or null when the path is no endpoint. */
    Map<String, Object> call(Req r) {
        // Only an exact path matches, and null tells the caller there is no such endpoint, not
        // that the request failed.
        Handler h = routes.get(r.path);
        if (h == null) return null;
        synchronized (st) {
            st.base = r.base;
            st.host = r.host;
            Map<String, Object> env = map("retval", "ok", "reterr", "");
            try {
                Object info = h.run(r);
                // A handler that returns null leaves retinfo out of the envelope.
                if (info != null) env.put("retinfo", info);
            } catch (Fail f) {
                env.put("retval", f.code);
                env.put("reterr", f.getMessage());
            } catch (Exception e) {
                BackendServer.log("ERROR " + r.path + " " + e);
                env.put("retval", "E_SERVER");
                env.put("reterr", String.valueOf(e));
            }
            return env;
        }
    }

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    // ---------- account ----------

    private void accountRoutes() {
        on("/appgw/deviceonline", r -> map());
        // Refuses a new code while any code for this phone is younger than 60 s. Older codes stay
        // stored, so several codes for one phone can be valid at the same time.
        on("/appgw/smssend", r -> {
            String phone = r.s("phone").trim();
            if (phone.isEmpty()) throw new Fail("E_PARAM", "phone is empty");
            for (Sms o : st.sms.values()) {
                if (o.phone.equals(phone) && System.currentTimeMillis() - o.time < SMS_INTERVAL_MS) {
                    throw new Fail("E_SMS_INTERVAL", "wait a minute before asking for another code");
                }
            }
            Sms s = new Sms();
            s.id = Store.randomId(16);
            s.phone = phone;
            // Always four digits with leading zeros: a draw of 42 gives "0042".
            s.code = String.format("%04d", Store.RND.nextInt(10000));
            s.time = System.currentTimeMillis();
            st.sms.put(s.id, s);
            // The code only goes to the server log; the reply carries the sms_id and whether an
            // account already uses this phone.
            BackendServer.log("SMS " + phone + " " + s.code);
            return map("sms_id", s.id, "registered", st.byAuth("phone", phone) != null ? 1 : 0);
        });
        on("/appgw/smsverify", r -> {
            Sms s = st.sms.get(r.s("sms_id"));
            // A missing sms_id, a wrong code or a code older than 30 min all give the same
            // E_SMS_VERIFY.
            if (s == null || !s.code.equals(r.s("sms_code").trim()) || System.currentTimeMillis() - s.time > SMS_VALID_MS) {
                throw new Fail("E_SMS_VERIFY", "wrong verification code");
            }
            // userregister and userresetpassword look for this flag through smsVerified.
            s.verified = true;
            Account a = st.byAuth("phone", s.phone);
            String type = r.s("authtype");
            // Reports a conflict when the phone's account already holds an auth of the requested
            // social type, such as "sina", so that account cannot take a second one.
            boolean conflict = a != null && !type.isEmpty() && !"phone".equals(type) && st.authOf(a, type) != null;
            return map("registered", a != null ? 1 : 0, "conflicted", conflict ? 1 : 0, "phone", s.phone);
        });
        on("/appgw/userregister", r -> {
            String type = r.s("authtype").isEmpty() ? "phone" : r.s("authtype");
            // For a plain phone registration without a phone parameter, the token carries the
            // phone number.
            String phone = !r.s("phone").isEmpty() ? r.s("phone") : "phone".equals(type) ? r.s("token") : "";
            if (phone.isEmpty() || r.s("password").isEmpty()) throw new Fail("E_PARAM", "phone and password needed");
            if (st.byAuth("phone", phone) != null) throw new Fail("E_USER_EXISTS", "phone already registered");
            if (!smsVerified(phone)) throw new Fail("E_SMS_VERIFY", "phone not verified");
            // A social identity already attached to another account blocks the registration.
            if (!"phone".equals(type) && st.byAuth(type, r.s("token")) != null) {
                throw new Fail("E_AUTH_MERGE_CONFLICTS", type + " account already bound");
            }
            Account a = st.newAccount(phone, pwdMd5(r.s("password")), st.registerGroup);
            editInfo(a, r);
            if (!r.s("logourl").isEmpty()) a.logourl = r.s("logourl");
            if (!"phone".equals(type)) a.auth.add(snsAuth(type, r));
            position(a, r);
            // Deletes every code for this phone, so a verified code cannot be used for a second
            // registration.
            st.sms.values().removeIf(s -> s.phone.equals(phone));
            return st.user(a, a, st.newSession(a));
        });
        on("/appgw/userlogin", r -> {
            String type = r.s("authtype").isEmpty() ? "phone" : r.s("authtype");
            Account a = st.byAuth(type, r.s("token"));
            if (a == null) throw new Fail("E_USER_NOT_EXISTS", "no such user");
            // The password is compared exactly as sent, ignoring letter case, so the client must
            // send the 32-digit hex MD5 that pwdMd5 stored.
            if ("phone".equals(type) && !a.pwd.equalsIgnoreCase(r.s("password"))) {
                throw new Fail("E_AUTH", "wrong password");
            }
            // A social login replaces the stored auth of that type, so its tokens and expiry are
            // refreshed on every login.
            if (!"phone".equals(type)) {
                a.auth.remove(st.authOf(a, type));
                a.auth.add(snsAuth(type, r));
            }
            position(a, r);
            return st.user(a, a, st.newSession(a));
        });
        on("/appgw/userresetpassword", r -> {
            Account a = st.byAuth("phone", r.s("phone"));
            if (a == null) throw new Fail("E_USER_NOT_EXISTS", "no such user");
            if (r.s("password").isEmpty()) throw new Fail("E_PARAM", "password is empty");
            // Without a recent verified code, the reset is allowed only while the account counts
            // as online in st.online.
            if (!smsVerified(a.name) && !st.online(a)) throw new Fail("E_SMS_VERIFY", "phone not verified");
            a.pwd = pwdMd5(r.s("password"));
            st.sms.values().removeIf(s -> s.phone.equals(a.name));
            return map();
        });
        on("/appgw/userlogout", r -> {
            // A logout with an invalid session fails with E_SESSION instead of doing nothing.
            me(r);
            st.sessions.remove(r.s("sessionid"));
            return map();
        });
        on("/appgw/userauthcheck", r -> {
            Account a = me(r);
            Account b = r.s("token").isEmpty() ? null : st.byAuth(r.s("type"), r.s("token"));
            if (b != null && b != a) throw new Fail("E_AUTH_MERGE_CONFLICTS", "bound to another user");
            // bind is 1 only when the token already belongs to the caller; an empty token gives b
            // null and so bind 0.
            return map("type", r.s("type"), "bind", b == a ? 1 : 0);
        });
        on("/appgw/userauthbind", r -> {
            Account a = me(r);
            String type = r.s("type");
            if (type.isEmpty() || r.s("token").isEmpty()) throw new Fail("E_PARAM", "type and token needed");
            Account b = st.byAuth(type, r.s("token"));
            if (b != null && b != a) throw new Fail("E_AUTH_MERGE_CONFLICTS", "bound to another user");
            // Any earlier auth of the same type is replaced. Binding the "phone" type together
            // with a password also resets the password.
            a.auth.remove(st.authOf(a, type));
            a.auth.add(snsAuth(type, r));
            if ("phone".equals(type) && !r.s("password").isEmpty()) a.pwd = pwdMd5(r.s("password"));
            return map("type", type);
        });
        on("/appgw/userauthunbind", r -> {
            Account a = me(r);
            // Only non-phone auths of the given type are removed, so the phone binding can never
            // be removed here.
            a.auth.removeIf(au -> !"phone".equals(au.get("type")) && r.s("type").equals(au.get("type")));
            return map();
        });
        on("/appgw/userheartbt", r -> {
            // Screens open before login beat too (no session): only a stale session is refused.
            Account a = viewer(r);
            if (a != null) position(a, r);
            return map();
        });
        on("/appgw/version", r -> {
            Map<String, Object> v = new LinkedHashMap<>(st.version);
            // Works on a copy so that st.version keeps its relative URL: "/files/app.apk" is sent
            // as base + "/files/app.apk".
            v.put("version_url", absolute(str(v.get("version_url"))));
            return v;
        });
        on("/appgw/userinfo", r -> {
            Account v = viewer(r);
            // Looks the user up by imuser first, then by name, then takes the caller. A guest who
            // gives neither gets E_USER_NOT_EXISTS.
            Account a = !r.s("imuser").isEmpty() ? byImuser(r.s("imuser")) : !r.s("name").isEmpty() ? user(r.s("name")) : v;
            if (a == null) throw new Fail("E_USER_NOT_EXISTS", "no such user");
            return st.user(a, v, r.s("sessionid"));
        });
        on("/appgw/usereditinfo", r -> {
            editInfo(me(r), r);
            return map();
        });
        on("/appgw/useruploadlogo", r -> {
            Account a = me(r);
            a.logourl = saveUpload(r, "logo", a.name);
            return map("url", a.logourl);
        });
        on("/appgw/usereditremarks", r -> {
            Account a = me(r);
            Account b = user(r.s("name"));
            // An empty remarks value deletes the remark; an unknown name fails in user() before
            // anything changes.
            if (r.s("remarks").isEmpty()) a.remarks.remove(b.name);
            else a.remarks.put(b.name, r.s("remarks"));
            return map();
        });
        on("/appgw/usereditsetting", r -> {
            Account a = me(r);
            for (String k : List.of("live", "follow", "disturb")) {
                // Only keys present in the request change; a present but non-numeric value stores
                // 0.
                if (r.p.containsKey(k)) a.settings.put(k, r.i(k, 0));
            }
            return map();
        });
        on("/appgw/usersettinginfo", r -> new LinkedHashMap<>(me(r).settings));
        on("/appgw/usersearch", r -> {
            Account v = viewer(r);
            String kw = r.s("keyword").trim().toLowerCase();
            List<Object> out = new ArrayList<>();
            for (Account a : st.accounts.values()) {
                // An empty keyword matches no one, so it returns an empty list rather than all
                // users.
                if (!kw.isEmpty() && (a.name.toLowerCase().contains(kw) || a.nickname.toLowerCase().contains(kw))) {
                    out.add(st.userEntity(a, v));
                }
            }
            return page(out, r, "users");
        });
        on("/appgw/useronlinelist", r -> {
            Account me = me(r);
            List<Object> out = new ArrayList<>();
            for (Account a : st.accounts.values()) {
                if (a != me && st.online(a)) out.add(st.monitorUser(a));
            }
            return map("count", out.size(), "onlineusers", out);
        });
    }

    // ---------- follows, friends, contacts, topics ----------

    private void socialRoutes() {
        on("/appgw/userfollowaction", r -> {
            Account a = me(r);
            Account b = user(r.s("name"));
            // The action must be exactly "follow" or "unfollow". follow_count is the caller's own
            // follow count afterwards.
            if (a == b) throw new Fail("E_PARAM", "cannot follow yourself");
            if ("follow".equals(r.s("action"))) follow(a, b);
            else if ("unfollow".equals(r.s("action"))) a.follows.remove(b.name);
            else throw new Fail("E_PARAM", "unknown action");
            return map("follow_count", a.follows.size());
        });
        on("/appgw/usermultifollow", r -> {
            Account a = me(r);
            for (String n : r.s("namelist").split(",")) {
                Account b = st.accounts.get(n.trim());
                // Unknown names and the caller's own name are skipped without an error.
                if (b != null && b != a) follow(a, b);
            }
            return map("follow_count", a.follows.size());
        });
        on("/appgw/userfollowerlist", r -> {
            Account v = viewer(r);
            // With no name, the list is the caller's own, and a guest then gets E_SESSION.
            Account t = target(r.s("name"), v);
            List<Object> out = new ArrayList<>();
            for (String n : t.follows) {
                out.add(st.userEntity(st.accounts.get(n), v));
            }
            return page(out, r, "users");
        });
        on("/appgw/userfanlist", r -> {
            Account v = viewer(r);
            List<Object> out = new ArrayList<>();
            for (Account f : st.fans(target(r.s("name"), v))) {
                out.add(st.userEntity(f, v));
            }
            return page(out, r, "users");
        });
        on("/appgw/userrecommendlist", r -> page(recommend(viewer(r), r.s("type")), r, "users"));
        on("/appgw/userfriendlist", r -> {
            Account a = me(r);
            List<Object> out = new ArrayList<>();
            for (String n : a.follows) {
                Account b = st.accounts.get(n);
                // A friend is a mutual follow: someone the caller follows who also follows the
                // caller.
                if (b.follows.contains(a.name)) {
                    out.add(map("name", b.name, "nickname", b.nickname, "logourl", b.logourl, "remarks", st.remark(a, b)));
                }
            }
            return page(out, r, "friends");
        });
        on("/appgw/weibofindfriends", r -> {
            Account a = me(r);
            if (st.authOf(a, "sina") == null) throw new Fail("E_AUTH_NO_WEIBO", "no weibo account bound");
            List<Object> all = new ArrayList<>();
            for (Account b : st.accounts.values()) {
                if (b != a && st.authOf(b, "sina") != null) all.add(b);
            }
            // Pages the combined list before splitting it into followed and registered, so count
            // and next refer to the combined list; unregistered is always empty.
            Map<String, Object> pg = page(all, r, "list");
            List<Object> reg = new ArrayList<>(), followed = new ArrayList<>();
            for (Object o : (List<?>) pg.get("list")) {
                Account b = (Account) o;
                Map<String, Object> f = map("weibo_nick", b.nickname, "weibo_logo", b.logourl, "name", b.name,
                        "nickname", b.nickname, "remarks", st.remark(a, b), "gender", b.gender);
                (a.follows.contains(b.name) ? followed : reg).add(f);
            }
            return map("registered", reg, "unregistered", List.of(), "followed", followed,
                    "count", pg.get("count"), "next", pg.get("next"));
        });
        on("/appgw/weibofollowall", r -> {
            Account a = me(r);
            if (st.authOf(a, "sina") == null) throw new Fail("E_AUTH_NO_WEIBO", "no weibo account bound");
            for (Account b : new ArrayList<>(st.accounts.values())) {
                if (b != a && st.authOf(b, "sina") != null) follow(a, b);
            }
            return map("follow_count", a.follows.size());
        });
        on("/appgw/contactfollowall", r -> {
            Account a = me(r);
            // Contacts are stored per device id by contactuploadphone, and an unknown devid gives
            // no contacts.
            for (Map<String, String> c : a.contacts.getOrDefault(r.s("devid"), List.of())) {
                Account b = st.byAuth("phone", c.get("phone"));
                if (b != null && b != a) follow(a, b);
            }
            return map("follow_count", a.follows.size());
        });
        on("/appgw/contactfindfriends", r -> {
            Account a = me(r);
            List<Object> out = new ArrayList<>();
            for (Map<String, String> c : a.contacts.getOrDefault(r.s("devid"), List.of())) {
                Account b = st.byAuth("phone", c.get("phone"));
                if (b == a) continue;
                // A contact with no account gets a bare entry of type 1 with an empty name and the
                // contact's own name as nickname.
                Map<String, Object> e = b != null ? st.userEntity(b, a)
                        : map("name", "", "nickname", c.get("name"), "logourl", "", "phone", c.get("phone"), "type", 1);
                e.put("phone", c.get("phone"));
                e.put("contact_name", c.get("name"));
                out.add(e);
            }
            return page(out, r, "users");
        });
        on("/appgw/contactuploadphone", r -> {
            // the client's ContactsUtil.getUploadContactsJson(): {"contacts":[{"name":..,"phone":..}]}
            List<Map<String, String>> sent = Store.JSON.readValue(r.body,
                    new TypeReference<Map<String, List<Map<String, String>>>>() {
                    }).get("contacts");
            // Replaces any list uploaded earlier for the same device.
            me(r).contacts.put(r.s("devid"), sent);
            return map("count", sent.size());
        });
        on("/appgw/topiclist", r -> {
            viewer(r);
            // Without parent_id, the top-level topics are listed (parent "0"). A non-empty type
            // keeps only topics whose types list contains it.
            String parent = r.s("parent_id").isEmpty() ? "0" : r.s("parent_id");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : st.topics) {
                if (parent.equals(str(t.get("parent_id")))
                        && (r.s("type").isEmpty() || ((List<?>) t.get("types")).contains(r.s("type")))) {
                    out.add(st.topicEntity(t));
                }
            }
            Map<String, Object> pg = page(out, r, "topics");
            pg.put("topic_count", pg.get("count"));
            // Adds the direct child groups of the root group as departments next to the topic
            // page.
            departments(pg, st.rootGroup);
            return pg;
        });
        on("/appgw/videokeywords", r -> {
            viewer(r);
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> topics = new ArrayList<>();
            for (Map<String, Object> t : st.topics) {
                if ("0".equals(str(t.get("parent_id")))) topics.add(st.topicEntity(t));
            }
            m.put("topic_count", topics.size());
            m.put("topics", topics);
            departments(m, r.s("group_id").isEmpty() ? st.rootGroup : r.s("group_id"));
            return m;
        });
    }

    // ---------- videos and watching ----------

    private void videoRoutes() {
        on("/appgw/topicvideolist", r -> {
            Account v = viewer(r);
            Set<String> tree = st.tree(st.topics, "id", "parent_id", r.s("topicid"));
            return videos(x -> tree.contains(x.topicId), v, r);
        });
        on("/appgw/searchvideolist", r -> {
            Account v = viewer(r);
            Set<String> topics = r.s("topicid").isEmpty() ? null : st.tree(st.topics, "id", "parent_id", r.s("topicid"));
            Set<String> groups = r.s("groupid").isEmpty() ? null : st.tree(st.groups, "group_id", "parent_group_id", r.s("groupid"));
            String from = r.s("starttime").trim(), to = r.s("endtime").trim();
            // A date-only end such as "2016-05-01" becomes "2016-05-01 23:59:59", so the whole end
            // day is included. Times are compared as strings, and an empty start matches
            // everything because every string compares >= "".
            String end = to.length() == 10 ? to + " 23:59:59" : to;
            return videos(x -> (topics == null || topics.contains(x.topicId))
                    && (groups == null || groups.contains(st.accounts.get(x.owner).groupId))
                    && x.startTime.compareTo(from) >= 0 && (end.isEmpty() || x.startTime.compareTo(end) <= 0), v, r);
        });
        on("/appgw/criteriasearchvideolist", r -> {
            Account v = viewer(r);
            // The literal text "null" counts as no topic filter.
            Set<String> topics = r.s("topicid").isEmpty() || "null".equals(r.s("topicid")) ? null
                    : st.tree(st.topics, "id", "parent_id", r.s("topicid"));
            String kw = r.s("keyword").trim().toLowerCase();
            // type "live" keeps only living videos. The keyword, in lower case, is matched against
            // the title, the owner's name and the owner's nickname.
            return videos(x -> (topics == null || topics.contains(x.topicId)) && (!"live".equals(r.s("type")) || x.living == 1)
                    && (kw.isEmpty() || x.title.toLowerCase().contains(kw) || x.owner.contains(kw)
                    || st.accounts.get(x.owner).nickname.toLowerCase().contains(kw)), v, r);
        });
        on("/appgw/livenowlist", r -> {
            Set<String> topics = r.s("topicid").isEmpty() ? null : st.tree(st.topics, "id", "parent_id", r.s("topicid"));
            return videos(x -> x.living == 1 && (topics == null || topics.contains(x.topicId)), viewer(r), r);
        });
        on("/appgw/uservideolist", r -> {
            Account v = viewer(r);
            Account t = target(r.s("name"), v);
            return videos(x -> x.owner.equals(t.name), v, r);
        });
        on("/appgw/learnvideolist", r -> {
            Account a = me(r);
            List<Object> out = new ArrayList<>();
            List<String> vids = new ArrayList<>(a.learn.keySet());
            // Walks the vids from last to first. Because updatelearnprogress removes and re-adds a
            // vid on each update, the most recently updated video comes first when learn keeps
            // insertion order.
            for (int i = vids.size() - 1; i >= 0; i--) {
                Video x = st.videos.get(vids.get(i));
                if (x.removed) continue;
                Map<String, Object> m = st.video(x, a);
                // Keeps only these keys of the full video entity, then adds the caller's progress.
                m.keySet().retainAll(List.of("id", "vid", "title", "thumb", "logourl", "name", "nickname", "remarks",
                        "live_start_time", "vip", "living", "watch_count"));
                m.put("progress", a.learn.get(x.vid));
                out.add(m);
            }
            return page(out, r, "videos");
        });
        on("/appgw/updatelearnprogress", r -> {
            Account a = me(r);
            Video x = video(r.s("vid"));
            // Progress is clamped to 0..100 and never goes down: with 60 stored, a request of 40
            // keeps 60, and a request of 150 stores 100.
            int p = Math.max(a.learn.getOrDefault(x.vid, 0), Math.min(100, Math.max(0, r.i("progress", 0))));
            a.learn.remove(x.vid);
            a.learn.put(x.vid, p);
            return map("progress", p);
        });
        on("/appgw/watchstart", r -> {
            Account v = viewer(r);
            Video x = video(r.s("vid"));
            // A live created by liveprepare but not yet started cannot be watched.
            if (!x.started) throw new Fail("E_VIDEO_NOT_EXISTS", "video not started");
            if (!st.canSee(x, v)) throw new Fail("E_VIDEO_PERM", "no permission to watch");
            if (v != null) position(v, r);
            // Counts every watchstart, including repeated ones from the same viewer. The first
            // watchid handed out is 1.
            x.watchCount++;
            Map<String, Object> m = st.video(x, v);
            m.put("watchid", ++watchSeq);
            st.room.info(x);
            return m;
        });
        on("/appgw/watchuserlist", r -> {
            Account v = viewer(r);
            List<Object> out = new ArrayList<>();
            for (String n : video(r.s("vid")).watching) {
                out.add(st.userEntity(st.accounts.get(n), v));
            }
            return page(out, r, "users");
        });
        on("/appgw/videolike", r -> {
            Account a = me(r);
            Video x = video(r.s("vid"));
            if (x.owner.equals(a.name)) throw new Fail("E_VIDEO_LIKE_SELF", "cannot like your own video");
            // Adds at least 1: a count of 0 or none adds 1, and a count of 5 adds 5.
            int n = Math.max(1, r.i("count", 1));
            x.likeCount += n;
            st.room.like(x, a.name, n, null);
            return map("like_count", x.likeCount);
        });
        on("/appgw/videoinform", r -> {
            // Checks only the session and that the video exists; nothing about the report is
            // stored.
            me(r);
            video(r.s("vid"));
            return map();
        });
        on("/appgw/videosettopic", r -> {
            Video x = own(r);
            Map<String, Object> t = st.topic(r.s("topic_id"));
            if (t == null) throw new Fail("E_PARAM", "no such topic");
            x.topicId = str(t.get("id"));
            st.room.emit(x.vid, "topicUpdate", map("title", t.get("title")));
            return map();
        });
        on("/appgw/videosettitle", r -> {
            Video x = own(r);
            x.title = r.s("title");
            st.room.emit(x.vid, "titleUpdate", map("vid", x.vid, "title", x.title));
            return map();
        });
        on("/appgw/videosetpermission", r -> {
            // A missing or non-numeric permission sets 0.
            own(r).permission = r.i("permission", 0);
            return map();
        });
        on("/appgw/videogetuploadinfo", r -> {
            Video x = own(r);
            return map("live_id", x.liveId, "vid", x.vid, "live_url", liveUrl(x), "upload_thumb_url", thumbUrl(x, r),
                    "share_url", st.base + "/share/" + x.vid);
        });
        on("/appgw/videouploadthumb", r -> {
            Video x = own(r);
            x.thumb = saveUpload(r, "thumb", x.vid);
            return map("url", x.thumb);
        });
        on("/appgw/videoremove", r -> {
            Video x = own(r);
            // Stops the live first, which emits statusUpdate if it is still living. After that,
            // video() treats the video as missing.
            stop(x);
            x.removed = true;
            return map();
        });
    }

    // ---------- live, notices, messages ----------

    private void liveRoutes() {
        on("/appgw/liveupdatestatus", r -> {
            Video x = video(r.s("vid"));
            int s = r.i("status", 0);
            // Status 3 stops the live. Any other status is stored and emitted only while living
            // and only when it changes, so a repeated status sends nothing. This route checks no
            // session.
            if (s == 3) stop(x);
            else if (x.living == 1 && x.status != s) {
                x.status = s;
                st.room.emit(x.vid, "statusUpdate", map("live", 1, "status", s));
            }
            return map();
        });
        on("/appgw/liveprepare", r -> {
            Account a = me(r);
            // Only accounts with a phone binding can prepare a live.
            if (st.authOf(a, "phone") == null) throw new Fail("E_USER_PHONE_NOT_EXISTS", "bind a phone first");
            Video x = new Video();
            x.vid = Store.randomId(12);
            // The video exists but is not started; only livestart makes it visible to watchstart.
            // id, liveId and notice ids all draw from the one st.seq counter.
            x.id = ++st.seq;
            x.owner = a.name;
            x.playUrl = liveUrl(x);
            st.videos.put(x.vid, x);
            return map("vid", x.vid, "live_url", liveUrl(x), "share_url", st.base + "/share/" + x.vid);
        });
        on("/appgw/livestart", r -> {
            Account a = me(r);
            Video x = st.videos.get(r.s("vid"));
            // A prepared video can be started only once, and only by its owner.
            if (x == null || x.removed || x.started || !x.owner.equals(a.name)) {
                throw new Fail("E_VIDEO_NOT_PREPARED", "video not prepared");
            }
            x.title = r.s("title");
            x.permission = r.i("permission", 0);
            if ("1".equals(r.s("gps"))) {
                x.lat = Store.dbl(r.s("gps_latitude"));
                x.lon = Store.dbl(r.s("gps_longitude"));
            }
            // allow_list is comma-separated account names, and blank entries are skipped.
            for (String n : r.s("allow_list").split(",")) {
                if (!n.trim().isEmpty()) x.allow.add(n.trim());
            }
            Notice n = st.notices.get(r.s("noticeid"));
            // Links the owner's notice to this live; from then on, notices() hides the notice once
            // this live has ended.
            if (n != null && n.owner.equals(a.name)) n.vid = x.vid;
            x.started = true;
            x.living = 1;
            x.startTime = Store.now();
            x.startMs = System.currentTimeMillis();
            x.liveId = (int) ++st.seq;
            for (Account f : st.fans(a)) {
                // Messages only fans who may see the live and whose "live" setting is 1.
                if (st.canSee(x, f) && f.settings.get("live") == 1) {
                    st.message(f, 1, a.nickname + " 开始直播: " + x.title, a, x);
                }
            }
            return map("live_id", x.liveId, "vid", x.vid, "live_url", liveUrl(x), "upload_thumb_url", thumbUrl(x, r),
                    "chat_server_ip", st.host, "chat_server_port", "" + (st.httpPort + 1),
                    "share_url", st.base + "/share/" + x.vid);
        });
        on("/appgw/livestop", r -> {
            Account a = me(r);
            Video x = own(r);
            if (!x.started) throw new Fail("E_VIDEO_NOT_PREPARED", "live not started");
            if (x.living == 0) throw new Fail("E_VIDEO_ALREADY_STOPPED", "live already stopped");
            stop(x);
            return st.video(x, a);
        });
        on("/appgw/publishrequestlive", r -> {
            Account from = user(r.s("fromid")), to = user(r.s("toid"));
            // Any value of publish other than "1" cancels the invitation. Neither branch checks a
            // session.
            if (!"1".equals(r.s("publish"))) return map("id", st.relay.cancel(from, to));
            if (!st.online(to)) throw new Fail("E_USER_NOT_EXISTS", "user is not online");
            return map("id", st.relay.invite(from, to));
        });
        on("/appgw/publishlivewatch", r -> {
            Account from = user(r.s("uid"));
            Video x = video(r.s("vid"));
            if (!x.owner.equals(from.name)) throw new Fail("E_VIDEO_PERM", "not your video");
            for (String n : r.s("tousers").split(",")) {
                Account b = st.accounts.get(n.trim());
                // allow.add is true only for a name not yet allowed, so each user is invited and
                // messaged at most once; count is the full size of the allow list.
                if (b != null && b != from && x.allow.add(b.name)) {
                    st.message(b, 1, from.nickname + " 邀请你观看直播: " + x.title, from, x);
                }
            }
            return map("count", x.allow.size());
        });
        on("/appgw/livenoticeadd", r -> {
            Account a = me(r);
            Notice n = new Notice();
            n.nid = "" + ++st.seq;
            n.owner = a.name;
            n.title = r.s("title");
            n.desc = r.s("desc");
            // Accepts milliseconds, seconds or the date formats parseTime knows; anything else
            // fails with E_PARAM.
            n.startMs = parseTime(r.s("live_start_time"));
            n.startTime = Store.time(n.startMs);
            n.permission = r.i("permission", 0);
            for (String s : r.s("allow_list").split(",")) {
                if (!s.trim().isEmpty()) n.allow.add(s.trim());
            }
            // The thumbnail is optional here, unlike in videouploadthumb.
            if (r.file != null) n.thumb = saveUpload(r, "thumb", "notice" + n.nid);
            st.notices.put(n.nid, n);
            return map("noticeid", n.nid);
        });
        on("/appgw/livenoticedelete", r -> {
            st.notices.remove(ownNotice(r).nid);
            return map();
        });
        on("/appgw/livenoticeinfo", r -> {
            Account v = viewer(r);
            Notice n = notice(r.s("noticeid"));
            if (!st.canSee(n, v)) throw new Fail("E_VIDEO_PERM", "no permission");
            return st.notice(n, v);
        });
        on("/appgw/userlivenoticelist", r -> {
            Account v = viewer(r);
            return notices(v, target(r.s("username"), v), r);
        });
        on("/appgw/livenoticesubscribe", r -> {
            Account a = me(r);
            Notice n = notice(r.s("noticeid"));
            // subscribe "1" adds the caller, and any other value removes the caller.
            if ("1".equals(r.s("subscribe"))) n.subscribers.add(a.name);
            else n.subscribers.remove(a.name);
            return map("subscribe_count", n.subscribers.size());
        });
        on("/appgw/messagelist", r -> {
            List<Object> out = new ArrayList<>();
            // Filters by group_id, while messageitemlist reads groupid. The title comes from the
            // group: 1 gives the live-message title, and any other group gives the new-fans title.
            for (Map<String, Object> m : messages(me(r), r.s("group_id"))) {
                out.add(map("id", m.get("id"), "title", groupTitle(m.get("group_id")), "content", m.get("text"),
                        "create_time", m.get("time"), "group_id", m.get("group_id"), "data", m.get("data")));
            }
            return page(out, r, "messages");
        });
        on("/appgw/messageitemlist", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : messages(me(r), r.s("groupid"))) {
                out.add(map("id", m.get("id"), "create_time", m.get("time"),
                        "content", map("title", m.get("text"), "data", m.get("data"))));
            }
            return page(out, r, "items");
        });
    }

    // ---------- web gateway: road monitor groups, cameras, segmented upload ----------

    private void webRoutes() {
        on("/webgw/jscall/suborglist", r -> {
            viewer(r);
            String gid = r.s("group_id");
            List<Object> users = new ArrayList<>(), groups = new ArrayList<>();
            // Lists only direct members and direct child groups. Only the users are paged, so
            // user_list_count is the size of this page, not the total.
            for (Account a : st.accounts.values()) {
                if (gid.equals(a.groupId)) users.add(st.monitorUser(a));
            }
            for (Map<String, Object> g : st.groups) {
                if (gid.equals(str(g.get("parent_group_id")))) groups.add(st.group(g));
            }
            List<?> pageUsers = (List<?>) page(users, r, "u").get("u");
            return map("user_list_count", pageUsers.size(), "user_list", pageUsers,
                    "group_list_count", groups.size(), "group_list", groups);
        });
        on("/webgw/jscall/gethkdeviceslist", r -> {
            Set<String> tree = st.tree(st.groups, "group_id", "parent_group_id", r.s("group_id"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> d : st.devices) {
                if (tree.contains(str(d.get("group_id")))) out.add(d);
            }
            // Copies st.hkServer so that the device list is added to the reply, not to the stored
            // map.
            Map<String, Object> m = new LinkedHashMap<>(st.hkServer);
            m.put("devcount", out.size());
            m.put("devices", out);
            return m;
        });
        on("/webgw/upload/uploadsegment", r -> {
            if (r.file == null) throw new Fail("E_PARAM", "no file part");
            // The name is reduced by safeName, and a segment with the same name overwrites the
            // earlier one. md5sum is optional here.
            String name = safeName(r.s("filename").isEmpty() ? r.fileName : r.s("filename"));
            if (!r.s("md5sum").isEmpty() && !r.s("md5sum").equalsIgnoreCase(Store.md5(r.file))) {
                throw new Fail("E_PARAM", "md5 mismatch for " + name);
            }
            Path p = st.dataDir.resolve("segments").resolve(name);
            Files.createDirectories(p.getParent());
            Files.write(p, r.file);
            return map("filename", name, "size", r.file.length);
        });
        on("/webgw/upload/mergefile", r -> {
            // Reads session_id only, through st.session, without the sessionid fallback that me
            // offers.
            Account a = st.session(r.s("session_id"));
            if (a == null) throw new Fail("E_SESSION", "session invalid");
            Path segDir = st.dataDir.resolve("segments");
            List<Path> parts = new ArrayList<>();
            // Segments are merged in the listed order. An empty entry fails, so "a;;b" or an empty
            // files parameter is refused, while a trailing ";" is dropped by split.
            for (String f : r.s("files").split(";")) {
                Path p = segDir.resolve(safeName(f));
                if (f.isEmpty() || !Files.exists(p)) throw new Fail("E_PARAM", "segment missing: " + f);
                parts.add(p);
            }
            String name = safeName(r.s("filename"));
            Path out = st.dataDir.resolve("files/videos").resolve(name);
            Files.createDirectories(out.getParent());
            // Removes any earlier merge first, because the parts below are appended.
            Files.deleteIfExists(out);
            for (Path p : parts) {
                Files.write(out, Files.readAllBytes(p), java.nio.file.StandardOpenOption.CREATE,
                        java.nio.file.StandardOpenOption.APPEND);
            }
            // md5sum is required here, since an empty value never equals a digest. On a mismatch
            // the merged file is deleted but the segments are kept, so the merge can be retried.
            if (!Store.md5(Files.readAllBytes(out)).equalsIgnoreCase(r.s("md5sum"))) {
                Files.delete(out);
                throw new Fail("E_PARAM", "md5 mismatch for " + name);
            }
            for (Path p : parts) {
                Files.deleteIfExists(p);
            }
            Video x = new Video();
            // "abc.mp4" gives vid "abc"; a vid that already exists replaces that video in
            // st.videos.
            x.vid = name.replaceFirst("\\.mp4$", "");
            x.id = ++st.seq;
            x.owner = a.name;
            x.title = r.s("title");
            x.location = r.s("address");
            x.playUrl = st.base + "/files/videos/" + name;
            x.started = true;
            x.status = 3;
            x.startTime = x.stopTime = Store.now();
            x.startMs = System.currentTimeMillis();
            st.videos.put(x.vid, x);
            return map("vid", x.vid, "url", x.playUrl);
        });
    }

    // ---------- helpers ----------

    private Account me(Req r) {
        // Prefers sessionid whenever the key is present, even when it is empty, and only otherwise
        // reads session_id.
        String sid = r.p.containsKey("sessionid") ? r.s("sessionid") : r.s("session_id");
        Account a = st.session(sid);
        if (a == null) throw new Fail("E_SESSION", "session invalid, please login again");
        return a;
    }

    /** The session's user, or null for a guest (no session or the guest session). */
    private Account viewer(Req r) {
        String sid = r.s("sessionid");
        // Only an empty sessionid or the literal guest id makes a guest; any other unknown session
        // fails with E_SESSION.
        return sid.isEmpty() || "guestSessionid".equals(sid) ? null : me(r);
    }

    private Account user(String name) {
        Account a = st.accounts.get(name);
        if (a == null) throw new Fail("E_USER_NOT_EXISTS", "no such user: " + name);
        return a;
    }

    private Account target(String name, Account viewer) {
        if (!name.isEmpty()) return user(name);
        if (viewer == null) throw new Fail("E_SESSION", "session invalid, please login again");
        return viewer;
    }

    private Account byImuser(String imuser) {
        for (Account a : st.accounts.values()) {
            // A linear scan; the first account with this imuser wins, and null means none.
            if (a.imuser.equals(imuser)) return a;
        }
        return null;
    }

    private Video video(String vid) {
        Video x = st.videos.get(vid);
        // A removed video is reported exactly like a missing one.
        if (x == null || x.removed) throw new Fail("E_VIDEO_NOT_EXISTS", "no such video");
        return x;
    }

    private Video own(Req r) {
        Account a = me(r);
        Video x = video(r.s("vid"));
        // Checks in order: session, then that the video exists, then that the caller owns it.
        if (!x.owner.equals(a.name)) throw new Fail("E_VIDEO_PERM", "not your video");
        return x;
    }

    private Notice notice(String nid) {
        Notice n = st.notices.get(nid);
        if (n == null) throw new Fail("E_PARAM", "no such notice");
        return n;
    }

    private Notice ownNotice(Req r) {
        Account a = me(r);
        Notice n = notice(r.s("noticeid"));
        if (!n.owner.equals(a.name)) throw new Fail("E_VIDEO_PERM", "not your notice");
        return n;
    }

    private void follow(Account a, Account b) {
        // Sends a message only for a new follow, and only when the followed user's "follow"
        // setting is 1.
        if (a.follows.add(b.name) && b.settings.get("follow") == 1) {
            st.message(b, 2, a.nickname + " 关注了你", a, null);
        }
    }

    private void stop(Video x) {
        // Calling stop again does nothing, so it emits at most one stop event per live.
        if (x.living == 0) return;
        x.living = 0;
        x.status = 3;
        x.stopTime = Store.now();
        st.room.emit(x.vid, "statusUpdate", map("live", 0, "status", 3));
    }

    private boolean smsVerified(String phone) {
        for (Sms s : st.sms.values()) {
            // Any verified code for the phone that is younger than 30 min counts.
            if (s.verified && s.phone.equals(phone) && System.currentTimeMillis() - s.time < SMS_VALID_MS) return true;
        }
        return false;
    }

    private void editInfo(Account a, Req r) {
        // The nickname changes only to a non-empty value; the other fields change whenever the key
        // is present, so "gender=" clears the gender.
        if (!r.s("nickname").isEmpty()) a.nickname = r.s("nickname");
        if (r.p.containsKey("birthday")) a.birthday = r.s("birthday");
        if (r.p.containsKey("gender")) a.gender = r.s("gender");
        if (r.p.containsKey("signature")) a.signature = r.s("signature");
        if (r.p.containsKey("location")) a.location = r.s("location");
    }

    private void position(Account a, Req r) {
        // The position changes only when both coordinates are given.
        if (!r.s("gps_latitude").isEmpty() && !r.s("gps_longitude").isEmpty()) {
            a.lat = Store.dbl(r.s("gps_latitude"));
            a.lon = Store.dbl(r.s("gps_longitude"));
        }
    }

    private Map<String, Object> snsAuth(String type, Req r) {
        String expire = "";
        try {
            // expires_in is in seconds and capped at ten years: 2592000 gives now plus 30 days. A
            // non-number leaves expire_time "".
            long s = Math.min(Long.parseLong(r.s("expires_in").trim()), 10L * 365 * 24 * 3600);
            expire = Store.time(System.currentTimeMillis() + s * 1000);
        } catch (NumberFormatException ignored) {
        }
        return map("type", type, "token", r.s("token"), "access_token", r.s("access_token"),
                "refresh_token", r.s("refresh_token"), "expire_time", expire);
    }

    private static String pwdMd5(String p) {
        // A 32-digit hex string is taken as already hashed and only lower-cased; anything else is
        // hashed as UTF-8 MD5.
        return p.matches("[0-9a-fA-F]{32}") ? p.toLowerCase() : Store.md5(p.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private String liveUrl(Video x) {
        return "rtmp://" + st.host + ":1935/live/" + x.vid;
    }

    private String thumbUrl(Video x, Req r) {
        // The session id is put into the URL as it is, without URL-encoding.
        return st.base + "/appgw/videouploadthumb?sessionid=" + r.s("sessionid") + "&vid=" + x.vid;
    }

    private String absolute(String url) {
        return url.startsWith("/") ? st.base + url : url;
    }

    /** Stores the request's uploaded file (its multipart file part) under files/dir. */
    private String saveUpload(Req r, String dir, String stem) throws Exception {
        byte[] data = r.file;
        if (data == null || data.length == 0) throw new Fail("E_PARAM", "no file uploaded");
        // The file is named after the stem plus the current time in milliseconds, and always ends
        // in ".jpg" whatever the upload holds.
        String name = safeName(stem) + "_" + System.currentTimeMillis() + ".jpg";
        Path p = st.dataDir.resolve("files").resolve(dir).resolve(name);
        Files.createDirectories(p.getParent());
        Files.write(p, data);
        return st.base + "/files/" + dir + "/" + name;
    }

    static String safeName(String name) {
        // Keeps only the last path part and replaces every other character with "_": "..\x/a
        // b.mp4" becomes "a_b.mp4". A name ending in a slash gives "".
        String n = name.replace('\\', '/');
        return n.substring(n.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private Map<String, Object> page(List<?> all, Req r, String key) {
        // The page starts at start, or at index when start is absent; a missing start is 0, and a
        // negative one becomes 0.
        int start = Math.max(0, r.i("start", r.i("index", 0)));
        int n = r.i("count", 20);
        // count 0 asks for all (the profile's notices)
        int s = Math.min(start, all.size()), e = n == 0 ? all.size() : Math.min(all.size(), s + Math.max(0, n));
        // With 45 items, start 40 and count 20: s=40, e=45, count 5 and next 0. With start 0, next
        // is 20. next 0 means there are no more items. The slice is copied out of the list.
        return map("count", e - s, "next", e < all.size() ? e : 0, key, new ArrayList<>(all.subList(s, e)));
    }

    private Map<String, Object> videos(Predicate<Video> filter, Account viewer, Req r) {
        List<Video> found = new ArrayList<>();
        for (Video x : st.videos.values()) {
            // Videos the viewer may not see are dropped before the route's filter runs.
            if (st.canSee(x, viewer) && filter.test(x)) found.add(x);
        }
        // Living videos come first, and within each group the newest start comes first.
        found.sort(Comparator.comparingInt((Video x) -> -x.living).thenComparing(x -> -x.startMs));
        List<Object> out = new ArrayList<>();
        for (Video x : found) {
            out.add(st.video(x, viewer));
        }
        return page(out, r, "videos");
    }

    private Map<String, Object> notices(Account viewer, Account owner, Req r) {
        List<Notice> found = new ArrayList<>();
        for (Notice n : st.notices.values()) {
            Video x = st.videos.get(n.vid);
            // Hides notices whose linked live has already ended; the rest are sorted by start
            // time, earliest first.
            boolean over = x != null && x.started && x.living == 0;
            if (n.owner.equals(owner.name) && !over && st.canSee(n, viewer)) found.add(n);
        }
        found.sort(Comparator.comparingLong(n -> n.startMs));
        List<Object> out = new ArrayList<>();
        for (Notice n : found) {
            out.add(st.notice(n, viewer));
        }
        return page(out, r, "notices");
    }

    /** Type 0: the viewer's phone contacts; otherwise (the client sends an empty type) anyone. */
    private List<Object> recommend(Account v, String type) {
        Set<String> contactPhones = new java.util.HashSet<>();
        if (v != null) {
            for (List<Map<String, String>> l : v.contacts.values()) {
                for (Map<String, String> c : l) {
                    contactPhones.add(c.get("phone"));
                }
            }
        }
        List<Account> found = new ArrayList<>();
        for (Account a : st.accounts.values()) {
            if (a == v || v != null && v.follows.contains(a.name)) continue;
            // Type "0" keeps only accounts whose name is one of the viewer's contact phones. The
            // caller and accounts already followed are always left out, and a guest gets everyone.
            if (!"0".equals(type) || contactPhones.contains(a.name)) found.add(a);
        }
        // Sorted by vip, highest first, then by fan count, largest first.
        found.sort(Comparator.comparingInt((Account a) -> -a.vip).thenComparing(a -> -st.fans(a).size()));
        String reason = "0".equals(type) ? "通讯录好友" : "推荐用户";
        List<Object> out = new ArrayList<>();
        for (Account a : found) {
            Map<String, Object> e = st.userEntity(a, v);
            e.put("recommend_reason", reason);
            out.add(e);
        }
        return out;
    }

    private void departments(Map<String, Object> m, String parent) {
        List<Object> deps = new ArrayList<>();
        for (Map<String, Object> g : st.groups) {
            if (parent.equals(str(g.get("parent_group_id")))) deps.add(st.group(g));
        }
        m.put("department_count", deps.size());
        m.put("departments", deps);
    }

    private static String groupTitle(Object group) {
        return Store.num(group) == 1 ? "直播消息" : "新粉丝";
    }

    private List<Map<String, Object>> messages(Account a, String group) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : a.messages) {
            // An empty group returns all of the account's messages.
            if (group.isEmpty() || group.equals(str(m.get("group_id")))) out.add(m);
        }
        return out;
    }

    static long parseTime(String t) {
        String s = t.trim();
        // A plain number of 12 or more digits is taken as milliseconds, and one of 1 to 11 digits
        // as seconds: "1500000000" gives 1500000000000.
        if (s.matches("\\d{12,}")) return Long.parseLong(s);
        if (s.matches("\\d{1,11}")) return Long.parseLong(s) * 1000;
        // Formats are tried from longest to shortest. A parse with ParsePosition need not use the
        // whole text, so "yyyy-MM-dd" tried first would accept "2016-05-01 10:30" and drop the
        // time.
        for (String f : Arrays.asList("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
            Date d = new SimpleDateFormat(f).parse(s, new ParsePosition(0));
            if (d != null) return d.getTime();
        }
        throw new Fail("E_PARAM", "bad time: " + t);
    }
}
