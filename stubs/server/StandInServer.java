/*
 * Stand-in for the maker's app server (the one behind the app's api_base_url resource), which cannot
 * be reached. It answers the calls the app makes:
 *   POST /api/activate  activation (ApiClient, AppReporter.activate) -> ResponseBase JSON whose data
 *                       echoes the appId / djId sent and carries the activation time
 *   POST /api/report    ad-event reports (AppReporter)            -> {code:200, data:{count:n}}
 *   GET  /ip            outward-IP lookup (IpLookupCallback)      -> the caller's address, plain text
 *   GET  /ip.jsp?ip=    that address's info (IpRequestCallback)   -> {ip, addr}
 * Every request (method, path, body) is kept in memory and appended to a log file.
 * Run: java stubs/server/StandInServer.java [port, default 8765] [log file]
 * In-process: StandInServer.start(port) ... recorded() ... stop().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    /** One request as it arrived. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final String body;
        public final String remote;

        Recorded(String method, String path, String body, String remote) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.remote = remote;
        }

        @Override
        public String toString() {
            return method + " " + path + " from " + remote + " " + body;
        }
    }

    private final HttpServer http;
    private final Path logFile;
    private final List<Recorded> recorded = new ArrayList<>();
    private final AtomicInteger reports = new AtomicInteger();

    private StandInServer(int port, Path logFile) throws IOException {
        this.logFile = logFile;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), logging to the temp dir's stand-in-server.log. */
    public static StandInServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("java.io.tmpdir"), "stand-in-server.log"));
    }

    public static StandInServer start(int port, Path logFile) throws IOException {
        return new StandInServer(port, logFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** A copy of the requests received so far, oldest first. */
    public List<Recorded> recorded() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String remote = exchange.getRemoteAddress().getAddress().getHostAddress();
        Recorded request = new Recorded(method, path, body, remote);
        synchronized (recorded) {
            recorded.add(request);
        }
        Files.writeString(logFile, System.currentTimeMillis() + " " + request + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);

        int status = 200;
        String type = "application/json";
        String answer;
        if ("POST".equals(method) && "/api/activate".equals(path)) {
            answer = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"appId\":" + quote(field(body, "appId"))
                    + ",\"djId\":" + quote(field(body, "djId"))
                    + ",\"activateTime\":" + System.currentTimeMillis() + "}}";
        } else if ("POST".equals(method) && "/api/report".equals(path)) {
            answer = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"count\":" + reports.incrementAndGet() + "}}";
        } else if ("GET".equals(method) && "/ip".equals(path)) {
            type = "text/plain";
            answer = remote;
        } else if ("GET".equals(method) && "/ip.jsp".equals(path)) {
            String ip = String.valueOf(exchange.getRequestURI().getQuery()).replaceAll(".*\\bip=([^&]*).*", "$1");
            boolean local = ip.startsWith("127.") || ip.equals("::1");
            answer = "{\"ip\":" + quote(ip) + ",\"addr\":\"" + (local ? "本机" : "未知") + "\"}";
        } else {
            status = 404;
            answer = "{\"code\":404,\"msg\":\"unknown path\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The string value of "name" in a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** A JSON string literal of an already-escaped value, or null. */
    private static String quote(String escaped) {
        return escaped == null ? "null" : "\"" + escaped + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StandInServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("stand-in server on 127.0.0.1:" + server.port() + ", log " + server.logFile);
    }
}
