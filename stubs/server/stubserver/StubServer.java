// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 (JDK
// com.sun.net.httpserver + fastjson) doing the work of every URL the app calls
// (loginservice, productservice, orderservice, metadataservice, mediaservice, the Qiniu upload
// host at POST /, the files it hands out and the places' public pages at /h5/detail?id=) on data
// held in memory, seeded from the classpath resource /stubserver/data.json. The app's tests and
// its start command run it on a free port.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private interface Handler {
        Object handle(Request request);
    }

    private record Route(String method, String[] path, boolean open, Handler handler) {
    }

    private record Reply(int status, String type, byte[] body, Map<String, String> headers) {
        static Reply json(int status, Object value, Map<String, String> headers) {
            return new Reply(status, "application/json; charset=utf-8", JSON.toJSONString(value).getBytes(UTF_8), headers);
        }
    }

    /** One request as the routes see it. */
    private static final class Request {
        final String method;
        final String path;
        final Headers headers;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final byte[] body;
        final List<String> args = new ArrayList<>();
        String token;
        String vendor;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>())
                            .add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, UTF_8);
            } catch (IllegalArgumentException e) {
                throw Store.bad("bad percent-encoding in the query: " + s);
            }
        }

        JSONObject json() {
            try {
                Object value = JSON.parse(new String(body, UTF_8), Feature.OrderedField);
                if (value instanceof JSONObject) {
                    return (JSONObject) value;
                }
            } catch (RuntimeException e) {
                // falls through to the error below
            }
            throw Store.bad("the body must be a JSON object");
        }

        String param(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        long longParam(String name) {
            try {
                return Long.parseLong(param(name));
            } catch (NumberFormatException e) {
                throw Store.bad(name + " must be epoch milliseconds");
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.store = new Store(base);

        open("POST", "/loginservice/login/smscode", r -> store.sendSmsCode(r.json()));
        open("POST", "/loginservice/loginWithSMSCode", r -> store.login(r.json()));
        open("POST", "/loginservice/userRequest", r -> store.apply(r.json()));
        open("GET", "/loginservice/version", r -> store.version());
        open("POST", "/", this::qiniuUpload);
        open("GET", "/media/*", r -> bytes(null, store.media(r.args.get(0))));
        open("GET", "/files/*", r -> bytes(r.args.get(0).endsWith(".zip") ? "application/zip"
                : "application/vnd.android.package-archive", store.file(r.args.get(0))));
        open("GET", "/h5/detail", r -> bytes("text/html; charset=utf-8", store.sitePage(r.param("id")).getBytes(UTF_8)));

        vendor("POST", "/loginservice/logout", r -> store.logout(r.token));
        vendor("GET", "/loginservice/user", r -> store.user(r.vendor));
        vendor("POST", "/loginservice/user", r -> store.updateUser(r.vendor, r.json()));
        vendor("GET", "/loginservice/imUsers", r -> store.imUsers(r.param("imIds")));
        vendor("GET", "/productservice/vendor/places", r -> store.places(r.vendor));
        vendor("GET", "/productservice/vendor/places/*", r -> store.place(r.vendor, r.args.get(0)));
        vendor("POST", "/productservice/vendor/places", r -> store.updatePlace(r.vendor, r.json()));
        vendor("GET", "/metadataservice/metadata/biz/*", r -> store.metadata(r.args.get(0)));
        vendor("POST", "/mediaservice/upload", r -> store.mintUploadTokens(r.vendor, r.json()));
        vendor("GET", "/orderservice/orders", r -> store.orders(r.vendor, r.query));
        vendor("GET", "/orderservice/orders/*", r -> store.order(r.vendor, r.args.get(0)));
        vendor("POST", "/orderservice/orders/*", r -> store.updateOrder(r.vendor, r.args.get(0), r.json()));
        vendor("PUT", "/orderservice/orders", r -> store.createOrder(r.vendor, r.json()));
        vendor("GET", "/orderservice/schedules",
                r -> store.schedules(r.vendor, r.longParam("startDate"), r.longParam("endDate")));
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "stub-backend");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        StubServer server = new StubServer(http, pool);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub backend listening on " + server.baseUrl());
    }

    // ---- for tests: what a user would read in the SMS, and the live data (as copies) ----

    /** The last SMS code sent to this mobile, or null. */
    public String smsCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    public JSONObject order(String id) {
        synchronized (store) {
            return copyOrNull(store.orders.get(id));
        }
    }

    public JSONObject place(String id) {
        synchronized (store) {
            return copyOrNull(store.places.get(id));
        }
    }

    /** The vendor record (mobile, nickName, userName, userType, avatarUrl, biography, createDate, imId, imPassword). */
    public JSONObject vendorByMobile(String mobile) {
        synchronized (store) {
            return copyOrNull(store.vendors.get(mobile));
        }
    }

    /** The membership applications sent to loginservice/userRequest, oldest first. */
    public List<JSONObject> applications() {
        synchronized (store) {
            List<JSONObject> list = new ArrayList<>();
            store.applications.forEach(a -> list.add(Store.copy(a)));
            return list;
        }
    }

    public boolean hasSession(String token) {
        synchronized (store) {
            return store.sessions.containsKey(token);
        }
    }

    /** The bytes stored under a media key (uploaded through POST /), or null. */
    public byte[] media(String key) {
        synchronized (store) {
            byte[] bytes = store.media.get(key);
            return bytes == null ? null : bytes.clone();
        }
    }

    /** Publishes a new release, as the version check will answer it. */
    public void release(String appVersion, String h5Version, boolean forced) {
        synchronized (store) {
            store.version().put("appVersion", appVersion);
            store.version().put("h5Version", h5Version);
            store.version().put("forced", forced);
        }
    }

    // ---- plumbing ----

    private void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path.split("/"), true, handler));
    }

    private void vendor(String method, String path, Handler handler) {
        routes.add(new Route(method, path.split("/"), false, handler));
    }

    private void handle(HttpExchange exchange) {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (store) {
                reply = dispatch(request);
            }
        } catch (Store.ApiError e) {
            reply = Reply.json(e.status, Store.object("message", e.getMessage()), Map.of());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Store.object("message", "stub backend failed: " + e), Map.of());
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            reply.headers().forEach(exchange.getResponseHeaders()::set);
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            }
        } catch (IOException e) {
            System.out.println("could not answer: " + e);
        } finally {
            exchange.close();
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + reply.status());
    }

    /** Runs the matching route (404 for none; 401 for a vendor route without a live session). */
    private Reply dispatch(Request request) {
        String[] parts = request.path.split("/");
        for (Route route : routes) {
            if (!route.method().equals(request.method) || route.path().length != parts.length) {
                continue;
            }
            request.args.clear();
            boolean matches = true;
            for (int i = 0; i < parts.length && matches; i++) {
                if (route.path()[i].equals("*")) {
                    request.args.add(parts[i]);
                } else {
                    matches = route.path()[i].equals(parts[i]);
                }
            }
            if (!matches) {
                continue;
            }
            if (!route.open()) {
                request.token = request.headers.getFirst("token");
                request.vendor = request.token == null ? null : store.sessions.get(request.token);
                if (request.vendor == null) {
                    throw new Store.ApiError(401, "登录已失效，请重新登录");
                }
            }
            Object result = route.handler().handle(request);
            return result instanceof Reply ? (Reply) result : Reply.json(200, result, Map.of());
        }
        throw Store.notFound("no such endpoint: " + request.method + " " + request.path);
    }

    /**
     * The Qiniu upload host: multipart key, token, file. Its answers carry the header X-Reqid,
     * spelt exactly so (see Qiniu.keepCase), which the SDK needs to take them as Qiniu's.
     */
    private Reply qiniuUpload(Request request) {
        Map<String, String> headers = Map.of(Qiniu.keepCase("X-Reqid"), Qiniu.reqId());
        try {
            Map<String, byte[]> form = Qiniu.parseForm(request.headers.getFirst("Content-Type"), request.body);
            if (form == null) {
                throw Store.bad("expected a multipart/form-data body");
            }
            // The stub answers an error when the key field is absent, unlike Qiniu's form upload,
            // where key is optional and a missing one falls back to the upload policy's saveKey or
            // else the file's hash.
            for (String field : List.of("key", "token", "file")) {
                if (!form.containsKey(field)) {
                    throw Store.bad("missing form field: " + field);
                }
            }
            return Reply.json(200, store.acceptUpload(new String(form.get("key"), UTF_8),
                    new String(form.get("token"), UTF_8), form.get("file")), headers);
        } catch (Store.ApiError e) {
            // The SDK reads "error"; the backend's other errors carry "message".
            return Reply.json(e.status, Store.object("error", e.getMessage(), "message", e.getMessage()), headers);
        }
    }

    /** A 200 with these bytes; a null type is sniffed from them. */
    private static Reply bytes(String type, byte[] body) {
        return new Reply(200, type != null ? type : sniff(body), body, Map.of());
    }

    private static String sniff(byte[] b) {
        if (b.length > 1 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            return "image/jpeg";
        }
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        return "application/octet-stream";
    }

    private static JSONObject copyOrNull(JSONObject o) {
        return o == null ? null : Store.copy(o);
    }
}
