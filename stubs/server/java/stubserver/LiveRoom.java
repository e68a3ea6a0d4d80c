package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import stubserver.Store.Account;
import stubserver.Store.Video;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import static stubserver.Store.map;
import static stubserver.Store.str;

/**
 * The live-room chat server (socket.io): join, comment (text or voice), like, leave on disconnect;
 * it emits joinOK, joinError, newComment, userJoin, userLeave, infoUpdate, like, and, for the HTTP
 * side, statusUpdate, titleUpdate and topicUpdate. Every payload goes out as one JSON text string.
 */
class LiveRoom {
    private final Store st;
    private final SocketIOServer io;

    LiveRoom(Store st, int port) {
        this.st = st;
        io = new SocketIOServer(config(port));
        on("join", this::join);
        on("comment", this::comment);
        on("like", (c, m) -> {
            Video v = joined(c);
            String name = str(c.get("name"));
            int n = Store.num(m.get("count"));
            if (v == null || name.isEmpty() || n <= 0 || name.equals(v.owner)) return;
            v.likeCount += n;
            like(v, name, n, c);
        });
        io.addDisconnectListener(c -> {
            synchronized (st) {
                leave(c);
            }
        });
    }

    static Configuration config(int port) {
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.getSocketConfig().setReuseAddress(true);
        return c;
    }

    void start() {
        io.start();
    }

    /** Listens for an event whose payload is JSON, sent as text or as an object. */
    private void on(String event, BiConsumer<SocketIOClient, Map<String, Object>> handler) {
        io.addMultiTypeEventListener(event, (client, args, ack) -> {
            BackendServer.log("LIVE " + event + " " + client.getSessionId());
            synchronized (st) {
                try {
                    handler.accept(client, arg(args));
                } catch (RuntimeException e) {
                    BackendServer.log("ERROR live-room " + event + " " + e);
                }
            }
            if (ack.isAckRequested()) ack.sendAckData();
        }, Object.class, Object.class, Object.class);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> arg(MultiTypeArgs args) {
        for (Object o : args) {
            if (o instanceof Map) return (Map<String, Object>) o;
            if (o instanceof String && ((String) o).trim().startsWith("{")) {
                try {
                    return Store.JSON.readValue((String) o, Map.class);
                } catch (Exception ignored) {
                }
            }
        }
        return new HashMap<>();
    }

    private void join(SocketIOClient c, Map<String, Object> m) {
        Video v = st.videos.get(str(m.get("vid")));
        if (v == null || v.removed) {
            c.sendEvent("joinError", Store.json(map("code", 404, "message", "E_VIDEO_NOT_EXISTS")));
            return;
        }
        leave(c);
        Account a = st.session(str(m.get("sid")));
        Account owner = st.accounts.get(v.owner);
        c.joinRoom(v.vid);
        c.set("vid", v.vid);
        c.set("name", a == null ? "" : a.name);
        if (a != null && a != owner && v.watching.add(a.name)) {
            io.getRoomOperations(v.vid).sendEvent("userJoin", c, Store.json(map("name", a.name, "logourl", a.logourl)));
        }
        info(v);
        c.sendEvent("joinOK", Store.json(map("liveowner", a == owner, "reconnect", 0, "is_guest", a == null ? 1 : 0,
                "nickname", a == null ? "" : a.nickname, "name", a == null ? "" : a.name,
                "username", a == null ? "" : a.name, "userlogo", a == null ? "" : a.logourl, "logourl", owner.logourl,
                "video_status", map("live", v.living, "status", v.status),
                "video_info", map("comment_count", v.comments.size(), "like_count", v.likeCount,
                        "watch_count", v.watchCount, "watching_count", v.watching.size(), "city", v.location),
                "comments", comments(v, c), "watching_list", st.watching(v))));
    }

    private void comment(SocketIOClient c, Map<String, Object> m) {
        Video v = joined(c);
        Account a = st.accounts.get(str(c.get("name")));
        if (v == null || a == null) return;
        String type = "audio".equals(m.get("type")) ? "audio" : "txt";
        String content = str(m.get("content")), url = "";
        if ("audio".equals(type)) {
            content = Api.safeName(content);
            try {
                Path p = st.dataDir.resolve("files/voice").resolve(v.vid).resolve(content);
                Files.createDirectories(p.getParent());
                Files.write(p, Base64.getMimeDecoder().decode(str(m.get("file"))));
                url = "/files/voice/" + v.vid + "/" + content;
            } catch (Exception e) {
                BackendServer.log("ERROR voice comment " + e);
                return;
            }
        }
        Map<String, Object> cm = map("id", ++st.seq, "name", a.name, "nickname", a.nickname, "logourl", a.logourl,
                "content", content, "type", type, "length", Store.num(m.get("length")), "url", url, "time", Store.now());
        v.comments.add(cm);
        for (SocketIOClient other : io.getRoomOperations(v.vid).getClients()) {
            other.sendEvent("newComment", Store.json(withRemarks(cm, other)));
        }
        info(v);
    }

    private void leave(SocketIOClient c) {
        Video v = joined(c);
        if (v == null) return;
        String name = str(c.get("name"));
        c.leaveRoom(v.vid);
        c.del("vid");
        for (SocketIOClient other : io.getRoomOperations(v.vid).getClients()) {
            if (name.equals(other.get("name"))) return;
        }
        if (v.watching.remove(name)) {
            emit(v.vid, "userLeave", map("name", name, "logourl", st.accounts.get(name).logourl));
            info(v);
        }
    }

    private Video joined(SocketIOClient c) {
        return c.has("vid") ? st.videos.get(str(c.get("vid"))) : null;
    }

    /** The video's comments, newest first, with the remarks of the client's user. */
    private List<Object> comments(Video v, SocketIOClient c) {
        List<Object> out = new ArrayList<>();
        for (int i = v.comments.size() - 1; i >= 0; i--) {
            out.add(withRemarks(v.comments.get(i), c));
        }
        return out;
    }

    private Map<String, Object> withRemarks(Map<String, Object> comment, SocketIOClient c) {
        Map<String, Object> m = new java.util.LinkedHashMap<>(comment);
        m.put("remarks", st.remark(st.accounts.get(str(c.get("name"))), st.accounts.get(str(comment.get("name")))));
        return m;
    }

    void emit(String vid, String event, Object payload) {
        io.getRoomOperations(vid).sendEvent(event, Store.json(payload));
    }

    void info(Video v) {
        emit(v.vid, "infoUpdate", map("watch_count", v.watchCount, "comment_count", v.comments.size(),
                "like_count", v.likeCount, "watching_count", v.watching.size()));
    }

    /** Shows the likes to everyone in the room but the client they came from. */
    void like(Video v, String name, int count, SocketIOClient from) {
        String json = Store.json(map("count", count, "name", name));
        if (from == null) io.getRoomOperations(v.vid).sendEvent("like", json);
        else io.getRoomOperations(v.vid).sendEvent("like", from, json);
        info(v);
    }
}
