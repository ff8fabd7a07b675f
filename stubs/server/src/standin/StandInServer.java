// Stand-in for the app's servers and its sign-in service: answers them on this machine only.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HTTP proxy on 127.0.0.1 that accepts CONNECT, ends TLS itself with the key in standin.p12 and
 * serves the HTTP/1.1 requests inside the tunnel; plain proxy requests (absolute URLs) work too.
 */
public final class StandInServer {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;

    private final ServerSocket server = new ServerSocket();
    private final SSLContext tls;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    private final List<Route> routes = new ArrayList<>();
    /** Open connections: stop() closes them, so a client's kept-alive tunnel can't reach a stopped server. */
    private final Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Store store;
    private final Auth auth;

    private StandInServer(File dataDir, int port, File keyStore) throws Exception {
        store = new Store(dataDir);
        auth = new Auth(store);
        Api api = new Api(store);
        auth.register(this);
        api.register(this);
        new Learning(store, api).register(this);
        new Video(store).register(this);
        new Profile(store).register(this);
        char[] pw = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        pool.execute(this::acceptLoop);
    }

    /** Serves dataDir on 127.0.0.1:port (0 picks a free port) with the key of standin.p12 beside dataDir. */
    public static StandInServer start(File dataDir, int port) throws Exception {
        return new StandInServer(dataDir, port, new File(dataDir.getAbsoluteFile().getParentFile(), "standin.p12"));
    }

