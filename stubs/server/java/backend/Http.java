// Backend stand-in (a small replacement for the app's real server, which can't be had here): the HTTP listener.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The JDK's HttpServer on 127.0.0.1, handing each request to the Backend as an Exchange. */
final class Http {
    /** One request and its reply. */
    static final class Exchange {
        String method;
        String target;                                   // raw path and query
        final Map<String, String> headers = new HashMap<>(); // lower-case names
        byte[] body = new byte[0];
        int status = 200;
        final List<String> replyHeaders = new ArrayList<>(); // "Name: value"
        String type = "application/json;charset=UTF-8";   // the reply's Content-Type
        byte[] reply = new byte[0];
    }

    interface Handler {
        void handle(Exchange ex) throws Exception;
    }

    /** Requests being served, and requests answered, for a host that waits for the replies. */
    static final AtomicInteger busy = new AtomicInteger(), handled = new AtomicInteger();

    private final HttpServer server;

    private Http(HttpServer server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1 on a free port. */
    static Http start(Handler handler) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-conn");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", x -> serve(x, handler));
        s.start();
        return new Http(s);
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private static void serve(HttpExchange x, Handler handler) throws IOException {
        busy.incrementAndGet();
        try {
            Exchange ex = new Exchange();
            ex.method = x.getRequestMethod();
            String query = x.getRequestURI().getRawQuery();
            ex.target = x.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
            x.getRequestHeaders().forEach((k, v) -> ex.headers.put(k.toLowerCase(), v.get(0)));
            ex.body = x.getRequestBody().readAllBytes();
            try {
                handler.handle(ex);
            } catch (Exception e) {
                ex.status = 500;
                ex.reply = "{\"result\":0,\"message\":\"server error\"}".getBytes("UTF-8");
                Backend.log("error: " + e);
            }
            x.getResponseHeaders().set("Content-Type", ex.type);
            for (String h : ex.replyHeaders) {
                int colon = h.indexOf(':');
                x.getResponseHeaders().add(h.substring(0, colon), h.substring(colon + 1).trim());
            }
            x.sendResponseHeaders(ex.status, ex.reply.length == 0 ? -1 : ex.reply.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(ex.reply);
            }
        } finally {
            x.close();
            handled.incrementAndGet();
            busy.decrementAndGet();
        }
    }
}
