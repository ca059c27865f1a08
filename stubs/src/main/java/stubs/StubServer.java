package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers that the programs name by host (stubs/hosts maps each to this machine):
 * one HTTP server on port 80 for the whole JVM, handing each request to the handler of its Host.
 * Robolectric loads this class once per sandbox, so the routes live in the system properties and
 * a later sandbox's handlers replace the earlier ones instead of binding a second time.
 */
public final class StubServer {

    private static final String ROUTES = "stubs.routes";

    private StubServer() {
    }

    /** From now on, requests for host go to handler; the first call starts the server. */
    @SuppressWarnings("unchecked")
    public static void serve(String host, HttpHandler handler) throws IOException {
        Map<String, HttpHandler> routes;
        synchronized (System.getProperties()) {
            routes = (Map<String, HttpHandler>) System.getProperties().get(ROUTES);
            if (routes == null) {
                routes = new ConcurrentHashMap<>();
                start(routes, InetAddress.getByName(host));
                System.getProperties().put(ROUTES, routes);
            }
        }
        routes.put(host, handler);
    }

    private static void start(Map<String, HttpHandler> routes, InetAddress address) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 50);
        server.createContext("/", exchange -> {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            HttpHandler handler = routes.get(host);
            try {
                if (handler == null) {
                    send(exchange, 404, "text/plain", ("no server for " + host).getBytes(StandardCharsets.UTF_8));
                } else {
                    handler.handle(exchange);
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** The request's body. */
    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Answers with status, content type and body. */
    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
