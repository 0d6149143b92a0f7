/*
 * A stand-in written for this project: the few Google Calendar v3 and Drive v3 REST endpoints the
 * app calls (events list/insert/update/delete and colors of the primary calendar; files search,
 * resumable upload and media download), over an in-memory store. The Google API clients reach it
 * through their root URL, which the app takes from AppConstants.serverUrl.
 */
package localserver;

import com.google.api.client.util.DateTime;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Answers the Google Calendar v3 and Drive v3 calls the app's clients make from in-memory maps
 * under the class lock, with fewer checks and fields than the real services.
 */
public final class GoogleEndpoints {

    private static final Map<String, JsonObject> EVENTS = new LinkedHashMap<>();
    private static final Map<String, JsonObject> FILES = new LinkedHashMap<>();
    private static final Map<String, byte[]> CONTENTS = new HashMap<>();
    private static final Map<String, JsonObject> UPLOADS = new HashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final String EVENTS_PATH = "/calendar/v3/calendars/primary/events";

    public static void register(HttpServer server) {
        server.createContext(EVENTS_PATH, GoogleEndpoints::events);
        server.createContext("/calendar/v3/colors", exchange -> LocalServer.reply(exchange, 200, colors()));
        server.createContext("/drive/v3/files", GoogleEndpoints::files);
        server.createContext("/upload/drive/v3/files", GoogleEndpoints::upload);
    }

    /** The events now in the primary calendar. */
    public static synchronized List<JsonObject> events() {
        return new ArrayList<>(EVENTS.values());
    }

    private static synchronized void events(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring(EVENTS_PATH.length()).replaceFirst("^/", "");
        String method = method(exchange);
        // Unlike the real list call, this one never pages (no nextPageToken), reads only timeMin
        // and timeMax, and always sorts by start whatever else the query asks.
        if (id.isEmpty() && method.equals("GET")) {
            Map<String, String> query = query(exchange);
            long min = query.containsKey("timeMin") ? DateTime.parseRfc3339(query.get("timeMin")).getValue() : Long.MIN_VALUE;
            long max = query.containsKey("timeMax") ? DateTime.parseRfc3339(query.get("timeMax")).getValue() : Long.MAX_VALUE;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject event : EVENTS.values()) {
                if (time(event, "end") > min && time(event, "start") < max) found.add(event);
            }
            found.sort(Comparator.comparingLong(event -> time(event, "start")));
            JsonArray items = new JsonArray();
            found.forEach(items::add);
            JsonObject list = new JsonObject();
            list.addProperty("kind", "calendar#events");
            list.add("items", items);
            LocalServer.reply(exchange, 200, list.toString());
        } else if (id.isEmpty() && method.equals("POST")) {
            // Start and end are not checked here, while the real service answers 400 when they are
            // missing.
            JsonObject event = JsonParser.parseString(text(exchange)).getAsJsonObject();
            id = "event" + IDS.incrementAndGet();
            event.addProperty("id", id);
            event.addProperty("kind", "calendar#event");
            event.addProperty("status", "confirmed");
            event.addProperty("iCalUID", id + "@local");
            event.addProperty("htmlLink", "http://127.0.0.1/event?eid=" + id);
            event.addProperty("created", new DateTime(System.currentTimeMillis()).toStringRfc3339());
            event.addProperty("updated", new DateTime(System.currentTimeMillis()).toStringRfc3339());
            EVENTS.put(id, event);
            LocalServer.reply(exchange, 200, event.toString());
        } else if (!EVENTS.containsKey(id)) {
            LocalServer.reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
        } else if (method.equals("PUT")) {
            JsonObject old = EVENTS.get(id);
            JsonObject event = JsonParser.parseString(text(exchange)).getAsJsonObject();
            // No etag or sequence is kept or checked, unlike the real events resource.
            for (String kept : new String[]{"id", "kind", "status", "iCalUID", "htmlLink", "created"}) {
                event.add(kept, old.get(kept));
            }
            event.addProperty("updated", new DateTime(System.currentTimeMillis()).toStringRfc3339());
            EVENTS.put(id, event);
            LocalServer.reply(exchange, 200, event.toString());
        } else if (method.equals("DELETE")) {
            EVENTS.remove(id);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else {
            LocalServer.reply(exchange, 200, EVENTS.get(id).toString());
        }
    }

    private static long time(JsonObject event, String which) {
        JsonObject time = event.getAsJsonObject(which);
        return DateTime.parseRfc3339(time.has("dateTime") ? time.get("dateTime").getAsString() : time.get("date").getAsString()).getValue();
    }

