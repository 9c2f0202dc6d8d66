// Part of the backend stand-in: the coupon routes. Coupons live in the "coupons" collection as
// they are created (CouponCreateModel's fields, plus id, createdBy, courseIds and studentIds);
// their status, counts and labels are worked out here from the dates, limits and redemptions.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class CouponRoutes {
    private final StubServer server;

    private CouponRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        CouponRoutes r = new CouponRoutes(server);
        server.route("GET", "coupons/listing", (q, m) -> r.listing(q));
        server.route("GET", "coupons/courses", (q, m) -> r.courses(q));
        server.route("GET", "coupons/students", (q, m) -> r.eligibleStudents(q));
        server.route("GET", "coupons/([^/]+)/coupon", (q, m) -> ok(wrapCoupon(r.listModel(r.coupon(m.group(1))))));
        server.route("GET", "coupons/([^/]+)/availability", (q, m) -> ok(wrapCoupon(r.listModel(r.findCoupon(m.group(1))))));
        server.route("GET", "coupons/([^/]+)/details", (q, m) -> r.details(q, r.coupon(m.group(1))));
        server.route("GET", "coupons/([^/]+)/students", (q, m) -> r.couponStudents(q, r.coupon(m.group(1))));
        server.route("GET", "coupons/([^/]+)/redemptions", (q, m) -> r.redemptions(q, m.group(1)));
        server.route("POST", "coupons", (q, m) -> r.save(q, null));
        server.route("PUT", "coupons/([^/]+)", (q, m) -> r.save(q, r.own(q, m.group(1))));
        server.route("PATCH", "coupons/([^/]+)/assignees", (q, m) -> r.assignees(q, r.own(q, m.group(1))));
        server.route("PATCH", "coupons/([^/]+)", (q, m) -> r.update(q, r.own(q, m.group(1))));
        server.route("DELETE", "coupons/([^/]+)", (q, m) -> r.delete(q, r.own(q, m.group(1))));
    }

    // ---- reading

    private StubServer.Reply listing(StubServer.Request q) {
        String search = q.query.getOrDefault("search", "").trim().toLowerCase();
        List<JsonObject> all = new ArrayList<>();
        JsonArray coupons = server.collection("coupons");
        for (int i = coupons.size() - 1; i >= 0; i--) {
            JsonObject c = coupons.get(i).getAsJsonObject();
            if ((str(c, "code") + " " + str(c, "name")).toLowerCase().contains(search)) {
                all.add(card(q, c));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", all.size());
        data.add("coupons", page(all, q.query));
        return ok(data);
    }

    private JsonObject card(StubServer.Request q, JsonObject c) {
        JsonObject card = new JsonObject();
        card.add("code", label("Coupon Code", str(c, "code"), null));
        String status = status(c);
        card.add("status", label("Status", status, statusColor(status)));
        card.add("type", label("Type", "PRIVATE".equals(str(c, "couponType")) ? "Private" : "Public", null));
        card.add("amount", label("Discount", amountText(c), null));
        card.addProperty("name", str(c, "name"));
        card.addProperty("image", "");
        card.addProperty("isEditable", own(q, c) ? 1 : 0);
        return card;
    }

    private StubServer.Reply details(StubServer.Request q, JsonObject c) {
        String status = status(c);
        JsonObject d = new JsonObject();
        d.addProperty("amount", amountText(c));
        if ("EXHAUSTED".equals(status)) {
            d.add("usageExhausted", text("Usage limit of this coupon code is exhausted", "#D32F2F"));
        }
        d.addProperty("minimumCartValue", num(c, "minimumCartValueAllowed"));
        d.addProperty("couponUrl", "http://store.example/app/store?coupon=" + str(c, "code"));
        JsonObject creator = server.find("users", str(c, "createdBy"));
        d.addProperty("createdBy", "Created by " + (creator == null ? "another tutor" : str(creator, "name")));
        d.addProperty("name", str(c, "name"));
        boolean isPrivate = "PRIVATE".equals(str(c, "couponType"));
        d.add("couponType", text(isPrivate ? "Private" : "Public", isPrivate ? "#7B1FA2" : "#1976D2"));
        d.add("status", text(status, statusColor(status)));
        JsonObject code = new JsonObject();
        code.addProperty("label", "Coupon Code");
        code.addProperty("code", str(c, "code"));
        d.add("couponCode", code);
        JsonArray counts = new JsonArray();
        counts.add(label("Usage till date", String.valueOf(redemptionsOf(str(c, "code")).size()), null));
        counts.add(label("Total students", isPrivate ? String.valueOf(c.getAsJsonArray("studentIds").size()) : "All", null));
        counts.add(label("Assigned courses", bool(c, "isApplicableToAllCourses") ? "All" : String.valueOf(c.getAsJsonArray("courseIds").size()), null));
        counts.add(label("Minimum order value", String.valueOf(Math.round(num(c, "minimumCartValueAllowed"))), null));
        counts.add(label("Coupon usage limit", limitText(c, "totalLimit"), null));
        counts.add(label("Usage per student", limitText(c, "userLimit"), null));
        d.add("counts", counts);
        d.addProperty("startDate", str(c, "startDateTime"));
        d.addProperty("endDate", str(c, "endDateTime"));
        return ok(d);
    }

    private StubServer.Reply couponStudents(StubServer.Request q, JsonObject c) {
        List<JsonObject> students = new ArrayList<>();
        for (JsonElement id : c.getAsJsonArray("studentIds")) {
            JsonObject s = server.find("students", id.getAsString());
            if (s != null) {
                students.add(s);
            }
        }
        JsonObject code = new JsonObject();
        code.addProperty("studentCount", students.size());
        code.add("students", page(students, q.query));
        JsonObject data = new JsonObject();
        data.add("code", code);
        return ok(data);
    }

    private StubServer.Reply redemptions(StubServer.Request q, String code) {
        List<JsonObject> all = redemptionsOf(code);
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", all.size());
        data.add("redemptions", page(all, q.query));
        return ok(data);
    }

    /** Courses for a coupon: by price range "[min,max]" (the lowest and highest of the numbers), search; or a coupon's own (couponCode). */
    private StubServer.Reply courses(StubServer.Request q) throws StubServer.ApiError {
        Predicate<JsonObject> filter = courseFilter(q.query.get("priceRange"), q.query.get("search"));
        if (q.query.containsKey("couponCode")) {
            Set<String> ids = ids(coupon(q.query.get("couponCode")).getAsJsonArray("courseIds"));
            filter = filter.and(c -> ids.contains(str(c, "id")));
        }
        List<JsonObject> all = select("courses", filter);
        JsonObject list = new JsonObject();
        list.addProperty("totalCount", all.size());
        list.add("courses", page(all, q.query));
        JsonObject reply = new JsonObject();
        reply.add("courseList", list);
        return new StubServer.Reply(200, reply);
    }

    private StubServer.Reply eligibleStudents(StubServer.Request q) {
        List<JsonObject> all = select("students", studentFilter(list(q.query.get("courseId")), list(q.query.get("batchId")),
                list(q.query.get("appDownloadId")).contains("2"), q.query.get("search")));
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", all.size());
        data.add("students", page(all, q.query));
        return ok(data);
    }

    // ---- changing

    /** Creates a coupon (existing null) or replaces an existing one's terms; works out its courses and students. */
    private StubServer.Reply save(StubServer.Request q, JsonObject existing) throws StubServer.ApiError {
        JsonObject body = q.body;
        String code = str(body, "code") == null ? "" : str(body, "code").trim().toUpperCase();
        if (code.length() < 5) {
            throw new StubServer.ApiError(400, "Coupon code should have at least 5 characters");
        }
        if (str(body, "name") == null || str(body, "name").trim().length() < 3) {
            throw new StubServer.ApiError(400, "Offer name should have at least 3 characters");
        }
        if (num(body, "amount") <= 0 || ("PERCENTAGE".equals(str(body, "discountType")) && num(body, "amount") > 100)) {
            throw new StubServer.ApiError(400, "Invalid discount amount");
        }
        long start = (long) num(body, "startDateTime");
        long end = (long) num(body, "endDateTime");
        if (end != -1 && end <= start) {
            throw new StubServer.ApiError(400, "End time should be after start time");
        }
        JsonObject taken = findCoupon(code);
        if (existing == null && taken != null) {
            throw new StubServer.ApiError(409, "Coupon code not available");
        }
        if (existing != null && !code.equals(str(existing, "code"))) {
            throw new StubServer.ApiError(400, "The coupon code can't be changed");
        }
        q.signedIn();
        synchronized (server) {
            JsonObject coupon = existing == null ? new JsonObject() : existing;
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (!e.getKey().startsWith("appliedFilters")) {
                    coupon.add(e.getKey(), e.getValue());
                }
            }
            coupon.addProperty("code", code);
            if (existing == null) {
                coupon.addProperty("id", server.nextId());
                coupon.addProperty("createdBy", q.user.get("id").getAsString());
                coupon.add("courseIds", new JsonArray());
                coupon.add("studentIds", new JsonArray());
                server.collection("coupons").add(coupon);
            }
            assign(coupon, body.get("appliedFiltersCourses"), body.get("appliedFiltersUsers"), existing == null);
            history(coupon, existing == null ? "Created" : "Edited");
            return ok(wrapCoupon(listModel(coupon)));
        }
    }

    private StubServer.Reply assignees(StubServer.Request q, JsonObject coupon) {
        synchronized (server) {
            assign(coupon, q.body.get("appliedFiltersCourses"), q.body.get("appliedFiltersUsers"), false);
            history(coupon, q.body.has("appliedFiltersCourses") ? "Courses changed" : "Students changed");
            return ok(wrapCoupon(listModel(coupon)));
        }
    }

    /** Status (isActive) or a limit: totalLimit, userLimit (-1: none; per student never above the total), minimumCartValueAllowed. */
    private StubServer.Reply update(StubServer.Request q, JsonObject coupon) throws StubServer.ApiError {
        synchronized (server) {
            int total = q.body.has("totalLimit") ? q.body.get("totalLimit").getAsInt() : (int) num(coupon, "totalLimit");
            int perUser = q.body.has("userLimit") ? q.body.get("userLimit").getAsInt() : (int) num(coupon, "userLimit");
            if (total == 0 || perUser == 0 || (total != -1 && (perUser == -1 || perUser > total))) {
                throw new StubServer.ApiError(400, "Usage per student should not be greater than Coupon usage limit");
            }
            if (q.body.has("minimumCartValueAllowed") && q.body.get("minimumCartValueAllowed").getAsDouble() <= 0) {
                throw new StubServer.ApiError(400, "Minimum order value should not be 0");
            }
            for (String key : new String[]{"isActive", "totalLimit", "userLimit", "minimumCartValueAllowed"}) {
                if (q.body.has(key)) {
                    coupon.add(key, q.body.get(key));
                }
            }
            history(coupon, q.body.has("isActive") ? (bool(coupon, "isActive") ? "Made active" : "Made inactive") : "Limits changed");
            JsonObject data = new JsonObject();
            data.addProperty("statusUpdate", q.body.has("isActive"));
            return new StubServer.Reply(200, action(data, listModel(coupon)));
        }
    }

    private StubServer.Reply delete(StubServer.Request q, JsonObject coupon) throws StubServer.ApiError {
        if ("ACTIVE".equals(status(coupon))) {
            throw new StubServer.ApiError(409, "Make the coupon code inactive before deleting it");
        }
        synchronized (server) {
            server.collection("coupons").remove(coupon);
            history(coupon, "Deleted");
        }
        JsonObject data = new JsonObject();
        data.addProperty("deleted", true);
        return new StubServer.Reply(200, action(data, listModel(coupon)));
    }

    /**
     * Replays the logs of the course and student choices (FILTER, SEARCH, CHECK, UNCHECK,
     * SELECT_ALL, DESELECT_ALL, up to SUBMIT). No course log: all courses from the minimum order
     * value (when creating, or when all courses apply). No student log: all students for a public
     * coupon, none for a private one when creating. When editing, a log that chooses nothing
     * (no CHECK, UNCHECK, SELECT_ALL or DESELECT_ALL) keeps the choice as it was.
     */
    private void assign(JsonObject coupon, JsonElement courseLog, JsonElement studentLog, boolean creating) {
        double minimum = num(coupon, "minimumCartValueAllowed");
        if (bool(coupon, "isApplicableToAllCourses") || ((courseLog == null || courseLog.isJsonNull()) && creating)) {
            coupon.add("courseIds", idArray(select("courses", courseFilter("[" + minimum + "]", null))));
        } else if (courseLog != null && !courseLog.isJsonNull() && (creating || chooses(courseLog))) {
            Set<String> chosen = new LinkedHashSet<>();
            String[] state = {null, null};
            replay(courseLog.getAsJsonArray(), chosen, (event, data) -> {
                if (event.equals("FILTER")) {
                    JsonObject f = JsonParser.parseString(data).getAsJsonObject();
                    state[0] = f.has("priceRange") ? f.get("priceRange").getAsString() : null;
                } else {
                    state[1] = data;
                }
            }, () -> idSet(select("courses", courseFilter(state[0], state[1]).and(c -> num(c, "price") >= minimum))));
            coupon.add("courseIds", toArray(chosen));
        }
        if (!"PRIVATE".equals(str(coupon, "couponType"))) {
            coupon.add("studentIds", idArray(select("students", s -> true)));
        } else if (studentLog != null && !studentLog.isJsonNull() && (creating || chooses(studentLog))) {
            Set<String> chosen = new LinkedHashSet<>();
            Object[] state = {new ArrayList<String>(), new ArrayList<String>(), false, null};
            replay(studentLog.getAsJsonArray(), chosen, (event, data) -> {
                if (event.equals("FILTER")) {
                    JsonObject f = JsonParser.parseString(data).getAsJsonObject();
                    state[0] = f.has("courses") ? strings(f.getAsJsonArray("courses")) : new ArrayList<String>();
                    state[1] = f.has("batches") ? strings(f.getAsJsonArray("batches")) : new ArrayList<String>();
                    state[2] = "NEW_APP_DOWNLOADS".equals(str(f, "appDownloads"));
                } else {
                    state[3] = data;
                }
            }, () -> idSet(select("students", studentFilter(cast(state[0]), cast(state[1]), (Boolean) state[2], (String) state[3]))));
            coupon.add("studentIds", toArray(chosen));
        } else if (creating) {
            coupon.add("studentIds", new JsonArray());
        }
    }

    private static boolean chooses(JsonElement log) {
        for (JsonElement e : log.getAsJsonArray()) {
            String event = str(e.getAsJsonObject(), "event");
            if ("CHECK".equals(event) || "UNCHECK".equals(event) || "SELECT_ALL".equals(event) || "DESELECT_ALL".equals(event)) {
                return true;
            }
        }
        return false;
    }

    private interface Setter {
        void set(String event, String data);
    }

    private interface Matching {
        Set<String> ids();
    }

    private static void replay(JsonArray log, Set<String> chosen, Setter filterOrSearch, Matching matching) {
        for (JsonElement e : log) {
            JsonObject entry = e.getAsJsonObject();
            String event = str(entry, "event");
            String data = str(entry, "data");
            switch (event == null ? "" : event) {
                case "FILTER":
                case "SEARCH":
                    filterOrSearch.set(event, data == null ? "" : data);
                    break;
                case "CHECK":
                    chosen.add(data);
                    break;
                case "UNCHECK":
                    chosen.remove(data);
                    break;
                case "SELECT_ALL":
                    chosen.addAll(matching.ids());
                    break;
                case "DESELECT_ALL":
                    chosen.clear();
                    break;
                case "SUBMIT":
                    return;
                default:
            }
        }
    }

    private void history(JsonObject coupon, String what) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", server.nextId());
        entry.addProperty("couponCode", str(coupon, "code"));
        entry.addProperty("action", what);
        entry.addProperty("at", System.currentTimeMillis());
        server.collection("coupon_history").add(entry);
    }

    // ---- rules

    /** EXPIRED after its end, EXHAUSTED at its usage limit, COMING SOON before its start, else INACTIVE or ACTIVE. */
    private String status(JsonObject c) {
        long now = System.currentTimeMillis();
        long end = (long) num(c, "endDateTime");
        int limit = (int) num(c, "totalLimit");
        if (end != -1 && end < now) {
            return "EXPIRED";
        }
        if (limit != -1 && redemptionsOf(str(c, "code")).size() >= limit) {
            return "EXHAUSTED";
        }
        if ((long) num(c, "startDateTime") > now) {
            return "COMING SOON";
        }
        return bool(c, "isActive") ? "ACTIVE" : "INACTIVE";
    }

    private static String statusColor(String status) {
        return "ACTIVE".equals(status) ? "#52B062" : "COMING SOON".equals(status) ? "#F9A825" : "#9E9E9E";
    }

    private static String amountText(JsonObject c) {
        long amount = Math.round(num(c, "amount"));
        if ("PERCENTAGE".equals(str(c, "discountType"))) {
            double cap = num(c, "maxAmount");
            return amount + "% OFF" + (cap > 0 ? " up to ₹ " + Math.round(cap) : "");
        }
        return "₹ " + amount + " OFF";
    }

    private static String limitText(JsonObject c, String key) {
        int limit = (int) num(c, key);
        return limit == -1 ? "No Limit" : String.valueOf(limit);
    }

    private static Predicate<JsonObject> courseFilter(String priceRange, String search) {
        List<String> bounds = list(priceRange);
        double low = bounds.stream().mapToDouble(Double::parseDouble).min().orElse(0);
        double high = bounds.size() < 2 ? Double.MAX_VALUE : bounds.stream().mapToDouble(Double::parseDouble).max().orElse(Double.MAX_VALUE);
        String s = search == null ? "" : search.trim().toLowerCase();
        return c -> num(c, "price") >= low && num(c, "price") <= high && String.valueOf(str(c, "name")).toLowerCase().contains(s);
    }

    private static Predicate<JsonObject> studentFilter(List<String> courses, List<String> batches, boolean newDownloads, String search) {
        String s = search == null ? "" : search.trim().toLowerCase();
        return st -> (courses.isEmpty() || courses.stream().anyMatch(strings(st.getAsJsonArray("courseIds"))::contains))
                && (batches.isEmpty() || batches.stream().anyMatch(strings(st.getAsJsonArray("batchIds"))::contains))
                && (!newDownloads || bool(st, "newAppDownload"))
                && (String.valueOf(str(st, "name")) + " " + str(st, "mobile")).toLowerCase().contains(s);
    }

    // ---- helpers

    private JsonObject findCoupon(String code) {
        synchronized (server) {
            for (JsonElement e : server.collection("coupons")) {
                if (code.equalsIgnoreCase(str(e.getAsJsonObject(), "code"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject coupon(String code) throws StubServer.ApiError {
        JsonObject c = findCoupon(code);
        if (c == null) {
            throw new StubServer.ApiError(404, "No coupon " + code);
        }
        return c;
    }

    /** The coupon, if the user made it; others may only read it. */
    private JsonObject own(StubServer.Request q, String code) throws StubServer.ApiError {
        JsonObject c = coupon(code);
        if (!own(q, c)) {
            throw new StubServer.ApiError(403, "This coupon was created by some other tutor!");
        }
        return c;
    }

    private static boolean own(StubServer.Request q, JsonObject c) {
        return q.user != null && q.user.get("id").getAsString().equals(str(c, "createdBy"));
    }

    private List<JsonObject> redemptionsOf(String code) {
        return select("coupon_redemptions", r -> code.equalsIgnoreCase(str(r, "couponCode")));
    }

    private List<JsonObject> select(String collection, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.collection(collection)) {
                if (filter.test(e.getAsJsonObject())) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    /** The coupon as the edit screens read it back. */
    private JsonObject listModel(JsonObject c) {
        if (c == null) {
            return null;
        }
        JsonObject m = new JsonObject();
        m.addProperty("couponType", str(c, "couponType"));
        m.addProperty("name", str(c, "name"));
        m.addProperty("code", str(c, "code"));
        m.addProperty("applicableToAllCourses", bool(c, "isApplicableToAllCourses"));
        m.addProperty("totalLimit", (int) num(c, "totalLimit"));
        m.addProperty("userLimit", (int) num(c, "userLimit"));
        m.addProperty("isVisible", bool(c, "isVisible"));
        m.addProperty("discountType", str(c, "discountType"));
        m.addProperty("active", bool(c, "isActive"));
        m.addProperty("discountAmount", String.valueOf(num(c, "amount")));
        m.addProperty("startDateTime", str(c, "startDateTime"));
        m.addProperty("endDateTime", str(c, "endDateTime"));
        m.addProperty("minimumOrderValue", num(c, "minimumCartValueAllowed"));
        m.addProperty("maxDiscountUpto", c.has("maxAmount") ? num(c, "maxAmount") : -1);
        m.addProperty("status", status(c));
        return m;
    }

    private static JsonObject wrapCoupon(JsonObject coupon) {
        JsonObject data = new JsonObject();
        data.add("coupon", coupon == null ? JsonNull.INSTANCE : coupon);
        return data;
    }

    private static JsonObject action(JsonObject data, JsonObject coupon) {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.add("data", coupon);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.add("result", result);
        return reply;
    }

    private static StubServer.Reply ok(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new StubServer.Reply(200, reply);
    }

    private static JsonObject label(String label, String value, String color) {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("value", value);
        o.addProperty("color", color);
        return o;
    }

    private static JsonObject text(String text, String color) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("color", color);
        return o;
    }

    private static JsonArray page(List<JsonObject> items, Map<String, String> query) {
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /** "[a,b]" (brackets and quotes optional) as its items. */
    private static List<String> list(String text) {
        List<String> out = new ArrayList<>();
        if (text != null) {
            for (String part : text.replaceAll("[\\[\\]\"]", "").split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                if (!e.getAsString().trim().isEmpty()) {
                    out.add(e.getAsString().trim());
                }
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String> cast(Object list) {
        return (List<String>) list;
    }

    private static Set<String> ids(JsonArray array) {
        return new LinkedHashSet<>(strings(array));
    }

    private static Set<String> idSet(List<JsonObject> items) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonObject o : items) {
            out.add(str(o, "id"));
        }
        return out;
    }

    private static JsonArray idArray(List<JsonObject> items) {
        return toArray(idSet(items));
    }

    private static JsonArray toArray(Set<String> ids) {
        JsonArray out = new JsonArray();
        ids.forEach(out::add);
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static double num(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? Double.parseDouble(o.get(key).getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }
}
