/*
 * Stand-in for the app's server (the real one can't be had): plain Java on loopback. One TCP
 * listener is both login and logic server; packets as stubs/clientlib's ClientAPI; replies are
 * computed by the handlers registered in Handlers from the data in StubData. An HTTP side serves
 * file upload (POST /upload) and download (GET /files/...).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    private final StubData data;
    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<Integer, Handler>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger fileSeq = new AtomicInteger();
    private ServerSocket listener;
    private HttpServer http;

    public StubServer(StubData data) {
        this.data = data;
        for (HandlerGroup g : Handlers.GROUPS) {
            g.register(new HandlerGroup.Registry() {
                @Override
                public void on(int id, Handler handler) {
                    handlers.put(id, handler);
                }
            });
        }
    }

    /** Starts on 127.0.0.1:{@code port} (0 = a free port) with a fresh copy of seed.json. */
    public static StubServer start(int port) throws Exception {
        return new StubServer(StubData.load()).listen(port);
    }

    public StubServer listen(int port) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        listener = new ServerSocket(port, 50, lo);
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/upload", this::upload);
        http.createContext("/files/", this::download);
        http.start();
        Thread accept = new Thread(this::acceptLoop, "stubserver-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Base address of the HTTP side, ending in '/'; sent to the app as file_server_url. */
    public String getFileServerUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public StubData getData() {
        return data;
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        for (Session s : sessions) {
            s.close();
        }
    }

    /** Sends a packet to every connection the user is logged in on; returns how many got it. */
    public int push(int userId, int id, JSONObject json) {
        int n = 0;
        for (Session s : sessions) {
            if (s.getUserId() == userId && s.send(id, json)) {
                n++;
            }
        }
        return n;
    }

    /** Pushes 99 (kick-out) to the user: kick_type 1 clears the password, 2 deletes the saved login. */
    public int kick(int userId, int kickType, String content) throws Exception {
        return LoginHandlers.kick(this, userId, kickType, content);
    }

    /** Stores a file for the HTTP side and returns its URL. */
    public String putFile(String name, byte[] bytes) {
        String path = "files/" + fileSeq.incrementAndGet() + "/" + Replies.enc(name == null || name.isEmpty() ? "file" : name);
        files.put("/" + path, bytes);
        return getFileServerUrl() + path;
    }

    void dispatch(Session s, int id, String json) {
        Handler h = handlers.get(id);
        if (h == null) {
            System.err.println("stubserver: no handler for request " + id + " " + json);
            return;
        }
        try {
            JSONObject req = new JSONObject(json);
            synchronized (data) {
                h.handle(s, id, req, data);
            }
        } catch (Exception e) {
            System.err.println("stubserver: request " + id + " " + json + " failed: " + e);
            e.printStackTrace();
        }
    }

    void removeSession(Session s) {
        sessions.remove(s);
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Session s = new Session(this, socket);
                sessions.add(s);
                Thread t = new Thread(s, "stubserver-conn-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // listener closed by stop()
            }
        }
    }

    /** POST /upload?name=FILE with the file's bytes as the body; answers the file's URL as text. */
    private void upload(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, "text/plain", new byte[0]);
            return;
        }
        String name = null;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String p : query.split("&")) {
                if (p.startsWith("name=")) {
                    name = Replies.dec(p.substring(5));
                }
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        answer(ex, 200, "text/plain; charset=utf-8", putFile(name, buf.toByteArray()).getBytes("UTF-8"));
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] bytes = files.get(ex.getRequestURI().getRawPath());
        if (bytes == null || !"GET".equals(ex.getRequestMethod())) {
            answer(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath());
        answer(ex, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    private static void answer(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs alone: {@code StubServer [port]}; 0 or none = a free port. Prints the port it took. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getPort());
        System.err.println("stubserver: listening on 127.0.0.1:" + server.getPort()
                + ", files at " + server.getFileServerUrl());
        Thread.currentThread().join();
    }
}
