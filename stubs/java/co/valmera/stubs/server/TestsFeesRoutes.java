// Part of the backend stand-in: the routes of tests, classes, batches, fees, SMS and credits that
// plain CRUD can't serve.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class TestsFeesRoutes {
    private final StubServer server;

    private TestsFeesRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        TestsFeesRoutes r = new TestsFeesRoutes(server);
        server.route("GET", "sms/details", (req, m) -> r.smsDetails(req));
        server.route("GET", "live_stream/details", (req, m) -> r.liveDetails(req));
        server.route("POST", "sms/recharge", (req, m) -> r.rechargeSms(req));
        server.route("POST", "live_stream/recharge", (req, m) -> r.rechargeLive(req));
        server.route("GET", "batches/listing", (req, m) -> r.batchListing(req));
        server.route("GET", "batches/code/([^/]+)", (req, m) -> new StubServer.Reply(200, r.batchByCode(m.group(1))));
        server.route("GET", "batches/code/([^/]+)/faculty", (req, m) -> r.batchFaculty(m.group(1)));
        server.route("POST", "classes", (req, m) -> r.createClass(req));
        server.route("GET", "subjects", (req, m) -> r.subjects(req));
        server.route("POST", "subjects", (req, m) -> r.addSubject(req));
        FeesRoutes.register(server);
        BatchTestRoutes.register(server, r);
    }

    static JsonObject tutor(StubServer.Request req) throws StubServer.ApiError {
        JsonObject user = req.signedIn();
        if (user.get("type").getAsInt() != 1) {
            throw new StubServer.ApiError(403, "Only a tutor may do this");
        }
        return user;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // SMS and live-stream units: one account per tutor in "sms_accounts".

    private JsonObject account(StubServer.Request req) throws StubServer.ApiError {
        String userId = tutor(req).get("id").getAsString();
        synchronized (server) {
            for (JsonElement e : server.collection("sms_accounts")) {
                if (userId.equals(e.getAsJsonObject().get("userId").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new StubServer.ApiError(404, "No SMS account");
    }

    private StubServer.Reply smsDetails(StubServer.Request req) throws StubServer.ApiError {
        JsonObject a = account(req);
        JsonObject data = new JsonObject();
        synchronized (server) {
            for (String key : new String[]{"smsLeft", "minimumSMS", "perSmsCost", "tax", "text"}) {
                data.add(key, a.get(key));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new StubServer.Reply(200, reply);
    }

    private StubServer.Reply liveDetails(StubServer.Request req) throws StubServer.ApiError {
        JsonObject a = account(req);
        JsonObject data = new JsonObject();
        synchronized (server) {
            data.addProperty("durationLeft", a.get("liveHoursLeft").getAsLong() + " hrs");
            data.add("minimumLive", a.get("minimumLive"));
            data.add("negativeCredits", a.get("negativeCredits"));
            data.add("perLiveCost", a.get("perLiveCost"));
            data.add("tax", a.get("liveTax"));
            data.add("text", a.get("liveText"));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new StubServer.Reply(200, reply);
    }

    /** Checks the payment once: a new payment id, at least one unit, and the price of the units. */
    private void checkPayment(StubServer.Request req, long expectedPaise) throws StubServer.ApiError {
        String paymentId = req.body.has("razorpayId") ? req.body.get("razorpayId").getAsString() : "";
        if (paymentId.isEmpty()) {
            throw new StubServer.ApiError(400, "No payment");
        }
        synchronized (server) {
            for (JsonElement e : server.collection("recharges")) {
                if (paymentId.equals(e.getAsJsonObject().get("razorpayId").getAsString())) {
                    throw new StubServer.ApiError(409, "Payment already used");
                }
            }
        }
        long amount = req.body.get("amount").getAsLong();
        if (Math.abs(amount - expectedPaise) > 1) {
            throw new StubServer.ApiError(400, "Amount " + amount + " does not match the price " + expectedPaise);
        }
    }

    private void record(StubServer.Request req, String kind) {
        JsonObject r = req.body.deepCopy();
        r.addProperty("id", server.nextId());
        r.addProperty("kind", kind);
        r.addProperty("userId", req.user.get("id").getAsString());
        synchronized (server) {
            server.collection("recharges").add(r);
        }
    }

    private StubServer.Reply rechargeSms(StubServer.Request req) throws StubServer.ApiError {
        JsonObject a = account(req);
        long units = req.body.get("units").getAsLong();
        if (units < 1) {
            throw new StubServer.ApiError(400, "Select Non-zero value");
        }
        long cost = units * a.get("perSmsCost").getAsLong();
        checkPayment(req, (long) (cost + round2(a.get("tax").getAsDouble() * cost / 100)));
        synchronized (server) {
            a.addProperty("smsLeft", a.get("smsLeft").getAsLong() + units);
        }
        record(req, "sms");
        return smsDetails(req);
    }

    private StubServer.Reply rechargeLive(StubServer.Request req) throws StubServer.ApiError {
        JsonObject a = account(req);
        long units = req.body.get("units").getAsLong();
        long owed = a.get("negativeCredits").getAsLong();
        if (units < owed + a.get("minimumLive").getAsLong()) {
            throw new StubServer.ApiError(400, "Minimum Recharge Should be of " + (owed + a.get("minimumLive").getAsLong()));
        }
        double amount = round2(units * a.get("perLiveCost").getAsDouble());
        checkPayment(req, Math.round((amount + round2(amount * a.get("liveTax").getAsDouble() / 100)) * 100));
        synchronized (server) {
            a.addProperty("liveHoursLeft", a.get("liveHoursLeft").getAsLong() + units - owed);
            a.addProperty("negativeCredits", 0);
        }
        record(req, "live");
        return liveDetails(req);
    }

    // Batches: the tutor's own (ownerId), archived or not.

    JsonObject batchByCode(String code) throws StubServer.ApiError {
        synchronized (server) {
            for (JsonElement e : server.collection("batches")) {
                if (code.equals(e.getAsJsonObject().get("batchCode").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new StubServer.ApiError(404, "No batch " + code);
    }

    /**
     * A tutor's own batches, a student's, or a parent's viewed child's (userId); type 1: archived
     * batches, else the active ones; search in name and code; sortBy batchName or newest first.
     */
    private StubServer.Reply batchListing(StubServer.Request req) throws StubServer.ApiError {
        JsonObject user = req.signedIn();
        boolean tutor = user.get("type").getAsInt() == 1;
        String userId = tutor ? user.get("id").getAsString() : req.query.getOrDefault("userId", user.get("id").getAsString());
        boolean archived = "1".equals(req.query.get("type"));
        String search = req.query.getOrDefault("search", "").toLowerCase();
        java.util.List<JsonObject> matches = new java.util.ArrayList<>();
        int archivedCount = 0;
        int activeCount = 0;
        synchronized (server) {
            for (JsonElement e : server.collection("batches")) {
                JsonObject b = e.getAsJsonObject();
                if (tutor ? !userId.equals(b.get("ownerId").getAsString()) : !StubServer.memberIds(b, "students").contains(userId)) {
                    continue;
                }
                boolean isArchived = b.has("isArchive") && b.get("isArchive").getAsInt() == 1;
                if (isArchived) {
                    archivedCount++;
                } else {
                    activeCount++;
                }
                String text = (b.get("name").getAsString() + " " + b.get("batchCode").getAsString()).toLowerCase();
                if (isArchived == archived && text.contains(search)) {
                    matches.add(b);
                }
            }
        }
        if ("batchName".equals(req.query.get("sortBy"))) {
            matches.sort(java.util.Comparator.comparing(b -> b.get("name").getAsString().toLowerCase()));
        } else {
            matches.sort(java.util.Comparator.comparing((JsonObject b) -> b.has("createdAt") ? b.get("createdAt").getAsLong() : 0L).reversed());
        }
        int limit = Integer.parseInt(req.query.getOrDefault("limit", "10"));
        int page = Integer.parseInt(req.query.getOrDefault("page", "1"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(matches.size(), page * limit); i++) {
            list.add(matches.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("batchList", list);
        reply.addProperty("archivedBatchesCount", archivedCount);
        reply.addProperty("totalBatchesCount", activeCount);
        return new StubServer.Reply(200, reply);
    }

    JsonObject batchById(int batchId) throws StubServer.ApiError {
        synchronized (server) {
            for (JsonElement e : server.collection("batches")) {
                if (e.getAsJsonObject().get("batchId").getAsInt() == batchId) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new StubServer.ApiError(404, "No batch " + batchId);
    }

    /** The batch's owner and its other faculty (facultyIds), as name and numeric id. */
    private StubServer.Reply batchFaculty(String code) throws StubServer.ApiError {
        JsonObject batch = batchByCode(code);
        JsonArray ids = new JsonArray();
        ids.add(batch.get("ownerId"));
        array(batch, "facultyIds").forEach(ids::add);
        JsonArray reply = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject user = server.find("users", id.getAsString());
            if (user != null) {
                JsonObject nameId = new JsonObject();
                nameId.add("name", user.get("name"));
                nameId.addProperty("id", user.get("id").getAsInt());
                reply.add(nameId);
            }
        }
        return new StubServer.Reply(200, reply);
    }

    static boolean teaches(JsonObject batch, String userId) {
        return userId.equals(batch.get("ownerId").getAsString()) || StubServer.memberIds(batch, "faculties").contains(userId);
    }

    /** A batch's subjects: its course's (courseId) and those added to the batch itself (batchId). */
    private StubServer.Reply subjects(StubServer.Request req) {
        JsonArray data = new JsonArray();
        synchronized (server) {
            for (JsonElement e : server.collection("subjects")) {
                String key = e.getAsJsonObject().has("batchId") ? "batchId" : "courseId";
                if (e.getAsJsonObject().get(key).getAsString().equals(req.query.get(key))) {
                    data.add(e);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new StubServer.Reply(200, reply);
    }

    /** A faculty of the batch adds a subject taught in it: one of the batch's subjects, which its classes and tests pick. */
    private StubServer.Reply addSubject(StubServer.Request req) throws StubServer.ApiError {
        JsonObject batch = batchById(req.body.get("batchId").getAsInt());
        if (!teaches(batch, tutor(req).get("id").getAsString())) {
            throw new StubServer.ApiError(403, "Not a faculty of this batch");
        }
        JsonObject subject = req.body.deepCopy();
        subject.addProperty("id", server.nextId());
        synchronized (server) {
            server.collection("subjects").add(subject);
            if (!batch.has("subjects") || batch.get("subjects").isJsonNull()) {
                batch.add("subjects", new JsonArray());
            }
            batch.getAsJsonArray("subjects").add(subject.get("name"));
        }
        return new StubServer.Reply(201, subject);
    }

    /** A weekly class: the batch's faculty only; days 0-6, each timing ending after it starts; subject and faculty set. */
    private StubServer.Reply createClass(StubServer.Request req) throws StubServer.ApiError {
        String userId = tutor(req).get("id").getAsString();
        JsonObject batch = batchById(req.body.get("batchId").getAsInt());
        if (!teaches(batch, userId)) {
            throw new StubServer.ApiError(403, "Not a faculty of this batch");
        }
        JsonArray days = array(req.body, "days");
        if (days.size() == 0) {
            throw new StubServer.ApiError(400, "Select at least one day for Class");
        }
        for (JsonElement d : days) {
            int number = d.getAsJsonObject().get("dayNumber").getAsInt();
            if (number < 0 || number > 6) {
                throw new StubServer.ApiError(400, "No such day " + number);
            }
            for (JsonElement t : array(d.getAsJsonObject(), "timingList")) {
                String start = t.getAsJsonObject().get("dayStartTime").getAsString();
                String end = t.getAsJsonObject().get("dayEndTime").getAsString();
                if (end.compareTo(start) <= 0) {
                    throw new StubServer.ApiError(400, "The end time of each class must be after its start time");
                }
            }
        }
        if (!req.body.has("subjectId") || req.body.get("subjectId").isJsonNull()
                || !req.body.has("facultyId") || req.body.get("facultyId").isJsonNull()) {
            throw new StubServer.ApiError(400, "Please select subject and faculty");
        }
        JsonObject created = req.body.deepCopy();
        created.addProperty("id", server.nextId());
        created.addProperty("createdBy", userId);
        JsonObject subject = server.find("subjects", req.body.get("subjectId").getAsString());
        JsonObject faculty = server.find("users", req.body.get("facultyId").getAsString());
        synchronized (server) {
            server.collection("classes").add(created);
            // Each of its timings becomes one of the batch's (day 1 Monday .. 7 Sunday) and a timetable entry.
            if (!batch.has("timings")) {
                batch.add("timings", new JsonArray());
            }
            for (JsonElement d : days) {
                int number = d.getAsJsonObject().get("dayNumber").getAsInt();
                for (JsonElement t : array(d.getAsJsonObject(), "timingList")) {
                    JsonObject timing = new JsonObject();
                    timing.addProperty("id", server.nextId());
                    timing.add("classId", created.get("id"));
                    timing.addProperty("day", number == 0 ? 7 : number);
                    timing.add("subjectName", subject.get("name"));
                    timing.add("facultyName", faculty.get("name"));
                    timing.add("start", t.getAsJsonObject().get("dayStartTime"));
                    timing.add("end", t.getAsJsonObject().get("dayEndTime"));
                    batch.getAsJsonArray("timings").add(timing);
                    JsonObject entry = new JsonObject();
                    entry.add("batchCode", batch.get("batchCode"));
                    entry.addProperty("tutorId", req.body.get("facultyId").getAsString());
                    entry.add("title", timing.get("subjectName"));
                    entry.addProperty("day", new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}[number]);
                    entry.addProperty("time", timing.get("start").getAsString().substring(0, 5));
                    server.collection("timetable").add(entry);
                }
            }
        }
        return new StubServer.Reply(201, created);
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
