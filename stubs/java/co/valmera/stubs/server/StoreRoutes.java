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
        server.route("GET", "store_courses", r::listing);
        server.route("GET", "store_courses/([^/]+)/detail", r::courseDetail);
        server.route("POST", "store_courses/([^/]+)/purchase", r::purchaseCourse);
        server.route("GET", "store_courses/([^/]+)/recommend_users", r::recommendUsers);
        server.route("GET", "store_courses/([^/]+)/overview", r::overview);
        server.route("GET", "store_courses/([^/]+)/coupons", r::coupons);
        server.route("PATCH", "store_courses/([^/]+)/settings", r::updateCourse);
        server.route("DELETE", "store_courses/([^/]+)", r::removeCourse);
        server.route("GET", "store_content", r::content);
        server.route("POST", "store_orders", r::createOrder);
        server.route("POST", "store_orders/([^/]+)/verify", r::verifyPayment);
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
        String userId = req.signedIn().get("id").getAsString();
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
        JsonObject user = req.signedIn();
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
        p.add("userName", user.get("name"));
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
        if (req.signedIn().get("type").getAsInt() != 1) {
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

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static int flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    boolean owns(JsonObject user, JsonObject course) {
        return user.get("id").getAsString().equals(str(course, "ownerId"));
    }

    /** The course for this user: owners and buyers always see it, others only while it is published. */
    JsonObject visibleCourse(JsonObject user, String id) throws StubServer.ApiError {
        JsonObject course = course(id);
        if (flag(course, "isPublished") != 1 && !owns(user, course) && purchase(id, user.get("id").getAsString()) == null) {
            throw new StubServer.ApiError(404, "This course is not available");
        }
        return course;
    }

    /** The store's courses as the query narrows them: the published ones, and the user's own unpublished too. */
    private StubServer.Reply listing(StubServer.Request req, Matcher m) throws StubServer.ApiError {
        JsonObject user = req.signedIn();
        return new StubServer.Reply(200, server.list("store_courses", req.query, c -> flag(c, "isPublished") == 1 || owns(user, c)));
    }

    /** The price to pay in paise before any coupon. */
    static long basePrice(JsonObject course) {
        return course.has("totalPayableAmount") ? course.get("totalPayableAmount").getAsLong() : Math.round(course.get("price").getAsDouble() * 100);
    }

    /**
     * The best public coupon for the course ("coupons" naming it) that the user can still use, as
     * CouponRoutes' status has it ACTIVE (not EXPIRED, EXHAUSTED, COMING SOON or INACTIVE) and below
     * the user's own usage limit, or null.
     */
    JsonObject bestCoupon(JsonObject course, JsonObject user) {
        long now = System.currentTimeMillis();
        double rupees = basePrice(course) / 100.0;
        JsonObject best = null;
        synchronized (server) {
            for (JsonElement e : server.collection("coupons")) {
                JsonObject c = e.getAsJsonObject();
                long start = Long.parseLong(str(c, "startDateTime")), end = Long.parseLong(str(c, "endDateTime"));
                boolean ok = c.get("isActive").getAsBoolean() && "PUBLIC".equals(str(c, "couponType"))
                        && c.getAsJsonArray("courseIds").contains(new com.google.gson.JsonPrimitive(str(course, "id")))
                        && start <= now && (end == -1 || now < end) && rupees >= c.get("minimumCartValueAllowed").getAsDouble()
                        && belowLimit(c, "totalLimit", null) && belowLimit(c, "userLimit", str(user, "name"));
                if (ok && (best == null || discount(c, course) > discount(best, course))) {
                    best = c;
                }
            }
        }
        return best;
    }

    /** Whether the coupon's redemptions (the student's alone, if named) are fewer than its limit (-1: none). */
    private boolean belowLimit(JsonObject coupon, String limit, String studentName) {
        int used = 0;
        for (JsonElement e : server.collection("coupon_redemptions")) {
            JsonObject r = e.getAsJsonObject();
            if (str(coupon, "code").equalsIgnoreCase(str(r, "couponCode")) && (studentName == null || studentName.equals(str(r, "studentName")))) {
                used++;
            }
        }
        return coupon.get(limit).getAsInt() == -1 || used < coupon.get(limit).getAsInt();
    }

    /** A coupon's discount on the course, in paise: flat, or a percentage up to its cap. */
    static long discount(JsonObject coupon, JsonObject course) {
        long base = basePrice(course);
        double amount = coupon.get("amount").getAsDouble();
        if ("FLAT".equals(str(coupon, "discountType"))) {
            return Math.min(base, Math.round(amount * 100));
        }
        long off = Math.round(base * amount / 100);
        double cap = coupon.get("maxAmount").getAsDouble();
        return cap > 0 ? Math.min(off, Math.round(cap * 100)) : off;
    }

    private StubServer.Reply overview(StubServer.Request req, Matcher m) throws StubServer.ApiError {
        JsonObject user = req.signedIn();
        String userId = user.get("id").getAsString();
        JsonObject course;
        JsonObject reply = new JsonObject();
        synchronized (server) {
            course = visibleCourse(user, m.group(1)).deepCopy();
        }
        boolean own = owns(user, course);
        boolean bought = purchase(m.group(1), userId) != null;
        JsonObject coupon = bought ? null : bestCoupon(course, user);
        JsonObject meta = new JsonObject();
        for (String key : new String[]{"tncUrl", "singlePaymentLink", "isPublished", "isFeatured", "surveyHash", "shareFlag"}) {
            meta.add(key, course.get(key));
        }
        for (String key : new String[]{"canPublishCourse", "canEditCourse", "canDeleteCourse", "canMarkAsFeatured", "canEditPermissions", "isMoreOptionEnabled"}) {
            meta.addProperty(key, own ? 1 : 0);
        }
        JsonObject details = new JsonObject();
        for (String key : new String[]{"name", "thumbnail", "description"}) {
            details.add(key, course.get(key));
        }
        synchronized (server) {
            for (JsonElement e : server.collection("online_batches")) {
                if (m.group(1).equals(str(e.getAsJsonObject(), "courseId"))) {
                    details.add("batchCode", e.getAsJsonObject().get("id"));
                }
            }
        }
        JsonObject owner = server.find("users", str(course, "ownerId"));
        JsonObject createdBy = new JsonObject();
        createdBy.add("name", owner == null ? null : owner.get("name"));
        createdBy.add("sharedPermissions", course.get("sharedPermissions"));
        JsonObject metadata = new JsonObject();
        metadata.add("toShowShareObjects", course.get("toShowShareObjects"));
        metadata.add("price", course.get("price"));
        metadata.addProperty("isOwn", own ? 1 : 0);
        metadata.addProperty("isReselling", 0);
        metadata.addProperty("isPurchased", bought ? 1 : 0);
        metadata.addProperty("hasCoupon", coupon == null ? 0 : 1);
        metadata.addProperty("isRecommendedCourseAvailable", flag(course, "isRecommendedCourseAvailable"));
        JsonObject prices = new JsonObject();
        prices.add("coursePrice", course.get("price"));
        prices.addProperty("isPreview", flag(course, "isPreview"));
        prices.addProperty("totalPayableAmount", basePrice(course) - (coupon == null ? 0 : discount(coupon, course)));
        if (coupon != null) {
            prices.add("couponCode", coupon.get("code"));
            prices.add("redeemId", coupon.get("id"));
        }
        JsonObject model = new JsonObject();
        model.add("details", details);
        model.add("createdBy", createdBy);
        model.add("metadata", metadata);
        model.add("priceDetails", prices);
        model.add("socialLinks", course.get("socialLinks"));
        model.add("faculties", course.get("faculties"));
        synchronized (server) {
            model.add("states", server.collection("store_states").deepCopy());
            JsonObject current = server.find("user_states", userId);
            if (current != null) {
                model.add("currentState", current);
            }
        }
        JsonObject data = new JsonObject();
        data.add("overViewCourseModel", model);
        reply.add("metaData", meta);
        reply.add("data", data);
        return new StubServer.Reply(200, reply);
    }

    private StubServer.Reply coupons(StubServer.Request req, Matcher m) throws StubServer.ApiError {
        JsonObject course = visibleCourse(req.signedIn(), m.group(1));
        JsonObject coupon = bestCoupon(course, req.signedIn());
        JsonObject data = new JsonObject();
        if (coupon != null) {
            JsonObject label = new JsonObject();
            label.addProperty("text", coupon.get("code").getAsString());
            label.add("redeemId", coupon.get("id"));
            data.add("label", label);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new StubServer.Reply(200, reply);
    }

    private JsonObject ownedCourse(StubServer.Request req, String id) throws StubServer.ApiError {
        JsonObject course = course(id);
        if (!owns(req.signedIn(), course)) {
            throw new StubServer.ApiError(403, "Only the course owner can change it");
        }
        return course;
    }

    private StubServer.Reply updateCourse(StubServer.Request req, Matcher m) throws StubServer.ApiError {
        JsonObject course = ownedCourse(req, m.group(1));
        synchronized (server) {
            for (String key : new String[]{"isPublished", "isFeatured", "sharedPermissions", "name", "description"}) {
                if (req.body.has(key)) {
                    course.add(key, req.body.get(key));
                }
            }
        }
        return new StubServer.Reply(200, course);
    }

    private StubServer.Reply removeCourse(StubServer.Request req, Matcher m) throws StubServer.ApiError {
        JsonObject course = ownedCourse(req, m.group(1));
        if (countPurchases(m.group(1)) > 0) {
            throw new StubServer.ApiError(409, "A course that students have bought can't be removed; unpublish it instead");
        }
        synchronized (server) {
            server.collection("store_courses").remove(course);
        }
        return new StubServer.Reply(200, course);
    }

    int countPurchases(String courseId) {
        int n = 0;
        synchronized (server) {
            for (JsonElement e : server.collection("course_purchases")) {
                n += courseId.equals(e.getAsJsonObject().get("courseId").getAsString()) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * One folder of a course's content (-1: the top); items are locked unless free, bought or owned,
     * and a video's link is on this server.
     */
    private StubServer.Reply content(StubServer.Request req, Matcher m) throws StubServer.ApiError {
        JsonObject user = req.signedIn();
        String courseId = req.query.getOrDefault("courseId", "");
        String folderId = req.query.getOrDefault("folderId", "-1");
        JsonObject course = visibleCourse(user, courseId);
        boolean open = owns(user, course) || purchase(courseId, user.get("id").getAsString()) != null;
        JsonArray items = new JsonArray();
        synchronized (server) {
            for (JsonElement e : server.collection("store_content")) {
                JsonObject c = e.getAsJsonObject();
                String parent = c.has("folderId") ? c.get("folderId").getAsString() : "-1";
                if (courseId.equals(str(c, "courseId")) && folderId.equals(parent)) {
                    JsonObject item = c.deepCopy();
                    item.addProperty("isLocked", open || flag(c, "isFree") == 1 || flag(c, "isFolder") == 1 ? 0 : 1);
                    if (c.has("url")) {
                        item.addProperty("url", server.baseUrl() + str(c, "url"));
                    }
                    items.add(item);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", items);
        reply.addProperty("total", items.size());
        return new StubServer.Reply(200, reply);
    }

    /** The amount the course costs with the coupon the order names (if any and still offered). */
    long expectedAmount(JsonObject course, JsonObject body, JsonObject user) {
        JsonObject coupon = bestCoupon(course, user);
        boolean applied = body.has("couponApplied") && body.get("couponApplied").getAsInt() == 1 && coupon != null
                && coupon.get("id").getAsString().equals(str(body, "redemptionId"));
        return basePrice(course) - (applied ? discount(coupon, course) : 0);
    }

    /** An order to pay for a course; its amount must be the course's price (with the coupon applied). */
    private StubServer.Reply createOrder(StubServer.Request req, Matcher m) throws StubServer.ApiError {
        JsonObject user = req.signedIn();
        if (user.get("type").getAsInt() != 2) {
            throw new StubServer.ApiError(403, "Only a student can buy a course");
        }
        String courseId = str(req.body, "courseId");
        JsonObject course = visibleCourse(user, courseId);
        if (purchase(courseId, user.get("id").getAsString()) != null) {
            throw new StubServer.ApiError(409, "Course already purchased");
        }
        long amount = expectedAmount(course, req.body, user);
        if (!req.body.has("amount") || req.body.get("amount").getAsLong() != amount) {
            throw new StubServer.ApiError(400, "The price has changed, please try again");
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", "order_" + server.nextId());
        order.addProperty("courseId", courseId);
        order.addProperty("userId", user.get("id").getAsString());
        order.addProperty("amount", amount);
        order.add("couponCode", req.body.get("couponCode"));
        order.addProperty("status", "created");
        synchronized (server) {
            server.collection("store_orders").add(order);
        }
        JsonObject reply = new JsonObject();
        reply.add("orderId", order.get("id"));
        reply.addProperty("amount", amount);
        return new StubServer.Reply(201, reply);
    }

    /**
     * A paid order: the payment must be for the order's amount; the course is then the student's,
     * with its receipt, and a coupon taken off the price is recorded as redeemed.
     */
    private StubServer.Reply verifyPayment(StubServer.Request req, Matcher m) throws StubServer.ApiError {
        JsonObject user = req.signedIn();
        String userId = user.get("id").getAsString();
        JsonObject order = server.find("store_orders", m.group(1));
        if (order == null || !userId.equals(str(order, "userId"))) {
            throw new StubServer.ApiError(404, "No such order");
        }
        if (!"created".equals(str(order, "status"))) {
            throw new StubServer.ApiError(409, "Order already paid");
        }
        String paymentId = str(req.body, "razorpayId");
        if (paymentId == null || paymentId.isEmpty()) {
            throw new StubServer.ApiError(400, "Payment not completed");
        }
        if (!req.body.has("amount") || req.body.get("amount").getAsLong() != order.get("amount").getAsLong()) {
            throw new StubServer.ApiError(400, "Payment amount does not match the order");
        }
        JsonObject course = course(str(order, "courseId"));
        JsonObject p = new JsonObject();
        synchronized (server) {
            order.addProperty("status", "paid");
            order.addProperty("paymentId", paymentId);
            p.addProperty("id", server.nextId());
            p.add("courseId", order.get("courseId"));
            p.addProperty("userId", userId);
            p.add("userName", user.get("name"));
            p.addProperty("paymentId", paymentId);
            p.add("amount", order.get("amount"));
            p.add("stateKey", req.body.get("stateKey"));
            p.addProperty("date", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now()));
            p.addProperty("receiptUrl", "http://127.0.0.1/receipts/" + p.get("id").getAsString() + ".pdf");
            server.collection("course_purchases").add(p);
            long off = basePrice(course) - order.get("amount").getAsLong();
            if (off > 0) {
                JsonObject r = new JsonObject();
                r.addProperty("id", server.nextId());
                r.add("couponCode", order.get("couponCode"));
                r.add("studentName", user.get("name"));
                r.add("courseName", course.get("name"));
                r.addProperty("coursePrice", basePrice(course) / 100.0);
                r.addProperty("couponDiscount", off / 100.0);
                r.addProperty("amountPaid", order.get("amount").getAsLong() / 100.0);
                r.addProperty("redeemedAt", System.currentTimeMillis());
                server.collection("coupon_redemptions").add(r);
            }
            if (req.body.has("setAsDefault") && req.body.get("setAsDefault").getAsBoolean()) {
                JsonObject state = server.find("user_states", userId);
                if (state == null) {
                    state = new JsonObject();
                    state.addProperty("id", userId);
                    server.collection("user_states").add(state);
                }
                state.add("name", req.body.get("stateName"));
                state.add("key", req.body.get("stateKey"));
            }
        }
        return new StubServer.Reply(200, p);
    }
}
