// Stand-in for the app's backend (not part of this repository): a small HTTP server on 127.0.0.1
// with an in-memory store seeded from stubs/server/seed.json. It does the work from the requests:
// generic create, list (filter, search, page), read, update and delete on /{collection}[/{id}],
// plus the routes that need more (OTP login). The OTP goes to its log instead of an SMS gateway.
package co.valmera.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** A route beyond plain CRUD: gets the request and the path's groups, returns the reply. */
    public interface Handler {
        Reply handle(Request request, Matcher path) throws ApiError;
    }

    public static class Request {
        public final String method;
        public final Map<String, String> query;
        public final JsonObject body;
        public final JsonObject user;

        Request(String method, Map<String, String> query, JsonObject body, JsonObject user) {
            this.method = method;
            this.query = query;
            this.body = body;
            this.user = user;
        }

        /** The signed-in caller; none is refused (401). */
        public JsonObject signedIn() throws ApiError {
            if (user == null) {
                throw new ApiError(401, "Please log in");
            }
            return user;
        }
    }

    public static class Reply {
        final int status;
        final JsonElement body;
        final byte[] raw;
        final String contentType;

        public Reply(int status, JsonElement body) {
            this(status, body, null, null);
        }

        /** A reply of raw bytes (a media file) instead of JSON. */
        public Reply(int status, byte[] raw, String contentType) {
            this(status, null, raw, contentType);
        }

        private Reply(int status, JsonElement body, byte[] raw, String contentType) {
            this.status = status;
            this.body = body;
            this.raw = raw;
            this.contentType = contentType;
        }
    }

    public static class ApiError extends Exception {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final Map<String, JsonArray> store = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<Long, String[]> otps = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private HttpServer server;
    private String baseUrl;

    public StubServer(Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                store.put(e.getKey(), e.getValue().getAsJsonArray());
            }
        }
        route("POST", "otp/generate", this::generateOtp);
        route("POST", "otp/verify", this::verifyOtp);

        // Homes and drawer
        new HomesRoutes(this);

        // Batch details
        BatchRoutes.register(this);
        HomeworkRoutes.register(this);

        // Coupons
        CouponRoutes.register(this);

        // Video store
        StoreRoutes.register(this);

        // Players and downloads
        new PlayerRoutes(this, seed.resolveSibling("media")).register();

        // Live class
        LiveRoutes.register(this);

        // Tests, classes, batches, fees, SMS, credits
        TestsFeesRoutes.register(this);

        // Notifications and chat
        ChatRoutes.register(this);

    }

    /** Starts on 127.0.0.1 at the given port (0: any free one); returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    /** The base URL it serves at, once started (the media links it hands out start with it). */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    public synchronized JsonArray collection(String name) {
        return store.computeIfAbsent(name, k -> new JsonArray());
    }

    public synchronized JsonObject find(String collection, String id) {
        for (JsonElement e : collection(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /**
     * The ids of a batch's students or faculties ("students" / "faculties"): its {id, name} objects
     * under that name and its ids in "studentIds" / "facultyIds", either or both; none where neither is.
     */
    public static java.util.Set<String> memberIds(JsonObject batch, String people) {
        java.util.Set<String> ids = new java.util.LinkedHashSet<>();
        String idList = "faculties".equals(people) ? "facultyIds" : "studentIds";
        if (batch != null && batch.has(idList)) {
            batch.getAsJsonArray(idList).forEach(id -> ids.add(id.getAsString()));
        }
        if (batch != null && batch.has(people)) {
            batch.getAsJsonArray(people).forEach(p -> ids.add(p.getAsJsonObject().get("id").getAsString()));
        }
        return ids;
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The last OTP sent to a number or an email address, as the log shows it. */
    public synchronized String lastOtp(String numberOrEmail) {
        String otp = null;
        for (String[] sent : otps.values()) {
            if (sent[0].equals(numberOrEmail)) {
                otp = sent[1];
            }
        }
        return otp;
    }

    private Reply generateOtp(Request request, Matcher path) throws ApiError {
        String target = request.body.get("numberOrEmail").getAsString();
        if (findUser(target) == null) {
            throw new ApiError(404, "No account for " + target);
        }
        String otp = String.format("%04d", random.nextInt(10000));
        long sessionId = ids.incrementAndGet();
        synchronized (this) {
            otps.put(sessionId, new String[]{target, otp});
        }
        System.out.println("[stub-server] OTP for " + target + ": " + otp);
        JsonObject reply = new JsonObject();
        reply.addProperty("sessionId", sessionId);
        return new Reply(200, reply);
    }

    private Reply verifyOtp(Request request, Matcher path) throws ApiError {
        String target = request.body.get("numberOrEmail").getAsString();
        long sessionId = request.body.get("sessionId").getAsLong();
        String[] sent;
        synchronized (this) {
            sent = otps.get(sessionId);
        }
        if (sent == null || !sent[0].equals(target) || !sent[1].equals(request.body.get("otp").getAsString())) {
            throw new ApiError(401, "Wrong OTP");
        }
        JsonObject user = findUser(target);
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            otps.remove(sessionId);
            tokens.put(token, user.get("id").getAsString());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("accessToken", token);
        reply.add("user", user);
        return new Reply(200, reply);
    }

    private synchronized JsonObject findUser(String numberOrEmail) {
        for (JsonElement e : collection("users")) {
            JsonObject u = e.getAsJsonObject();
            if (numberOrEmail.equals(str(u, "mobile")) || numberOrEmail.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JsonObject body = new JsonObject();
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                }
            } catch (RuntimeException empty) {
                // no body
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            JsonObject user = null;
            if (auth != null && auth.startsWith("Bearer ")) {
                String userId;
                synchronized (this) {
                    userId = tokens.get(auth.substring(7));
                }
                user = userId == null ? null : find("users", userId);
            }
            reply = dispatch(new Request(exchange.getRequestMethod(), query, body, user), path);
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            reply = new Reply(e.status, error);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(e));
            reply = new Reply(400, error);
        }
        byte[] bytes = reply.raw != null ? reply.raw : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.raw != null ? reply.contentType : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(Request request, String path) throws ApiError {
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (route.method.equals(request.method) && m.matches()) {
                return route.handler.handle(request, m);
            }
        }
        String[] parts = path.split("/");
        if (parts.length == 1 && !parts[0].isEmpty()) {
            if ("GET".equals(request.method)) {
                return new Reply(200, list(parts[0], request.query, o -> true));
            }
            if ("POST".equals(request.method)) {
                JsonObject created = request.body.deepCopy();
                created.addProperty("id", nextId());
                if ("batches".equals(parts[0])) {
                    // A new batch gets its number, as the seed's batches have theirs.
                    created.addProperty("batchId", created.get("id").getAsLong());
                }
                if ("notices".equals(parts[0])) {
                    // A notice gets its time (the announcement's date).
                    created.addProperty("createdAt", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
                }
                if (request.user != null && !created.has("createdBy")) {
                    created.addProperty("createdBy", request.user.get("id").getAsString());
                }
                synchronized (this) {
                    collection(parts[0]).add(created);
                }
                return new Reply(201, created);
            }
        } else if (parts.length == 2) {
            JsonObject item = find(parts[0], parts[1]);
            if (item == null) {
                throw new ApiError(404, "No " + parts[0] + " " + parts[1]);
            }
            switch (request.method) {
                case "GET":
                    return new Reply(200, item);
                case "PUT":
                case "PATCH":
                    synchronized (this) {
                        for (Map.Entry<String, JsonElement> e : request.body.entrySet()) {
                            if (!"id".equals(e.getKey())) {
                                item.add(e.getKey(), e.getValue());
                            }
                        }
                    }
                    return new Reply(200, item);
                case "DELETE":
                    synchronized (this) {
                        collection(parts[0]).remove(item);
                    }
                    return new Reply(200, item);
                default:
            }
        }
        throw new ApiError(404, "No route for " + request.method + " /" + path);
    }

    /**
     * The items of a collection that keep passes, whose fields equal the query's (other than search,
     * page and limit), whose name or title contains search, one page at a time (page from 1).
     */
    synchronized JsonObject list(String name, Map<String, String> query, java.util.function.Predicate<JsonObject> keep) {
        JsonArray matches = new JsonArray();
        String search = query.getOrDefault("search", "").toLowerCase();
        for (JsonElement e : collection(name)) {
            JsonObject o = e.getAsJsonObject();
            boolean ok = keep.test(o);
            for (Map.Entry<String, String> q : query.entrySet()) {
                String key = q.getKey();
                if (key.equals("search") || key.equals("page") || key.equals("limit")) {
                    continue;
                }
                ok &= q.getValue().equals(str(o, key));
            }
            if (ok && !search.isEmpty()) {
                String text = (String.valueOf(str(o, "name")) + " " + String.valueOf(str(o, "title"))).toLowerCase();
                ok = text.contains(search);
            }
            if (ok) {
                matches.add(o);
            }
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(matches.size(), page * limit); i++) {
            pageItems.add(matches.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", pageItems);
        reply.addProperty("total", matches.size());
        reply.addProperty("page", page);
        return reply;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.put(key, value);
            }
        }
        return query;
    }

    /** Runs the server alone: StubServer [port] (8089 by default, the app's default base URL). */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Paths.get(System.getProperty("valmera.stub.seed", "stubs/server/seed.json")));
        System.out.println("[stub-server] listening at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }
}
