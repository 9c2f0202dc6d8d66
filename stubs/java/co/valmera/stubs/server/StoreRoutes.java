// Part of the backend stand-in: the video store's routes that plain CRUD can't serve (a course as
// one user sees it, buying it, the students to recommend it to).
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

final class StoreRoutes {
    private final StubServer server;

    private StoreRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        StoreRoutes r = new StoreRoutes(server);
        server.route("GET", "store_courses/([^/]+)/detail", r::courseDetail);
        server.route("POST", "store_courses/([^/]+)/purchase", r::purchaseCourse);
        server.route("GET", "store_courses/([^/]+)/recommend_users", r::recommendUsers);
    }

    static JsonObject user(StubServer.Request req) throws StubServer.ApiError {
        if (req.user == null) {
            throw new StubServer.ApiError(401, "Session expired, please log in again");
        }
        return req.user;
    }

    JsonObject course(String id) throws StubServer.ApiError {
        JsonObject course = server.find("store_courses", id);
        if (course == null) {
            throw new StubServer.ApiError(404, "No such course");
        }
        return course;
    }

    /** The user's purchase of the course, or null. */
    JsonObject purchase(String courseId, String userId) {
        synchronized (server) {
            for (JsonElement e : server.collection("course_purchases")) {
                JsonObject p = e.getAsJsonObject();
                if (courseId.equals(p.get("courseId").getAsString()) && userId.equals(p.get("userId").getAsString())) {
                    return p;
                }
            }
        }
        return null;
    }

    private StubServer.Reply courseDetail(StubServer.Request req, Matcher m) throws StubServer.ApiError {
        String userId = user(req).get("id").getAsString();
        JsonObject detail;
        synchronized (server) {
            detail = course(m.group(1)).deepCopy();
        }
        JsonObject bought = purchase(m.group(1), userId);
        detail.addProperty("isPurchased", bought == null ? 0 : 1);
        if (bought != null) {
            detail.add("receiptDate", bought.get("date"));
            detail.add("receiptUrl", bought.get("receiptUrl"));
        }
        return new StubServer.Reply(200, detail);
    }

    /** A student's paid purchase: the payment must be for the course's payable amount, and only once. */
    private StubServer.Reply purchaseCourse(StubServer.Request req, Matcher m) throws StubServer.ApiError {
        JsonObject user = user(req);
        if (user.get("type").getAsInt() != 2) {
            throw new StubServer.ApiError(403, "Only a student can buy a course");
        }
        JsonObject course = course(m.group(1));
        String paymentId = req.body.has("razorpayId") ? req.body.get("razorpayId").getAsString() : "";
        if (paymentId.isEmpty()) {
            throw new StubServer.ApiError(400, "Payment not completed");
        }
        if (!req.body.has("amount") || req.body.get("amount").getAsLong() != course.get("totalPayableAmount").getAsLong()) {
            throw new StubServer.ApiError(400, "Payment amount does not match the course price");
        }
        String userId = user.get("id").getAsString();
        if (purchase(m.group(1), userId) != null) {
            throw new StubServer.ApiError(409, "Course already purchased");
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", server.nextId());
        p.addProperty("courseId", m.group(1));
        p.addProperty("userId", userId);
        p.addProperty("paymentId", paymentId);
        p.add("amount", req.body.get("amount"));
        p.addProperty("date", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now()));
        p.addProperty("receiptUrl", "http://127.0.0.1/receipts/" + p.get("id").getAsString() + ".pdf");
        synchronized (server) {
            server.collection("course_purchases").add(p);
        }
        return new StubServer.Reply(200, p);
    }

    /**
     * Students to recommend a course to ("store_students"): search by name, filters given as
     * key=[v1,v2] (a student matches when its field is one of them), page and limit.
     */
    private StubServer.Reply recommendUsers(StubServer.Request req, Matcher m) throws StubServer.ApiError {
        if (user(req).get("type").getAsInt() != 1) {
            throw new StubServer.ApiError(403, "Only a tutor can recommend a course");
        }
        course(m.group(1));
        String search = req.query.getOrDefault("search", "").toLowerCase();
        JsonArray matches = new JsonArray();
        synchronized (server) {
            for (JsonElement e : server.collection("store_students")) {
                JsonObject s = e.getAsJsonObject();
                boolean ok = s.get("name").getAsString().toLowerCase().contains(search);
                for (Map.Entry<String, String> q : req.query.entrySet()) {
                    String v = q.getValue();
                    if (v.startsWith("[") && v.endsWith("]")) {
                        List<String> allowed = Arrays.asList(v.substring(1, v.length() - 1).split(","));
                        ok &= s.has(q.getKey()) && allowed.contains(s.get(q.getKey()).getAsString());
                    }
                }
                if (ok) {
                    matches.add(s);
                }
            }
        }
        int limit = Integer.parseInt(req.query.getOrDefault("limit", "20"));
        int page = Integer.parseInt(req.query.getOrDefault("page", "1"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(matches.size(), page * limit); i++) {
            items.add(matches.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", items);
        reply.addProperty("total", matches.size());
        return new StubServer.Reply(200, reply);
    }
}
