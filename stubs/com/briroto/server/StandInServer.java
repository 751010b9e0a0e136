// Stand-in for the app's backend server (the "v2" API the core library talks to), which can't be
// had. It serves the endpoints the core's jobs need over HTTPS on the loopback address only,
// keeps all state in memory and computes every answer from the requests it got.
//
//   java -cp <classes> com.briroto.server.StandInServer [port]
//   (or -Dstandin.port=<port>; default 8443; 0 picks a free port)
//
// The TLS key store is made on first start with the JDK's keytool into
// target/server-stand-in/stand-in.p12 (setting standin.dir), password "standin"; the certificate
// is also written there as stand-in.crt (PEM) for clients to trust. Extra subject names for the
// certificate: -Dstandin.san=ip:<address>,dns:<name> (e.g. the address an emulator uses for the host).
// Verification codes (e-mail/phone sign-in) are printed to stdout instead of being sent.
package com.briroto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {
    public static final String STORE_PASSWORD = "standin";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final Api api = new Api();
    private final HttpsServer http;
    private final ExecutorService pool;
    private final Path keyStore;
    private final boolean verbose;

    private StandInServer(int port, Path dir, boolean verbose) throws Exception {
        this.verbose = verbose;
        keyStore = ensureKeyStore(dir);
        http = HttpsServer.create(new InetSocketAddress(LOOPBACK, port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(serverContext(keyStore)));
        http.createContext("/", this::exchange);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the loopback address; port 0 picks a free one. */
    public static StandInServer start(int port) throws Exception {
        return new StandInServer(port, Paths.get(System.getProperty("standin.dir", "target/server-stand-in")), Boolean.getBoolean("standin.verbose"));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8443);
        StandInServer s = new StandInServer(port, Paths.get(System.getProperty("standin.dir", "target/server-stand-in")),
                !"false".equals(System.getProperty("standin.verbose")));
        System.out.println("[server stand-in] https://" + s.hostPort() + "/  (key store " + s.keyStore() + ", certificate "
                + s.keyStore().resolveSibling("stand-in.crt") + ")");
        System.out.println("[server stand-in] point the app at " + s.hostPort() + " (server setting / custom endpoint)");
        Thread.currentThread().join(); // the server threads are daemons; keep the process up
    }

    public int port() { return http.getAddress().getPort(); }

    /** host:port as the client's server setting takes it. */
    public String hostPort() { return LOOPBACK.getHostAddress() + ":" + port(); }

    public Path keyStore() { return keyStore; }

    /** The server keeps that linked address only hashed, as one linked on an old version (false if unlinked). */
    public boolean keepHashed(String type, String address) { return api.keepHashed(type, address); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** An SSL context that trusts this server's certificate (for clients in the same JVM). */
    public SSLContext clientContext() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(keyStore));
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(null, tmf.getTrustManagers(), null);
        return c;
    }

    // ------------------------------------------------------------------ TLS key store
    private static Path ensureKeyStore(Path dir) throws Exception {
        Path p12 = dir.resolve("stand-in.p12").toAbsolutePath();
        if (Files.exists(p12)) return p12;
        Files.createDirectories(dir);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        String san = "dns:localhost,ip:" + LOOPBACK.getHostAddress();
        String extra = System.getProperty("standin.san", "");
        if (!extra.isEmpty()) san += "," + extra;
        // made under this process's own names, then linked into place: servers started at once in
        // other test JVMs keep whichever store was linked first
        String own = "stand-in." + ProcessHandle.current().pid();
        Path mine = dir.resolve(own + ".p12").toAbsolutePath(), crt = dir.resolve(own + ".crt");
        run(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=server stand-in", "-ext", "SAN=" + san,
                "-keystore", mine.toString(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        run(keytool, "-exportcert", "-rfc", "-alias", "stand-in", "-keystore", mine.toString(), "-storepass", STORE_PASSWORD,
                "-file", crt.toString());
        try {
            Files.createLink(p12, mine);
            Files.move(crt, p12.resolveSibling("stand-in.crt"), StandardCopyOption.REPLACE_EXISTING);
        } catch (FileAlreadyExistsException e) {
            Files.delete(crt);
        }
        Files.delete(mine);
        return p12;
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    private static KeyStore load(Path p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12.toFile())) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        return ks;
    }

    private static SSLContext serverContext(Path p12) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(p12), STORE_PASSWORD.toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    // ------------------------------------------------------------------ HTTP
    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String url = query == null ? path : path + "?" + query;
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = hostPort();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();

            if (path.startsWith("/v2/avatars/") && path.endsWith(".jpg")) {
                byte[] img = api.avatar(path.substring(12, path.length() - 4));
                send(ex, img == null ? 404 : 200, img == null ? "text/plain" : "image/jpeg", img == null ? "not found".getBytes() : img);
                return;
            }
            if (path.startsWith("/v2/routes/") && path.split("/").length == 5) {
                String[] part = path.split("/");
                String geo = api.routeJson(part[3], URLDecoder.decode(part[4], StandardCharsets.UTF_8));
                send(ex, geo == null ? 404 : 200, geo == null ? "text/plain" : "application/json", (geo == null ? "not found" : geo).getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean apiPath = path.startsWith("/v2/") || path.startsWith("/account/") || path.startsWith("/maps/");
            if (!apiPath) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Api.Req r = Api.parse(method, url, null, host);
            State.User user = api.userForToken(token(ex, r));
            Map<String, Object> reply;
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            boolean json = raw.length > 0 && (ctype == null || !ctype.startsWith("image/"));
            Object body;
            try {
                body = json ? Json.parse(new String(raw, StandardCharsets.UTF_8)) : null;
            } catch (RuntimeException e) {
                reply(ex, url, Api.fail("serialization_error"));
                return;
            }
            if (r.path.equals("batch")) {
                if (user == null) {
                    reply(ex, url, Api.fail("oauth_token"));
                    return;
                }
                List<Object> slots = new ArrayList<>();
                List<Object> entries = Json.list(body);
                if (entries != null) {
                    for (Object o : entries) {
                        Map<String, Object> e = Json.map(o);
                        if (e == null) continue;
                        Api.Req one = Api.parse(Json.str(e.get("method")), String.valueOf(e.get("url")), e.get("body"), host);
                        one.user = user;
                        Map<String, Object> res = api.handle(one);
                        log(one.method + " [batch] " + e.get("url"), res);
                        slots.add(Json.obj("code", 200L, "body", res));
                    }
                }
                reply(ex, null, Api.ok(Json.obj("batch", slots)));
                return;
            }
            r.body = body;
            r.raw = raw;
            r.user = user;
            reply = api.handle(r);
            reply(ex, method + " " + url, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Bearer token from the Authorization header (its last word), else the access_token parameter. */
    private static String token(HttpExchange ex, Api.Req r) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h != null && !h.isBlank()) {
            String[] w = h.trim().split("\\s+");
            return w[w.length - 1];
        }
        return r.q("access_token");
    }

    private void reply(HttpExchange ex, String what, Map<String, Object> res) throws IOException {
        if (what != null) log(what, res);
        send(ex, 200, "application/json; charset=utf-8", Json.write(res).getBytes(StandardCharsets.UTF_8));
    }

    private void log(String what, Map<String, Object> res) {
        if (!verbose) return;
        Map<String, Object> meta = Json.map(res.get("meta"));
        Object err = meta == null ? null : meta.get("error");
        System.out.println("[server stand-in] " + what + " -> " + res.get("result") + (err == null ? "" : " (" + err + ")"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
