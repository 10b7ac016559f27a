package example.lockservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the lock service that the widget calls, which can't be had here. On 127.0.0.1,
 * POST /tracker/{id}/toggleLock with "Authorization: Bearer <token>" flips that tracker (each
 * starts unlocked) and answers 200 {"locked": true|false}; a wrong or missing token gets 401, and
 * anything else 404.
 *
 * Started by hand: java -cp target/classes example.lockservice.LockService PORT TOKEN
 */
public class LockService {
    private static final Pattern TOGGLE_LOCK = Pattern.compile("/tracker/(\\d+)/toggleLock");

    public static HttpServer start(int port, String token) throws IOException {
        Set<String> lockedTrackers = new HashSet<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Matcher matcher = TOGGLE_LOCK.matcher(exchange.getRequestURI().getPath());
            int status = 200;
            String body = "";
            if (!"POST".equals(exchange.getRequestMethod()) || !matcher.matches()) {
                status = 404;
            } else if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else {
                synchronized (lockedTrackers) {
                    String trackerId = matcher.group(1);
                    boolean locked = !lockedTrackers.remove(trackerId);
                    if (locked) {
                        lockedTrackers.add(trackerId);
                    }
                    body = "{\"locked\": " + locked + "}";
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Lock service on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
