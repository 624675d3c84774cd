/*
 * Stand-in for the watch platform's server (WatchService.END_POINT_1,
 * https://app.watchhost.example:60443/smartphone/). The real platform commands real watches and is
 * not rebuilt here: this is a plain stand-in that listens on this machine (HTTPS, port 60443, a
 * self-signed key pair made with the JDK's keytool at start), answers each path that the app calls
 * with the JSON that the app's response bean reads, and keeps what the app sends in memory (see
 * Platform). What only a watch reports comes from stubs/server/data.json (see Device).
 */
package watchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WatchServer {

    public static final int PORT = 60443;
    public static final String PREFIX = "/smartphone/";
    /** The host of WatchService.END_POINT_1; the JVM's hosts file says which address of this machine it is. */
    public static final String HOST = "app.watchhost.example";

    private static WatchServer running;
    private static SSLContext sslContext;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Platform platform;

    private WatchServer(Platform platform) throws IOException {
        this.platform = platform;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "watchserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
    }

    /** Starts the stand-in with the state read from the data file; when it runs already, returns it as it is. */
    public static synchronized WatchServer start() {
        if (running == null) {
            try {
                WatchServer s = new WatchServer(new Platform(Device.readDataFile(dataFile())));
                // the server's dispatcher thread takes its daemon flag from the thread that starts it,
                // so that a test JVM may end while the stand-in runs
                Thread starter = new Thread(s.server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                running = s;
            } catch (Exception e) {
                throw new IllegalStateException("watch server stand-in did not start (is port " + PORT
                        + " taken, e.g. by its main or by a stand-in of another Robolectric sandbox?)", e);
            }
        }
        return running;
    }

    /** Stops the stand-in; its state is dropped, so the next start() begins again from the data file. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("watch server stand-in listening on https://" + HOST + ":" + PORT + PREFIX);
        Thread.currentThread().join();
    }

    // ---- hooks for tests ----

    /** The last SMS code issued to this mobile (null if none). */
    public String lastVerifyCode(String mobile) {
        synchronized (platform) {
            return platform.verifyCodes.get(mobile);
        }
    }

    /** Pending requests to join this watch, each {"userId","mobile","nickName","deviceId","gmtCreate"} as JSON. */
    public String bindRequests(long deviceId) {
        synchronized (platform) {
            Device d = platform.devices.get(deviceId);
            return d == null ? "[]" : d.requests.toString();
        }
    }

    /** Commands sent to this watch so far (e.g. "sendFndWatch", "cmdTakePhoto"). */
    public List<String> commands(long deviceId) {
        synchronized (platform) {
            Device d = platform.devices.get(deviceId);
            return d == null ? List.of() : List.copyOf(d.commands);
        }
    }

    /** The phone position that this account's app last uploaded (uploadAPPLocate) as JSON, or null. */
    public String appLocate(String mobile) {
        synchronized (platform) {
            Platform.Account a = platform.accounts.get(mobile);
            return a == null || !a.client.has("locate") ? null : a.client.get("locate").toString();
        }
    }

    /**
     * Delivers data as the watches would: a JSON object laid out like data.json. Watches are matched by
     * serialNum (a new serialNum adds a watch); inside a watch, arrays are appended to and other values
     * replaced. Other top-level keys ("update", "sysmsgs") are replaced or appended to the same way.
     */
    public void deliver(String json) {
        synchronized (platform) {
            platform.deliver(json);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            if (!path.startsWith(PREFIX)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            path = path.substring(PREFIX.length());
            Map<String, String> q = parseQuery(uri.getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "app.watchhost.example:" + PORT;
            if (path.equals("file/getFile")) {
                serveFile(ex, q.get("fileKey"));
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Platform.Part> parts = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parts = Platform.multipart(type, body);
                for (Map.Entry<String, Platform.Part> p : parts.entrySet()) {
                    if (p.getValue().filename == null) {
                        q.put(p.getKey(), new String(p.getValue().bytes, StandardCharsets.UTF_8));
                    }
                }
            }
            String json;
            synchronized (platform) {
                json = platform.handle(path, q, parts, "https://" + host + PREFIX);
            }
            if (json == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] data;
        String type;
        synchronized (platform) {
            data = key == null ? null : platform.files.get(key);
            type = key == null ? null : platform.fileTypes.get(key);
        }
        if (data == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String first = range.substring(6).split("-", 2)[0].trim();
            if (!first.isEmpty()) from = (int) Math.min(Long.parseLong(first), data.length);
        }
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            byte[] part = new byte[data.length - from];
            System.arraycopy(data, from, part, 0, part.length);
            send(ex, 206, type, part);
        } else {
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Path dataFile() {
        String p = System.getProperty("watchserver.data");
        if (p != null) return Paths.get(p);
        Path here = Paths.get("stubs", "server", "data.json");
        if (Files.exists(here)) return here;
        try {   // target/test-classes -> project root
            Path classes = Paths.get(WatchServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return classes.getParent().getParent().resolve(here);
        } catch (Exception e) {
            return here;
        }
    }

    /** A self-signed key pair for app.watchhost.example, made once per JVM with the JDK's keytool. */
    private static synchronized SSLContext sslContext() throws IOException {
        if (sslContext != null) return sslContext;
        Path dir = Files.createTempDirectory("watchserver");
        Path store = dir.resolve("server.p12");
        byte[] r = new byte[12];
        new SecureRandom().nextBytes(r);
        StringBuilder pass = new StringBuilder();
        for (byte b : r) pass.append(String.format("%02x", b));
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        try {
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "watchserver",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=app.watchhost.example",
                    "-ext", "SAN=dns:app.watchhost.example,dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", store.toString(),
                    "-storepass", pass.toString(), "-keypass", pass.toString())
                    .redirectErrorStream(true).start();
            String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                ks.load(in, pass.toString().toCharArray());
            }
            // The app checks the server's certificate against the platform's trust store, as a phone does
            // with the real server's; this JVM's trust store holds this one.
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("watchserver", ks.getCertificate("watchserver"));
            Path trusted = Files.createTempFile("watchserver", ".p12");
            trusted.toFile().deleteOnExit();
            try (OutputStream file = Files.newOutputStream(trusted)) {
                trust.store(file, pass.toString().toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trusted.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", pass.toString());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass.toString().toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            sslContext = ctx;
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(store);
            Files.deleteIfExists(dir);
        }
    }
}
