/*
 * Stands in for the app's backend: the HTTP API gateway (/appgw/, /webgw/ with uploads and the
 * segmented video upload), the live-room socket.io server and the call relay socket.io server.
 * A small working replacement on loopback, with in-memory state and seed data from a JSON file.
 * Usage: BackendServer <http port> <seed.json> <data dir>; the live room listens on port + 1, the
 * call relay on 8801. SMS codes and requests are logged to stdout and <data dir>/server.log.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static PrintStream logFile;

    static synchronized void log(String line) {
        System.out.println(line);
        if (logFile != null) logFile.println(line);
    }

    public static void main(String[] args) {
        try {
            start(args);
        } catch (Exception e) {
            log("ERROR could not start (ports " + args[0] + ", +1): " + e);
            System.exit(1);
        }
    }

    private static void start(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path dataDir = Path.of(args[2]);
        Files.createDirectories(dataDir);
        logFile = new PrintStream(new FileOutputStream(dataDir.resolve("server.log").toFile(), true), true, "UTF-8");
        Store store = new Store(Path.of(args[1]), dataDir, port);
        store.room = new LiveRoom(store, port + 1);
        store.relay = new CallRelay(store, 8801);
        Api api = new Api(store);
        store.room.start();
        try {
            store.relay.start();
        } catch (Exception e) {
            log("WARN call relay not started (port 8801 in use?): " + e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", ex -> handle(ex, api, store));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        log("READY http 127.0.0.1:" + port + " live-room " + (port + 1) + " call-relay 8801 data " + dataDir);
    }

    private static void handle(HttpExchange ex, Api api, Store store) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, store.dataDir.resolve("files"), path.substring(7));
                return;
            }
            Api.Req r = new Api.Req();
            r.method = ex.getRequestMethod();
            r.path = path;
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            if (hostHeader == null) hostHeader = "127.0.0.1:" + store.httpPort;
            r.base = "http://" + hostHeader;
            r.host = hostHeader.replaceAll(":\\d+$", "");
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) form(query.getBytes(StandardCharsets.ISO_8859_1), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.toLowerCase().startsWith("multipart/")) {
                multipart(body, type, r);
            } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                form(body, r.p);
            } else if (body.length > 0) {
                r.body = new String(body, StandardCharsets.UTF_8);
            }
            Map<String, Object> env = api.call(r);
            String line = r.method + " " + path + (query == null ? "" : "?" + query);
            log("HTTP " + (line.length() > 200 ? line.substring(0, 200) + "..." : line) + " -> "
                    + (env == null ? "404" : env.get("retval")));
            if (env == null) {
                send(ex, 404, "application/json", "{\"retval\":\"E_PARAM\",\"reterr\":\"no such api\"}".getBytes());
            } else {
                send(ex, 200, "application/json; charset=utf-8", Store.JSON.writeValueAsBytes(env));
            }
        } catch (Exception e) {
            log("ERROR " + e);
        }
    }

    private static void serveFile(HttpExchange ex, Path root, String rel) throws Exception {
        Path p = root.resolve(rel).normalize();
        if (!p.startsWith(root) || !Files.isRegularFile(p)) {
            log("HTTP GET /files/" + rel + " -> 404");
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        String type = Files.probeContentType(p);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            // the size alone (the player asks it); the server sends no body for HEAD
            ex.getResponseHeaders().set("Content-Length", "" + data.length);
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    /** Parses k=v&k=v, percent-decoding at the byte level so raw UTF-8 and %XX both come out right. */
    private static void form(byte[] b, Map<String, String> out) {
        int start = 0;
        for (int i = 0; i <= b.length; i++) {
            if (i == b.length || b[i] == '&') {
                int eq = start;
                while (eq < i && b[eq] != '=') eq++;
                if (i > start) out.put(decode(b, start, eq), eq < i ? decode(b, eq + 1, i) : "");
                start = i + 1;
            }
        }
    }

    private static String decode(byte[] b, int from, int to) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            int c = b[i] & 0xff;
            if (c == '+') {
                o.write(' ');
            } else if (c == '%' && i + 2 < to && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                o.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else {
                o.write(c);
            }
        }
        return o.toString(StandardCharsets.UTF_8);
    }

    /** multipart/form-data: text parts into r.p, the first file part into r.file. */
    private static void multipart(byte[] b, String contentType, Api.Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, delim, start);
            int headerEnd = indexOf(b, crlf2, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(b, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (fileName != null) {
                if (r.file == null) {
                    r.file = data;
                    r.fileName = fileName;
                }
            } else if (name != null) {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (b[i + j] != p[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
