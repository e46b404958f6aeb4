/*
 * Serves every HTTP and HTTPS request on localhost: a path under /files/ returns a file from the
 * data folder or from the upload folder, honouring a byte Range, and any other request is routed
 * by its c and a parameters to a handler that route() or open() registered. Query, urlencoded and
 * multipart fields are merged into one Call, with uploaded file parts saved and turned into URLs.
 * The handler runs while holding the Db class lock, and its result or Fail becomes a JSON object
 * with code, msg and data. Endpoints registered with route() also need a token that maps to an
 * existing user, or they answer code 30000. start() loads data.json when it is not yet loaded, and
 * reset() reloads it and clears the down flag.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the learning platform's server: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443.
 * Routes on the c and a query parameters alone; paths under /files/ serve files.
 * Each area registers its endpoints in the static block below.
 */
public final class StubServer {
    /** Where uploaded files are served back (any of the app's hosts maps here). */
    static final String UPLOAD_URL = "http://api.example/files/upload/";

    private static final Map<String, Api> ROUTES = new HashMap<String, Api>();
    private static final Map<String, Boolean> OPEN = new HashMap<String, Boolean>();
    private static final AtomicInteger UPLOADS = new AtomicInteger();
    private static File uploadDir;
    private static HttpServer http;
    private static HttpsServer https;
    /** While set, every call fails with 503, as a server that cannot be reached; tests set it, reset() clears it. */
    public static volatile boolean down;

    static {
        CoreApi.register();
        CourseApi.register();
        CircleApi.register();
        TeacherDayApi.register();
        UserApi.register();
        TrainApi.register();
    }

    private StubServer() {
    }

    /** Registers an endpoint "C/a" that needs a valid token. */
    static void route(String ca, Api api) {
        ROUTES.put(ca, api);
        OPEN.put(ca, false);
    }

    /** Registers an endpoint "C/a" that needs no token. */
    static void open(String ca, Api api) {
        ROUTES.put(ca, api);
        OPEN.put(ca, true);
    }

    /** Starts both listeners once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        synchronized (Db.class) {
            if (Db.data == null) {
                Db.load();
            }
        }
        uploadDir = Files.createTempDirectory("stubserver-uploads").toFile();
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", handler);
        http.setExecutor(pool);
        startDaemon(http);
        File ks = new File(System.getProperty("stubserver.keystore", "target/stubserver.p12"));
        if (!ks.isFile()) {
            System.err.println("stubserver: no keystore at " + ks + ", HTTPS not started");
            return;
        }
        char[] pass = "stubserver".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(ks);
        try {
            store.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(pool);
        startDaemon(https);
    }

    /** Starts the server from a daemon thread, so that its dispatcher thread does not keep the JVM alive. */
    private static void startDaemon(HttpServer server) throws InterruptedException {
        Thread t = new Thread(server::start);
        t.setDaemon(true);
        t.start();
        t.join();
    }

    /** Reloads data.json: every change since the last load, and every token issued, is dropped. */
    public static synchronized void reset() throws Exception {
        down = false;
        synchronized (Db.class) {
            Db.load();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stubserver: listening on 127.0.0.1:80" + (https != null ? " and :443" : ""));
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            if (down) {
                send(ex, 503, "text/plain; charset=UTF-8", "down".getBytes("UTF-8"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path != null && path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
                return;
            }
            Call c = new Call();
            parseForm(ex.getRequestURI().getRawQuery(), c);
            byte[] body = Db.readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, c);
            } else if (body.length > 0) {
                parseForm(new String(body, "UTF-8"), c);
            }
            String ca = c.str("c") + "/" + c.str("a");
            Api api = ROUTES.get(ca);
            if (api == null) {
                send(ex, 404, "text/plain; charset=UTF-8", ("no endpoint " + ca).getBytes("UTF-8"));
                return;
            }
            JSONObject out = new JSONObject();
            String text;
            synchronized (Db.class) {
                answer(api, OPEN.get(ca), c, out);
                text = out.toString();
            }
            send(ex, 200, "application/json; charset=UTF-8", text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void answer(Api api, boolean open, Call c, JSONObject out) throws Exception {
        try {
            if (!open) {
                String uid = Db.tokens.get(c.str("token"));
                c.user = uid == null ? null : Db.user(uid);
                if (c.user == null) {
                    throw new Fail("30000", "登录已过期，请重新登录", null);
                }
                c.uid = uid;
            }
            Object data = api.call(c);
            out.put("code", "0");
            out.put("msg", c.msg);
            out.put("data", data == null ? new JSONObject() : data);
        } catch (Fail f) {
            out.put("code", f.code);
            out.put("msg", f.getMessage());
            out.put("data", f.data == null ? new JSONObject() : f.data);
        }
    }

    /** Adds the pairs of an urlencoded string; a repeated key keeps its last value. */
    private static void parseForm(String s, Call c) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            c.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Adds the fields of a multipart body; file parts are stored and kept as their URLs. */
    private static void parseMultipart(byte[] body, String type, Call c) throws IOException {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, "UTF-8");
            int from = headEnd + 4;
            int to = Math.max(from, next - 2);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name != null && filename == null) {
                c.params.put(name, new String(body, from, to - from, "UTF-8"));
            } else if (name != null) {
                String safe = filename.replaceAll("[^A-Za-z0-9._-]", "_");
                String stored = UPLOADS.incrementAndGet() + "_" + (safe.isEmpty() ? "upload" : safe);
                OutputStream o = new FileOutputStream(new File(uploadDir, stored));
                try {
                    o.write(body, from, to - from);
                } finally {
                    o.close();
                }
                List<String> l = c.files.get(name);
                if (l == null) {
                    l = new ArrayList<String>();
                    c.files.put(name, l);
                }
                l.add(UPLOAD_URL + stored);
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    return p.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] k, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - k.length; i++) {
            for (int j = 0; j < k.length; j++) {
                if (a[i + j] != k[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Serves a file of stubs/server/files (or an upload, under upload/), honouring a byte Range. */
    private static void sendFile(HttpExchange ex, String rel) throws IOException {
        File root = rel.startsWith("upload/") ? uploadDir : new File(Db.dir(), "files");
        String name = rel.startsWith("upload/") ? rel.substring("upload/".length()) : rel;
        File f = new File(root, URLDecoder.decode(name, "UTF-8"));
        if (!f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
            return;
        }
        long len = f.length();
        long from = 0;
        long to = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && len > 0) {
            String[] se = range.substring(6).split("-", -1);
            try {
                from = se[0].isEmpty() ? Math.max(0, len - Long.parseLong(se[1])) : Long.parseLong(se[0]);
                to = se[0].isEmpty() || se[1].isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(se[1]));
                status = 206;
            } catch (NumberFormatException e) {
                from = 0;
                to = len - 1;
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain; charset=UTF-8", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        byte[] part = new byte[(int) Math.max(0, to - from + 1)];
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            raf.seek(from);
            raf.readFully(part);
        } finally {
            raf.close();
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, status, contentType(f.getName()), part);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".pdf")) {
            return "application/pdf";
        } else if (n.endsWith(".html")) {
            return "text/html; charset=UTF-8";
        } else if (n.endsWith(".txt")) {
            return "text/plain; charset=UTF-8";
        } else if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head) {
            OutputStream o = ex.getResponseBody();
            o.write(body);
        }
        ex.close();
    }
}
