// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// a small HTTP server on 127.0.0.1 that routes the app's actions to in-memory tables, stores uploads and serves files.
package com.obladex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Backend {

    static final String SEED = "stubs/backend/seed.json";
    static final String DYNAMIC_CONFIG = "stubs/backend/dynamic_config.json";
    static final String COOKIE = "BSESSID";

    public final Db db = new Db();
    public final File files;
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    volatile String lastLogin;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, String> uploadDirs = new HashMap<>();
    private HttpServer http;

    private Backend() throws IOException {
        files = Files.createTempDirectory("backend-files").toFile();
        seed();
        uploadDirs.put("upload", "customers/upload");
        uploadDirs.put("uploadform", "customers/upload");
        uploadDirs.put("uploadsales", "vehicles/upload");
        uploadDirs.put("uploadreceipt", "receipts/upload");
        uploadDirs.put("uploadpayment", "payments/upload");
        uploadDirs.put("uploadmehregan", "mehregan/upload");
        uploadDirs.put("uploadrequests", "requests/upload");
        for (String u : uploadDirs.keySet()) {
            on(u, r -> "upload success");
        }
        AccountActions.register(this);
        LifeActions.register(this);
        MarketerActions.register(this);
        PaymentActions.register(this);
        MehreganActions.register(this);
        SalesActions.register(this);
        RequestActions.register(this);
        SupportActions.register(this);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port), seeded from seed.json. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.http.createContext("/", b::serve);
        b.http.start();
        return b;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public String server() {
        return "http://127.0.0.1:" + port() + "/api/app.php?action=";
    }

    public String preserver() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void on(String action, Action a) {
        actions.put(action, a);
    }

    /** The action registered under the name (null if none), for a group that builds on another's. */
    Action action(String name) {
        return actions.get(name);
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("server    " + b.server());
        System.out.println("preserver " + b.preserver());
        System.out.println("files     " + b.files);
        Thread.currentThread().join();
    }

    private void seed() throws IOException {
        File f = new File(SEED);
        if (!f.exists()) return;
        Map<?, ?> all = (Map<?, ?>) Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        for (Map.Entry<?, ?> e : all.entrySet()) {
            if (!(e.getValue() instanceof List)) continue; // "_comment"
            for (Object row : (List<?>) e.getValue()) {
                db.insert((String) e.getKey(), Json.flat((Map<?, ?>) row));
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // the target as sent: URI would read "//etelayieimage/x.jpg" as a host; repeated slashes count as one
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            String query = q < 0 ? null : target.substring(q + 1);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");

            String name = null;
            Map<String, String> p = new LinkedHashMap<>();
            if (path.equals("/api/app.php") || path.equals("/api/data.php")) {
                if (query != null && !query.isEmpty()) {
                    String[] parts = query.split("&");
                    int eq = parts[0].indexOf('=');
                    name = decode(eq >= 0 ? parts[0].substring(eq + 1) : parts[0]);
                    for (int i = 1; i < parts.length; i++) pair(p, parts[i]);
                }
            } else if (path.equals("/api/dynamic_config.json")) {
                File dc = new File(DYNAMIC_CONFIG);
                reply(ex, 200, "application/json; charset=utf-8",
                        dc.exists() ? Files.readAllBytes(dc.toPath()) : new byte[0], null);
                return;
            } else {
                String last = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
                if (uploadDirs.containsKey(last) && "POST".equals(ex.getRequestMethod())) {
                    name = last;
                    if (query != null) for (String kv : query.split("&")) pair(p, kv);
                } else {
                    File f = new File(files, decode(path.substring(1)));
                    if (f.isFile()) {
                        reply(ex, 200, guess(f.getName()), Files.readAllBytes(f.toPath()), null);
                    } else {
                        reply(ex, 404, "text/html; charset=utf-8", new byte[0], null);
                    }
                    return;
                }
            }

            String session = null;
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String c : line.split(";")) {
                        String t = c.trim();
                        if (t.startsWith(COOKIE + "=")) session = t.substring(COOKIE.length() + 1);
                    }
                }
            }
            Req r = new Req(this, p, session);
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                multipart(r, type, body, uploadDirs.get(name));
            } else if (body.length > 0) {
                for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) pair(p, kv);
            }

            String out = "";
            Action a = name == null ? null : actions.get(name);
            if (a != null) {
                try {
                    out = a.handle(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    out = "";
                }
            }
            reply(ex, 200, "text/html; charset=utf-8", (out == null ? "" : out).getBytes(StandardCharsets.UTF_8),
                    r.newSession);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 200, "text/html; charset=utf-8", new byte[0], null);
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data, String session) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (session != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    private static String guess(String n) {
        String l = n.toLowerCase();
        if (l.endsWith(".jpg") || l.endsWith(".jpeg")) return "image/jpeg";
        if (l.endsWith(".png")) return "image/png";
        if (l.endsWith(".svg")) return "image/svg+xml";
        if (l.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void pair(Map<String, String> p, String kv) {
        if (kv.isEmpty()) return;
        int eq = kv.indexOf('=');
        if (eq < 0) p.put(decode(kv), "");
        else p.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Text parts become params; the first file part is stored under files/dir/<its file name>. */
    private void multipart(Req r, String type, byte[] body, String dir) throws IOException {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = type.substring(bi + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            String field = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                if (r.uploaded == null && !fileName.isEmpty()) {
                    String base = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                    File d = dir == null ? files : new File(files, dir);
                    d.mkdirs();
                    byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    Files.write(new File(d, base).toPath(), data);
                    r.uploaded = base;
                }
            } else if (field != null) {
                r.p.put(field, new String(body, dataStart, Math.max(0, dataEnd - dataStart), StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                String t = part.trim();
                if (t.startsWith(key + "=")) {
                    String v = t.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                    return v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
