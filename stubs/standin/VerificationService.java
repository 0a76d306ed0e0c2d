/*
 * Stand-in for the GateCheckMC verification service, which no machine here reaches; not part of
 * the plugin. It answers the two checks on 127.0.0.1 from the key and block list it is started
 * with, and prints one line a request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class VerificationService {

    private VerificationService() {}

    /**
     * Usage: VerificationService port key [blocked name or IP ...]
     */
    public static void main(final String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], Set.copyOf(Arrays.asList(args).subList(2, args.length)));
        System.out.println("Stand-in verification service on 127.0.0.1:" + args[0]);
    }

    /**
     * Starts the service on 127.0.0.1; port 0 takes any free one, which the returned server tells
     */
    public static HttpServer start(final int port, final String key, final Set<String> blocked) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/checkplayer", exchange -> answer(exchange, "username", key, blocked));
        server.createContext("/api/v1/checkipv4", exchange -> answer(exchange, "ip", key, blocked));
        server.start();
        return server;
    }

    private static void answer(final HttpExchange exchange, final String field, final String key,
                               final Set<String> blocked) throws IOException {
        final Map<String, String> form = new HashMap<>();
        for (final String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            final String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        final String value = form.get(field);
        final int status;
        final String body;
        if (!key.equals(form.get("server"))) {
            status = 401;
            body = "Unauthorized";
        } else {
            status = 200;
            body = String.valueOf(blocked.contains(value));
        }
        System.out.println("[service] " + exchange.getRequestURI().getPath() + " " + field + "=" + value + " -> " + status + " " + body);
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
