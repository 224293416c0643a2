/*
 * Stand-in for the app's own server, which can't be had: a small JDK HTTP server on 127.0.0.1 at the
 * port of the app's `ip` string resource. Its state is seeded from seed.json (whose addresses, such as
 * "/files/x.png", are relative to `ip`) and changed by the requests; every reply is computed from the
 * request and that state. Tests start it in their JVM; it also runs alone (main).
 */
package com.renrorio.tqw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** One request: its path, its query and form parameters, its body and headers. */
    public static class Request {
        public String path;
        public String contentType;
        public byte[] body;
        public final Map<String, String> params = new HashMap<String, String>();
        /** Extra response headers a route may set. */
        public final Map<String, String> replyHeaders = new HashMap<String, String>();
        public int status = 200;
        public String rangeHeader;

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** A route's answer: text (JSON) or raw bytes. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    private static StubServer instance;

    /** The state, seeded from seed.json; routes read and change it. */
    public JsonObject state;
    /** Every string resource of the app (name to value), so routes are registered by url_* name. */
    public final Map<String, String> strings = new HashMap<String, String>();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    /** Paths whose requests fail (status 500, no body) until the next reset: a test's network error. */
    private final Set<String> failing = new HashSet<String>();
    private HttpServer http;
    public final int port;

    private StubServer() throws IOException {
        readStrings(new File("src/main/res/values"));
        port = URI.create(strings.get("ip")).getPort();
        reset();
        DownloadRoutes.register(this);
        AccountRoutes.register(this);
        BrowseRoutes.register(this);
        EventRoutes.register(this);
        MallRoutes.register(this);
        WomenDayRoutes.register(this);
        PartnerRoutes.register(this);
        StartRoutes.register(this);
    }

    /** The server of this JVM, started on first use. */
    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
                instance.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** Puts the state back to the seed. */
    public synchronized void reset() {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the classpath");
        }
        failing.clear();
        state = complete(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
    }

    /** The seed with each address relative to the server ("/...") made whole with the `ip` setting. */
    private JsonElement complete(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                field.setValue(complete(field.getValue()));
            }
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                e.getAsJsonArray().set(i, complete(e.getAsJsonArray().get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(URI.create(strings.get("ip")).resolve(e.getAsString()).toString());
        }
        return e;
    }

    /** Registers a route under the path of the url_* string resource with this name. */
    public void route(String urlName, Route route) {
        path(pathOf(urlName), route);
    }

    /** Makes each request to the route of this url_* string fail until the next reset. */
    public synchronized void fail(String urlName) {
        failing.add(pathOf(urlName));
    }

    private String pathOf(String urlName) {
        String url = strings.get(urlName);
        if (url == null) {
            throw new IllegalArgumentException("no string resource " + urlName);
        }
        return url.startsWith("http") ? URI.create(url).getPath() : "/" + url;
    }

    /** Registers a route under a literal path such as "/api/x", or a folder's ("/files/") for each file in it. */
    public void path(String path, Route route) {
        routes.put(path, route);
    }

    private void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.path = exchange.getRequestURI().getPath();
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        request.rangeHeader = exchange.getRequestHeaders().getFirst("Range");
        request.body = readAll(exchange.getRequestBody());
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        Route route = routes.get(request.path);
        if (route == null) {
            route = routes.get(request.path.substring(0, request.path.lastIndexOf('/') + 1));
        }
        byte[] reply;
        boolean failed;
        synchronized (this) {
            failed = failing.contains(request.path);
        }
        if (failed) {
            request.status = 500;
            reply = new byte[0];
        } else if (route == null) {
            request.status = 404;
            reply = ("no route " + request.path).getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                Object out;
                synchronized (this) {
                    out = route.handle(request);
                }
                if (!(out instanceof byte[]) && !request.replyHeaders.containsKey("Content-Type")) {
                    // text says it is UTF-8 (Volley reads a reply without a charset as ISO-8859-1)
                    request.replyHeaders.put("Content-Type", "text/plain; charset=UTF-8");
                }
                reply = out instanceof byte[] ? (byte[]) out : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                request.status = 500;
                reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
        }
        // no kept-alive connections: a client never reuses one the server has timed out
        exchange.getResponseHeaders().set("Connection", "close");
        for (Map.Entry<String, String> h : request.replyHeaders.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(request.status, reply.length == 0 ? -1 : reply.length);
        OutputStream os = exchange.getResponseBody();
        os.write(reply);
        os.close();
    }

    /** The usual reply: {"RESULT":"0"|code,"MSG":msg}. */
    public static JsonObject result(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("RESULT", code);
        o.addProperty("MSG", msg);
        return o;
    }

    /** {"RESULT":"0","MSG":"","DATA":data}. */
    public static JsonObject data(JsonElement data) {
        JsonObject o = result("0", "");
        o.add("DATA", data);
        return o;
    }

    /** The rows of a state table (a JSON array), created empty when missing. */
    public JsonArray table(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** The first row of a table whose field equals the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        // one signed in through QQ or Sina goes by that account's number (LoginActivity keeps it as the id)
        if ("users".equals(table) && "user_id".equals(field) && !value.isEmpty()) {
            return find(table, "third_num", value);
        }
        return null;
    }

    /** Rows page by page: page counts from 1. */
    public static JsonArray page(JsonArray rows, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < rows.size() && i < page * size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void readStrings(File dir) throws IOException {
        Pattern p = Pattern.compile("<string name=\"(\\w+)\"[^>]*>([^<]*)</string>");
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("no " + dir.getAbsolutePath());
        }
        for (File f : files) {
            if (!f.getName().endsWith(".xml")) {
                continue;
            }
            Matcher m = p.matcher(new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                strings.put(m.group(1), m.group(2).trim());
            }
        }
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) {
        StubServer s = get();
        System.out.println("server stand-in on http://127.0.0.1:" + s.port + "/");
    }
}
