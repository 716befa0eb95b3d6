/*
 * Stand-in for the server that locates the central units and relays NFC orders to them; it is
 * not that server. Built on the JDK's own HTTP server:
 *   GET  /api/locate_ethbus?id=ID   the address of central unit ID, an empty body if unknown
 *   POST /api/send?u=USER&i=ID&p=PW takes the order for a known ID and keeps it; 404 if unknown
 * Run: java stubs/CentralServerStub.java PORT ID=ADDRESS [ID=ADDRESS ...]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CentralServerStub {

    /** An order taken by /api/send. */
    public record SentOrder(String user, String id, String password) {
    }

    private final HttpServer server;
    private final List<SentOrder> orders = new CopyOnWriteArrayList<>();

    /** Listens on 127.0.0.1:port (0 takes a free port) for the central units given as id to address. */
    public CentralServerStub(int port, Map<String, String> units) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/locate_ethbus", ex -> {
            String address = units.get(query(ex).get("id"));
            reply(ex, 200, address == null ? "" : address);
        });
        server.createContext("/api/send", ex -> {
            Map<String, String> q = query(ex);
            if (!"POST".equals(ex.getRequestMethod()) || !units.containsKey(q.get("i"))) {
                reply(ex, 404, "");
                return;
            }
            orders.add(new SentOrder(q.get("u"), q.get("i"), q.get("p")));
            reply(ex, 200, "OK");
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The orders taken so far, oldest first. */
    public List<SentOrder> orders() {
        return orders;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        ex.getRequestBody().readAllBytes();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> units = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            units.put(kv[0], kv[1]);
        }
        CentralServerStub stub = new CentralServerStub(Integer.parseInt(args[0]), units);
        System.out.println("Central server stand-in on 127.0.0.1:" + stub.port() + " knowing " + units.keySet());
    }
}
