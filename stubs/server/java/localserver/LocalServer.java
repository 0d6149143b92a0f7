/*
 * A stand-in written for this project: one small local HTTP server that replaces the app's own
 * servers, which can't be had here. Tests and the start command run it on 127.0.0.1 and point
 * the app at it through the system property "appointmentmanager.server", which
 * AppConstants.serverUrl reads wherever the code builds a server URL. Each area's endpoints live
 * in a class of their own, over its own in-memory store, registered in start().
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class LocalServer {

    private static HttpServer server;

    /** Starts the server once (on a free port) and points the app at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // the reachability check (Utilities.isOnline) asks for the site root; the IP lookup
            // (userinfo/GetUserIP) reads the caller's address from the same page
            server.createContext("/", exchange -> reply(exchange, 200, "<html><body><div id=\"yourip\"><h1>Your IP address: <span>"
                    + exchange.getRemoteAddress().getAddress().getHostAddress() + "</span></h1></div></body></html>"));

            // endpoints of the app server (AppMngr) and the SMS gateway:
            AppMngrEndpoints.register(server);

            // endpoints of the data migration / online calendar / team share API and push sends:
            MigrationEndpoints.register(server);

            // endpoints of Google Calendar and Drive:
            GoogleEndpoints.register(server);

            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("appointmentmanager.server", url);
        return url;
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("{") || text.startsWith("[") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
