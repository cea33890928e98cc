// Stands in for the app's servers (the HTTP API at AppConfig.apiBaseUrl and the chat long
// connection at AppConfig.apiHost:apiPort) on 127.0.0.1, for tests and the start. It is plain: each
// path is answered with the JSON file of that path in the data folder (data/game/buttons.json for
// /game/buttons) or an answer a test set, else an empty success; it keeps every request and every
// long-connection packet so a test can read what the app sent.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.utils.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    public static final String HOST = "127.0.0.1";
    /** The envelope BaseNetScene parses, with no data. */
    public static final String EMPTY_SUCCESS = "{\"result\":0,\"returnCode\":0,\"returnMsg\":\"\",\"data\":{}}";
    private static final int HEARTBEAT = 0x6;

    /** One HTTP request the app sent. */
    public static class Request {
        public final String method;
        public final String path;
        /** Header names are case-insensitive keys; the first value of each. */
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        /** Query and form-body params, decoded. */
        public final Map<String, String> params = new TreeMap<>();
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** One long-connection packet: its type field, random field and body (decrypted). */
    public static class Packet {
        public final int type;
        public final int seq;
        public final String body;

        Packet(int type, int seq, String body) {
            this.type = type;
            this.seq = seq;
            this.body = body;
        }

        @Override
        public String toString() {
            return "0x" + Integer.toHexString(type) + " " + body;
        }
    }

    private static class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final File dataDir;
    private final HttpServer http;
    private final ServerSocket tcp;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<Packet> packets = new CopyOnWriteArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        tcp = new ServerSocket(0, 50, InetAddress.getByName(HOST));
    }

    /** Starts both sides on free ports; dataDir (may be null) holds the answers by path. */
    public static StandInServer start(File dataDir) throws IOException {
        StandInServer server = new StandInServer(dataDir);
        server.http.start();
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "StandInServer-tcp");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** The base URL for AppConfig.apiBaseUrl. */
    public String url() {
        return "http://" + HOST + ":" + port();
    }

    public String host() {
        return HOST;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The long connection's port, for AppConfig.apiPort. */
    public int tcpPort() {
        return tcp.getLocalPort();
    }

    /** From now on, answers path with this JSON (status 200). */
    public void answer(String path, String json) {
        answer(path, 200, json);
    }

    /** From now on, answers path with this status and body. */
    public void answer(String path, int status, String body) {
        answers.put(path, new Answer(status, body));
    }

    public List<Request> requests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    public List<Packet> packets() {
        return Collections.unmodifiableList(new ArrayList<>(packets));
    }

    public void stop() {
        http.stop(0);
        try {
            tcp.close();
            for (Socket s : sockets) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        Request request = new Request(exchange.getRequestMethod(), path, body);
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
        }
        decodeParams(exchange.getRequestURI().getRawQuery(), request.params);
        String type = request.headers.get("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            decodeParams(body, request.params);
        }
        requests.add(request);

        Answer answer = answers.get(path);
        if (answer == null) {
            File file = dataDir == null ? null : new File(dataDir, path.replaceFirst("^/", "") + ".json");
            answer = new Answer(200, file != null && file.isFile()
                    ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : EMPTY_SUCCESS);
        }
        byte[] out = answer.body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void decodeParams(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                final Socket socket = tcp.accept();
                sockets.add(socket);
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readPackets(socket);
                    }
                }, "StandInServer-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Frame: five 16-bit fields (the second is the type), a random int, a body length, the body. */
    private void readPackets(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                in.readShort();
                int type = in.readShort();
                in.readShort();
                in.readShort();
                in.readShort();
                int seq = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (type != HEARTBEAT) {
                    body = CryptoUtil.decrypt(body, BaseNetScene.getTeaKey().getBytes());
                }
                packets.add(new Packet(type, seq, new String(body, "UTF-8")));
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }
}