    public int port() { return server.getLocalPort(); }

    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
        for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInServer <dataDir> [port]");
            System.exit(2);
        }
        StandInServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18443);
        System.err.println("stand-in server listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // ---- connections ----

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                pool.execute(() -> { try { handleConnection(s); } finally { open.remove(s); } });
            } catch (IOException e) {
                if (!server.isClosed()) System.err.println("standin: accept failed: " + e);
            }
        }
    }

    /** CONNECT: answer 200, then serve HTTP inside TLS on the same socket; otherwise a plain proxy request. */
    private void handleConnection(Socket raw) {
        try (Socket s = raw) {
            s.setSoTimeout(120_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String first = readLine(in);
            if (first == null || !first.startsWith("CONNECT ")) {
                serve(in, s.getOutputStream(), null, "http", first);
                return;
            }
            readHeaders(in);
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(LATIN1));
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), false);
            ssl.setUseClientMode(false);
            InputStream tin = new BufferedInputStream(ssl.getInputStream());
            serve(tin, ssl.getOutputStream(), first.split(" ")[1].replaceAll(":\\d+$", ""), "https", readLine(tin));
        } catch (IOException | RuntimeException e) {
            // client went away, TLS failed or the request was malformed: nothing to answer
        }
    }

    /** Serves keep-alive requests on one stream; tunnelHost is the CONNECT target, if any. */
    private void serve(InputStream in, OutputStream out, String tunnelHost, String scheme, String line) throws IOException {
        for (; line != null && !line.isEmpty(); line = readLine(in)) {
            String[] p = line.split(" ");
            if (p.length < 3) return;
            Req req = new Req();
            req.method = p[0];
            req.scheme = scheme;
            req.headers = readHeaders(in);
            String target = p[1];
            req.host = req.header("host") != null ? req.header("host") : tunnelHost != null ? tunnelHost : "";
            if (target.contains("://")) {
                int start = target.indexOf("://") + 3, slash = target.indexOf('/', start);
                req.host = target.substring(start, slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            req.host = req.host.replaceAll(":\\d+$", "");
            int q = target.indexOf('?');
            req.path = q < 0 ? target : target.substring(0, q);
            req.query = parseForm(q < 0 ? "" : target.substring(q + 1));
            String len = req.header("content-length");
            req.body = "chunked".equalsIgnoreCase(req.header("transfer-encoding")) ? readChunked(in) : in.readNBytes(len == null ? 0 : Integer.parseInt(len));
            Res res = dispatch(req);
            if (Boolean.getBoolean("standin.trace")) System.err.println("standin: " + req.method + " " + req.host + target + " -> " + res.status);
            boolean close = "close".equalsIgnoreCase(req.header("connection"));
            StringBuilder head = new StringBuilder("HTTP/1.1 " + res.status + (res.status < 400 ? " OK" : " Error") + "\r\nContent-Type: " + res.type
                    + "\r\nContent-Length: " + res.body.length + "\r\n" + (close ? "Connection: close\r\n" : ""));
            res.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
            out.write(head.append("\r\n").toString().getBytes(LATIN1));
            if (!req.method.equals("HEAD")) out.write(res.body);
            out.flush();
            if (close) return;
        }
    }

    private Res dispatch(Req req) {
        // Strip the service's base path; the main host's own paths start with v2/, mobile/, ...
        String path = URLDecoder.decode(req.path.replace("+", "%2B"), StandardCharsets.UTF_8);
        boolean signIn = req.host.matches("(login|auth-dev)\\..*"), main = req.host.matches("(staging\\.)?learnhub\\.example");
        for (String prefix : main ? List.of("/api") : signIn ? List.<String>of() : List.of("/api/v1/admin", "/api/v1", "/api/v2", "/api", "/staging")) {
            if (path.equals(prefix) || path.startsWith(prefix + "/")) {
                path = path.length() == prefix.length() ? "/" : path.substring(prefix.length());
                break;
            }
        }
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (!(r.method.equals(req.method) || r.method.equals("GET") && req.method.equals("HEAD")) || (r.host != null && !r.host.matcher(req.host).find()) || !m.matches()) continue;
            req.params = new ArrayList<>();
            for (int i = 1; i <= m.groupCount(); i++) req.params.add(m.group(i));
            try {
                synchronized (store) { return r.handler.handle(req); }
            } catch (HttpError e) {
                return Res.error(e.status, e.getMessage());
            } catch (Exception e) {
                System.err.println("standin: " + req.method + " " + req.host + req.path + " failed: " + e);
                return Res.error(e instanceof IOException || e instanceof IllegalArgumentException ? 400 : 500, String.valueOf(e));
            }
        }
        System.err.println("standin: no route for " + req.method + " " + req.host + req.path);
        return Res.error(404, "no such path: " + req.method + " " + req.path);
    }

    /** hostRegex (or null: any host) is searched in the host; pathRegex must match the path less its service base path. */
    void route(String method, String hostRegex, String pathRegex, Handler h) {
        routes.add(new Route(method, hostRegex == null ? null : Pattern.compile(hostRegex), Pattern.compile(pathRegex), h));
    }

    /** A route for signed-in users: the handler also gets the user of the request's access token (401 without one). */
    void user(String method, String pathRegex, UserHandler h) { route(method, null, pathRegex, r -> h.handle(r, auth.user(r))); }

    interface UserHandler { Res handle(Req r, ObjectNode user) throws Exception; }

    private record Route(String method, Pattern host, Pattern path, Handler handler) { }

    interface Handler { Res handle(Req r) throws Exception; }

    // ---- HTTP parsing ----

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString(LATIN1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new LinkedHashMap<>();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int i = line.indexOf(':');
            if (i > 0) h.put(line.substring(0, i).trim().toLowerCase(Locale.ROOT), line.substring(i + 1).trim());
        }
        return h;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(in.readNBytes(n));
        readHeaders(in);
        return b.toByteArray();
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- request / response ----

    static final class Req {
        String method, host, path, scheme;
        Map<String, String> headers, query;
        List<String> params;
        byte[] body;
        private Map<String, String> form;
        private JsonNode json;

        String header(String name) { return headers.get(name); }

        String param(int i) { return params.get(i); }

        /** Fields of a urlencoded body, or the top-level fields (as text) of a JSON body. */
        Map<String, String> form() {
            if (form != null) return form;
            if (!String.valueOf(header("content-type")).contains("json")) return form = parseForm(new String(body, StandardCharsets.UTF_8));
            form = new LinkedHashMap<>();
            json().fields().forEachRemaining(e -> form.put(e.getKey(), e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString()));
            return form;
        }

        /** A body field, else a query parameter. */
        String field(String name) { return form().getOrDefault(name, query.get(name)); }

        JsonNode json() {
            try {
                return json != null ? json : (json = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body));
            } catch (IOException e) {
                throw new HttpError(400, "body is not JSON");
            }
        }

        ObjectNode jsonObject() {
            if (!json().isObject()) throw new HttpError(400, "body must be a JSON object");
            return (ObjectNode) json();
        }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(Object value) { return json(200, value); }

        static Res json(int status, Object value) {
            try {
                return new Res(status, "application/json; charset=utf-8", JSON.writeValueAsBytes(value));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        static Res html(int status, String html) { return new Res(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); }

        static Res redirect(String location) {
            Res r = new Res(302, "text/plain", new byte[0]);
            r.headers.put("Location", location);
            return r;
        }

        static Res error(int status, String message) {
            String code = Map.of(400, "bad_request", 401, "unauthorized", 403, "forbidden", 404, "not_found", 409, "conflict", 422, "unprocessable").getOrDefault(status, "server_error");
            return json(status, Store.obj("error", code, "error_description", message, "message", message));
        }
    }

    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
