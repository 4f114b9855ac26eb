/*
 * STAND-IN, not part of the app: a small local replacement for the two servers the app talks to,
 * the central server (OAuth token, instance lookup, version check, information form) and the
 * school's web instance (session, messages, calendar, homework, lists, ...). One HTTPS port on
 * 127.0.0.1 serves both:
 *   https://127.0.0.1:<port>/api/...              central server (SERVER_HOST_<i> = https://127.0.0.1:<port>)
 *   https://127.0.0.1:<port>/<instance>/api/...   web instance, the URL the central server hands out
 * Certificate: stubs/server/keystore.p12 (self-signed, CN=localhost, SAN localhost/127.0.0.1),
 * which is also the trust store of the JVM that runs the app. State lives in memory (SchoolState),
 * the endpoints are in SchoolApi. Run alone: main(port), default 8443.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SchoolServer {
    /** Password of stubs/server/keystore.p12 (key store of the server, trust store of the app's JVM). */
    public static final String KEYSTORE_PASSWORD = "stubserver";
    public static final String KEYSTORE_PATH = System.getProperty("stubserver.keystore", "stubs/server/keystore.p12");
    static final String COOKIE = "SESSION";

    private final HttpsServer server;
    private final ExecutorService pool;
    final SchoolState state = SchoolState.seed();
    private final SchoolApi api = new SchoolApi(this);

    /** One request as the handlers see it. */
    static final class Req {
        String method, host, instance;
        List<String> args = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        Map<String, List<String>> headers;
        byte[] body;
        SchoolState.Session session;
        SchoolState.Account user;

        String header(String name) { List<String> v = headers.get(name); return v == null || v.isEmpty() ? null : v.get(0); }
        String text() { return new String(body, StandardCharsets.UTF_8); }
        JsonNode json() {
            try { return body.length == 0 ? SchoolState.M.createObjectNode() : SchoolState.M.readTree(body); }
            catch (Exception e) { throw new BadRequest("Malformed JSON body"); }
        }
        Map<String, String> form() { return parseQuery(text()); }
        long arg(int i) {
            try { return Long.parseLong(args.get(i)); } catch (NumberFormatException e) { throw new BadRequest("Not a number: " + args.get(i)); }
        }
    }
    /** One response. */
    static final class Res {
        final int status; final String type; final byte[] body; final List<String[]> headers = new ArrayList<>();
        Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Res header(String k, String v) { headers.add(new String[]{k, v}); return this; }
    }
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        BadRequest(String m) { this(400, m); }
        BadRequest(int status, String m) { super(m); this.status = status; }
    }

    static Res json(int status, Object body) {
        try { return new Res(status, "application/json;charset=UTF-8", SchoolState.M.writeValueAsBytes(body)); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }
    static Res ok(Object body) { return json(200, body); }
    static Res text(int status, String body) { return new Res(status, "text/plain;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8)); }
    /** Error body read by both stacks: "message" (new stack's error parser), "error" (ApiErrorParser), "status". */
    static Res error(int status, String message) { return json(status, SchoolState.obj("status", status, "error", message, "message", message)); }

    private SchoolServer(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE_PATH)) { ks.load(in, KEYSTORE_PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port). */
    public static SchoolServer start(int port) {
        try { return new SchoolServer(port); } catch (Exception e) { throw new IllegalStateException("stub server did not start", e); }
    }
    public void stop() { server.stop(0); pool.shutdownNow(); }
    public int port() { return server.getAddress().getPort(); }
    /** Central host as stored in SERVER_HOST_<i>. */
    public String centralUrl() { return "https://127.0.0.1:" + port(); }
    /** Web-instance URL the central server hands out for the seeded school. */
    public String instanceUrl() { return centralUrl() + "/school"; }
    /** Mails the server "sent" (password reset, deletion codes): to, subject, body. */
    public List<String[]> outbox() {
        synchronized (state) { List<String[]> l = new ArrayList<>(); for (SchoolState.Mail m : state.outbox) l.add(new String[]{m.to, m.subject, m.body}); return l; }
    }
    /** Bug reports received: their text parts, and the size of each file part. */
    public List<Map<String, Object>> bugReports() {
        synchronized (state) { List<Map<String, Object>> l = new ArrayList<>(); for (Map<String, Object> r : state.bugReports) l.add(new LinkedHashMap<>(r)); return l; }
    }
    /** Push payloads queued for a device token (the data map FirebaseService would receive). */
    public List<Map<String, String>> pushes(String token) {
        synchronized (state) { List<Map<String, String>> l = new ArrayList<>(); for (SchoolState.Push p : state.pushes) if (p.token.equals(token)) l.add(new LinkedHashMap<>(p.data)); return l; }
    }
    /** Sets what the version check answers from: the current and the lowest supported version, and the deadline for versions in between. */
    public void setAppVersions(String current, String minimum, long deadline) {
        synchronized (state) { state.currentVersion = current; state.minVersion = minimum; state.oldVersionDeadline = deadline; }
    }
    public String seedDescription() { synchronized (state) { return state.describe(); } }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        SchoolServer s = start(port);
        System.out.println("School server stand-in on " + s.centralUrl() + "  (central: /api/..., web instances: /school/api/..., /school2/api/...)");
        System.out.print(s.seedDescription());
        Thread.currentThread().join();
    }

    // ---- request handling ---------------------------------------------------------------------
    private void handle(HttpExchange ex) {
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.headers = ex.getRequestHeaders();
            r.host = Optional.ofNullable(r.header("Host")).orElse("127.0.0.1:" + port());
            r.body = ex.getRequestBody().readAllBytes();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) r.query = parseQuery(rawQuery);
            synchronized (state) {
                SchoolState.REFS.get()[0] = 0;
                res = route(r, ex.getRequestURI().getRawPath());
            }
        } catch (BadRequest e) {
            res = error(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            res = error(500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", res.type);
            for (String[] h : res.headers) ex.getResponseHeaders().add(h[0], h[1]);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            if (res.body.length > 0) ex.getResponseBody().write(res.body);
        } catch (Exception ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    /**
     * Splits the path into the server part and the endpoint. "/api/x" is the central server,
     * "/<instance>[/]/api/x" a web instance (the extra slash comes from paths the app writes with a
     * leading "/"), and "/<anything>/api/session/branding" the host-absolute branding path.
     */
    private Res route(Req r, String rawPath) {
        List<String> seg = new ArrayList<>();
        for (String s : rawPath.split("/", -1)) seg.add(decode(s));
        seg.remove(0);                                   // before the leading "/"
        if (seg.size() > 1 && seg.get(0).equals("api")) return api.central(r, seg.subList(1, seg.size()));
        String first = seg.isEmpty() ? "" : seg.get(0);
        int i = 1;
        while (i < seg.size() && seg.get(i).isEmpty() && i + 1 < seg.size() && seg.get(i + 1).equals("api")) i++;
        List<String> rest = seg.subList(Math.min(i + 1, seg.size()), seg.size());
        if (state.instances.containsKey(first)) {
            r.instance = first;
            if (i < seg.size() && seg.get(i).equals("api")) return api.web(r, rest);
            return api.instancePage(r, seg.subList(1, seg.size()));
        }
        if (i < seg.size() && seg.get(i).equals("api") && String.join("/", rest).equals("session/branding")) return api.web(r, rest);
        return error(404, "No such path: " + rawPath);
    }

    /** The session named by the request's cookie, when it belongs to the instance asked (null instance: any). */
    SchoolState.Session session(Req r) {
        List<String> cookies = r.headers.getOrDefault("Cookie", List.of());
        for (String header : cookies)
            for (String part : header.split("[;,]")) {
                String p = part.trim();
                if (!p.startsWith(COOKIE + "=")) continue;
                SchoolState.Session s = state.sessions.get(p.substring(COOKIE.length() + 1));
                if (s != null && (r.instance == null || s.instance.equals(r.instance)) && !state.accounts.get(s.user).deleted) return s;
            }
        return null;
    }
    SchoolState.Session newSession(SchoolState.Account a, String instance) {
        SchoolState.Session s = new SchoolState.Session();
        s.token = UUID.randomUUID().toString().replace("-", ""); s.user = a.id; s.instance = instance; s.created = System.currentTimeMillis();
        state.sessions.put(s.token, s);
        return s;
    }
    static String cookie(SchoolState.Session s) { return COOKIE + "=" + s.token + "; Path=/; HttpOnly"; }
    String instanceUrl(Req r, String code) { return "https://" + r.host + "/" + code; }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
    /** Percent-decoding of one path segment ("+" stays "+"). */
    static String decode(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }
    static ObjectNode flat(Object... kv) {
        ObjectNode n = SchoolState.M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) n.put((String) kv[i], kv[i + 1] == null ? null : String.valueOf(kv[i + 1]));
        return n;
    }
}
