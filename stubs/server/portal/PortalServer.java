// Stand-in for the portal and face services (servers that can't be had here): answers the app's
// requests on 127.0.0.1, computing each reply from data.json beside this file and from the request.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class PortalServer {

    /** One endpoint: answers an exchange whose method and path it matched. */
    public interface Route {
        void handle(HttpExchange exchange, String body) throws Exception;
    }

    private static class Entry {
        final String method;
        final String pathPrefix;
        final Route route;

        Entry(String method, String pathPrefix, Route route) {
            this.method = method;
            this.pathPrefix = pathPrefix;
            this.route = route;
        }
    }

    private final List<Entry> routes = new ArrayList<>();
    private final HttpServer server;
    /** The data the replies are computed from (data.json); routes may change it while running. */
    public final JSONObject data;

    public PortalServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/portal/data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        // the endpoints, one class per service area (each has a static register(PortalServer))
        PortalRoutes.register(this);
        FaceRoutes.register(this);
        UpdateRoutes.register(this);
        FileRoutes.register(this);
    }

    /** Adds an endpoint; the longest matching path prefix wins. */
    public void route(String method, String pathPrefix, Route route) {
        routes.add(new Entry(method, pathPrefix, route));
    }

    /** Starts the server and points the app at it (the setting "portal.server"). */
    public String start() {
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("portal.server", base);
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Entry best = null;
        for (Entry e : routes) {
            if (e.method.equals(exchange.getRequestMethod()) && path.startsWith(e.pathPrefix)
                    && (best == null || e.pathPrefix.length() > best.pathPrefix.length())) {
                best = e;
            }
        }
        try {
            if (best == null) {
                reply(exchange, 404, "");
            } else {
                best.route.handle(exchange, read(exchange.getRequestBody()));
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A business error as the app reads it: 400 with {code, msg}. */
    public static void error(HttpExchange exchange, String code, String msg) throws Exception {
        reply(exchange, 400, new JSONObject().put("code", code).put("msg", msg).toString());
    }
}
