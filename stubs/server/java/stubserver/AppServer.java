/*
 * A small stand-in for the app's servers (promoted apps, push acknowledgements,
 * the course images), written from the app's callers, run on this machine.
 *
 *   POST /appPromotion   -> stubs/server/data/promotion.json (sets a session cookie if none was sent)
 *   POST /pushAnalytics  -> keeps each body, answers a JSON array of all kept so far
 *   GET  /<file name>    -> stubs/server/files/<file name>, 404 if absent
 *
 * Alone: java stubs/server/java/stubserver/AppServer.java [port]   (default 8765, run from /work/main)
 * In tests: AppServer s = AppServer.start(port); ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AppServer {
    private static final Path DATA = Paths.get("stubs", "server", "data");
    private static final Path FILES = Paths.get("stubs", "server", "files");

    private final HttpServer server;
    private final List<String> acks = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> cookies = Collections.synchronizedList(new ArrayList<String>());

    private AppServer(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("AppServer listening on http://localhost:" + port + "/");
        // The HttpServer thread is not a daemon, so the JVM keeps running until killed.
    }

    public static AppServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final AppServer app = new AppServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    app.route(ex);
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
        return app;
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> acknowledgements() {
        synchronized (acks) {
            return Collections.unmodifiableList(new ArrayList<String>(acks));
        }
    }

    public List<String> cookiesReceived() {
        synchronized (cookies) {
            return Collections.unmodifiableList(new ArrayList<String>(cookies));
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            cookies.add(cookie);
        }
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(method) && "/appPromotion".equals(path)) {
            readBody(ex);
            if (cookie == null) {
                ex.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID().toString().replace("-", ""));
            }
            send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(DATA.resolve("promotion.json")));
        } else if ("POST".equals(method) && "/pushAnalytics".equals(path)) {
            String body = new String(readBody(ex), StandardCharsets.UTF_8).trim();
            String answer;
            synchronized (acks) {
                acks.add(body);
                answer = "[" + String.join(",", acks) + "]";
            }
            send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            String name = path.startsWith("/") ? path.substring(1) : path;
            Path file = FILES.resolve(name);
            if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".") || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, contentType(name), Files.readAllBytes(file));
            }
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }
}
