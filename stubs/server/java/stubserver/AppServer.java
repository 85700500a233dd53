/*
 * A small stand-in for the app's servers (promoted apps, push acknowledgements, the course
 * images), written from the app's callers, run on this machine. Plain HTTP/1.1 on a socket, one
 * request a connection, so that header names go out as written: ConnectionUtilService looks up
 * "set-cookie" in lowercase.
 *
 *   POST /appPromotion   -> stubs/server/data/promotion.json (sets a session cookie if none was sent)
 *   POST /pushAnalytics  -> keeps each body, answers a JSON array of all kept so far
 *   GET  /<file name>    -> stubs/server/files/<file name>, 404 if absent
 *
 * Alone: java stubs/server/java/stubserver/AppServer.java [port]   (default 8765, run from the project root)
 * In tests: AppServer server = AppServer.start(8765); ... server.stop();
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

    private final ServerSocket serverSocket;
    private final List<String> acks = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> cookies = Collections.synchronizedList(new ArrayList<String>());
    private Thread acceptor;

    private AppServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("AppServer listening on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    public static AppServer start(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final AppServer server = new AppServer(socket);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.serve();
            }
        }, "AppServer");
        acceptor.setDaemon(true);
        acceptor.start();
        server.acceptor = acceptor;
        return server;
    }

    /** Returns once the port refuses connections: the socket is only released when accept() has returned. */
    public void stop() {
        try {
            serverSocket.close();
            acceptor.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    public List<String> acknowledgements() {
        synchronized (acks) {
            return new ArrayList<String>(acks);
        }
    }

    public List<String> cookiesReceived() {
        synchronized (cookies) {
            return new ArrayList<String>(cookies);
        }
    }

    /** Each connection on its own thread: a client may connect and send nothing (connect() alone). */
    private void serve() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try (Socket socket = client) {
                            handle(socket.getInputStream(), socket.getOutputStream());
                        } catch (IOException ignored) {
                        }
                    }
                }, "AppServer connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // Closed by stop().
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        String[] request = readLine(in).split(" ");
        String cookie = null;
        int length = 0;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            String name = header.substring(0, Math.max(header.indexOf(':'), 0)).trim().toLowerCase();
            String value = header.substring(header.indexOf(':') + 1).trim();
            if (name.equals("cookie")) {
                cookie = value;
                cookies.add(value);
            } else if (name.equals("content-length")) {
                // Only a content-length body is read here. HTTP/1.1 requires servers to accept a
                // chunked request body, but this server does not decode one: with no
                // content-length header, length stays 0 and any chunked bytes are left unread
                // before the reply is sent.
                length = Integer.parseInt(value);
            }
        }
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }

        String method = request[0];
        String path = request.length > 1 ? request[1] : "/";
        if (method.equals("POST") && path.equals("/appPromotion")) {
            String setCookie = cookie == null ? "session=" + UUID.randomUUID().toString().replace("-", "") : null;
            send(out, "200 OK", "application/json; charset=utf-8", setCookie, Files.readAllBytes(DATA.resolve("promotion.json")));
        } else if (method.equals("POST") && path.equals("/pushAnalytics")) {
            String answer;
            synchronized (acks) {
                acks.add(new String(body, StandardCharsets.UTF_8).trim());
                answer = "[" + String.join(",", acks) + "]";
            }
            send(out, "200 OK", "application/json; charset=utf-8", null, answer.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.matches("/[A-Za-z0-9_-][A-Za-z0-9_.-]*") && Files.isRegularFile(FILES.resolve(path.substring(1)))) {
            send(out, "200 OK", "application/octet-stream", null, Files.readAllBytes(FILES.resolve(path.substring(1))));
        } else {
            send(out, "404 Not Found", "text/plain", null, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(OutputStream out, String status, String type, String setCookie, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("content-type: ").append(type).append("\r\n")
                .append("content-length: ").append(body.length).append("\r\n")
                .append("connection: close\r\n");
        if (setCookie != null) {
            head.append("set-cookie: ").append(setCookie).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