    /**
     * The real colors resource also holds a calendar palette and an updated time; this one has
     * only the event palette.
     */
    private static String colors() {
        String[] backgrounds = {"#a4bdfc", "#7ae7bf", "#dbadff", "#ff887c", "#fbd75b", "#ffb878",
                "#46d6db", "#e1e1e1", "#5484ed", "#51b749", "#dc2127"};
        JsonObject event = new JsonObject();
        for (int i = 0; i < backgrounds.length; i++) {
            JsonObject color = new JsonObject();
            color.addProperty("background", backgrounds[i]);
            color.addProperty("foreground", "#1d1d1d");
            event.add(String.valueOf(i + 1), color);
        }
        JsonObject colors = new JsonObject();
        colors.addProperty("kind", "calendar#colors");
        colors.add("event", event);
        return colors.toString();
    }

    private static synchronized void files(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/drive/v3/files".length()).replaceFirst("^/", "");
        if (id.isEmpty()) {
            // only the name and mimeType terms of the query the app sends are matched
            String q = query(exchange).getOrDefault("q", "");
            JsonArray found = new JsonArray();
            for (JsonObject file : FILES.values()) {
                if (matches(q, "name", file) && matches(q, "mimeType", file)) found.add(file);
            }
            // The fields parameter and paging are ignored: every match comes back with all stored
            // metadata in one page.
            JsonObject list = new JsonObject();
            list.addProperty("kind", "drive#fileList");
            list.add("files", found);
            LocalServer.reply(exchange, 200, list.toString());
        } else if (!FILES.containsKey(id)) {
            LocalServer.reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + "\"}}");
        } else if ("media".equals(query(exchange).get("alt"))) {
            byte[] bytes = CONTENTS.get(id);
            // Always octet-stream here, where the real download carries the file's own mimeType.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            LocalServer.reply(exchange, 200, FILES.get(id).toString());
        }
    }

    private static boolean matches(String q, String field, JsonObject file) {
        Matcher term = Pattern.compile(field + " = '((?:[^'\\\\]|\\\\.)*)'").matcher(q);
        if (!term.find()) return true;
        String value = term.group(1).replace("\\'", "'").replace("\\\\", "\\");
        return file.has(field) && file.get(field).getAsString().equals(value);
    }

    /** Resumable uploads: the first request names the file, the second one sends its bytes. */
    private static synchronized void upload(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/upload/drive/v3/files".length()).replaceFirst("^/", "");
        Map<String, String> query = query(exchange);
        String session = query.get("upload_id");
        // Any request without upload_id opens a session whatever its uploadType, and the next must
        // carry the whole body; chunked uploads with Content-Range and 308 replies are not
        // handled.
        if (session == null) {
            if (!id.isEmpty() && !FILES.containsKey(id)) {
                LocalServer.reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + "\"}}");
                return;
            }
            String text = text(exchange);
            JsonObject metadata = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            if (!id.isEmpty()) metadata.addProperty("id", id);
            session = String.valueOf(IDS.incrementAndGet());
            UPLOADS.put(session, metadata);
            String host = exchange.getRequestHeaders().getFirst("Host");
            exchange.getResponseHeaders().set("Location", "http://" + host + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + session);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        JsonObject metadata = UPLOADS.remove(session);
        if (metadata == null) {
            LocalServer.reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"No upload session\"}}");
            return;
        }
        id = metadata.has("id") ? metadata.get("id").getAsString() : "file" + IDS.incrementAndGet();
        JsonObject file = FILES.containsKey(id) ? FILES.get(id) : new JsonObject();
        for (String key : metadata.keySet()) file.add(key, metadata.get(key));
        file.addProperty("id", id);
        file.addProperty("kind", "drive#file");
        file.addProperty("modifiedTime", new DateTime(System.currentTimeMillis()).toStringRfc3339());
        FILES.put(id, file);
        CONTENTS.put(id, bytes(exchange));
        LocalServer.reply(exchange, 200, file.toString());
    }

    private static String method(HttpExchange exchange) {
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        return override != null ? override : exchange.getRequestMethod();
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static String text(HttpExchange exchange) throws IOException {
        return new String(bytes(exchange), StandardCharsets.UTF_8);
    }

    /** The request body; the Google clients gzip what they send. */
    private static byte[] bytes(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try (InputStream body = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            body.transferTo(out);
            return out.toByteArray();
        }
    }
}
