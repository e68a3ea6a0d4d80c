package stubserver;

import com.corundumstudio.socketio.SocketIOServer;
import stubserver.Store.Account;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static stubserver.Store.map;
import static stubserver.Store.num;
import static stubserver.Store.str;

/**
 * The call relay (socket.io): a live invitation is a CallEntity. It comes in on "callsocket" (or
 * from publishrequestlive), takes the sender's type as its status, and goes out on the events named
 * after the parties' user names. A ringing call keeps its caller and callee, whoever answers.
 */
class CallRelay {
    private final Store st;
    private final SocketIOServer io;
    private final Map<Long, Map<String, Object>> ringing = new HashMap<>();

    CallRelay(Store st, int port) {
        this.st = st;
        io = new SocketIOServer(LiveRoom.config(port));
        io.addMultiTypeEventListener("callsocket", (client, args, ack) -> {
            synchronized (st) {
                try {
                    relay(LiveRoom.arg(args));
                } catch (RuntimeException e) {
                    BackendServer.log("ERROR call relay " + e);
                }
            }
        }, Object.class, Object.class, Object.class);
    }

    void start() {
        io.start();
    }

    long invite(Account from, Account to) {
        Map<String, Object> call = entity(++st.seq, from, to);
        if (busy(from.name) || busy(to.name)) {
            send(call, 6, from.name);
        } else {
            ringing.put((Long) call.get("id"), call);
            send(call, 1, from.name, to.name);
        }
        return (Long) call.get("id");
    }

    long cancel(Account from, Account to) {
        for (Map<String, Object> call : ringing.values()) {
            if (from.name.equals(call.get("call_userid")) && to.name.equals(call.get("called_userid"))) {
                ringing.remove((Long) call.get("id"));
                send(call, 2, from.name, to.name);
                return (Long) call.get("id");
            }
        }
        return 0;
    }

    private void relay(Map<String, Object> m) {
        long id = num(m.get("id"));
        int type = num(m.get("type"));
        String sender = str(m.get("call_userid")), peer = str(m.get("called_userid"));
        BackendServer.log("CALL " + sender + " -> " + peer + " type " + type + " id " + id);
        Map<String, Object> call = ringing.remove(id);
        if (call == null) {
            Account from = st.accounts.get(sender), to = st.accounts.get(peer);
            if (from == null || to == null) return;
            call = entity(id != 0 ? id : ++st.seq, from, to);
            if (type == 1 && (busy(sender) || busy(peer))) {
                send(call, 6, sender);
                return;
            }
        }
        if (type == 1) {
            ringing.put((Long) call.get("id"), call);
        }
        if (type == 6 || type == 7) {
            send(call, type, sender.equals(call.get("call_userid")) ? str(call.get("called_userid")) : str(call.get("call_userid")));
        } else {
            send(call, type, str(call.get("call_userid")), str(call.get("called_userid")));
        }
    }

    private boolean busy(String name) {
        for (Map<String, Object> call : ringing.values()) {
            if (name.equals(call.get("call_userid")) || name.equals(call.get("called_userid"))) return true;
        }
        return false;
    }

    private Map<String, Object> entity(long id, Account from, Account to) {
        return map("id", id, "call_userid", from.name, "call_username", from.nickname, "call_logourl", from.logourl,
                "called_userid", to.name, "called_username", to.nickname, "called_logourl", to.logourl,
                "type", 1, "status", 1, "starttime", Store.now(), "endtime", "");
    }

    private void send(Map<String, Object> call, int status, String... names) {
        call.put("type", status);
        call.put("status", status);
        if (status != 1) call.put("endtime", Store.now());
        String json = Store.json(call);
        Set<String> to = new LinkedHashSet<>(java.util.Arrays.asList(names));
        for (String name : to) {
            io.getBroadcastOperations().sendEvent(name, json);
        }
        BackendServer.log("CALL status " + status + " id " + call.get("id") + " to " + to);
    }
}
