// Part of the backend stand-in: a batch's tests (created, edited), and practice papers.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class BatchTestRoutes {
    private final StubServer server;
    private final TestsFeesRoutes batches;

    private BatchTestRoutes(StubServer server, TestsFeesRoutes batches) {
        this.server = server;
        this.batches = batches;
    }

    static void register(StubServer server, TestsFeesRoutes batches) {
        BatchTestRoutes r = new BatchTestRoutes(server, batches);
        server.route("POST", "batch_tests", (req, m) -> r.create(req, "batch_tests"));
        server.route("POST", "practice_tests", (req, m) -> r.create(req, "practice_tests"));
        server.route("PUT", "batch_tests/([^/]+)", (req, m) -> r.update(req, "batch_tests", m.group(1)));
        server.route("GET", "batch_tests/([^/]+)/stats", (req, m) -> r.stats(req, m.group(1)));
        server.route("GET", "batch_tests/([^/]+)/link", (req, m) -> r.link(req, m.group(1)));
        server.route("GET", "batch_tests/([^/]+)/leaderboard", (req, m) -> r.leaderboard(req, m.group(1)));
        server.route("GET", "batch_tests/([^/]+)/instructions", (req, m) -> r.instructions(req, m.group(1)));
        server.route("PUT", "practice_tests/([^/]+)", (req, m) -> r.update(req, "practice_tests", m.group(1)));
    }

    /** Only a faculty of the test's batch may assign it; a test needs a type and, unless practice, a time. */
    private void check(StubServer.Request req, JsonObject test) throws StubServer.ApiError {
        String userId = TestsFeesRoutes.tutor(req).get("id").getAsString();
        if (!test.has("batchId") || !TestsFeesRoutes.teaches(batches.batchById(test.get("batchId").getAsInt()), userId)) {
            throw new StubServer.ApiError(403, "Not a faculty of this batch");
        }
        JsonObject t = test.has("test") ? test.getAsJsonObject("test") : test;
        if (t.has("testType") && t.get("testType").getAsInt() != 2 && !hasText(t, "startTime") && !hasText(t, "endTime")) {
            throw new StubServer.ApiError(400, "Pick the test time");
        }
    }

    private static boolean hasText(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty();
    }

    /**
     * The app sends a test's times as "yyyy-MM-dd HH:mm:ss" and reads them back in the server's
     * format (R.string.date_format_Z_gmt); the stand-in keeps the time as picked.
     */
    private static JsonObject serverTimes(JsonObject test) {
        for (String key : new String[]{"startTime", "endTime", "resultTime"}) {
            if (hasText(test, key) && test.get(key).getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
                test.addProperty(key, test.get(key).getAsString().replace(' ', 'T') + ".000Z");
            }
        }
        return test;
    }

    private StubServer.Reply create(StubServer.Request req, String collection) throws StubServer.ApiError {
        check(req, req.body);
        JsonObject created = serverTimes(req.body.deepCopy());
        String id = server.nextId();
        created.addProperty("id", id);
        created.addProperty("batchTestId", Integer.parseInt(id));
        server.collection(collection).add(created);
        // What the tutor may share with the batch about the new test.
        JsonObject reply = created.deepCopy();
        JsonObject share = new JsonObject();
        JsonObject details = new JsonObject();
        String name = hasText(created, "testName") ? created.get("testName").getAsString() : "a test";
        details.addProperty("title", "Share " + name);
        share.add("details", details);
        share.addProperty("message", "A new test, " + name + ", is assigned in "
                + batches.batchById(created.get("batchId").getAsInt()).get("name").getAsString() + ".");
        reply.add("shareabilityData", share);
        return new StubServer.Reply(201, reply);
    }

    /** An edit that names no students (selectedIds empty) keeps the test's students. */
    private StubServer.Reply update(StubServer.Request req, String collection, String id) throws StubServer.ApiError {
        serverTimes(req.body);
        if (req.body.has("selectedIds") && req.body.getAsJsonArray("selectedIds").size() == 0) {
            req.body.remove("selectedIds");
        }
        JsonObject item = server.find(collection, id);
        if (item == null) {
            throw new StubServer.ApiError(404, "No " + collection + " " + id);
        }
        JsonObject merged = item.deepCopy();
        for (Map.Entry<String, JsonElement> e : req.body.entrySet()) {
            merged.add(e.getKey(), e.getValue());
        }
        check(req, merged);
        synchronized (server) {
            for (Map.Entry<String, JsonElement> e : req.body.entrySet()) {
                if (!"id".equals(e.getKey())) {
                    item.add(e.getKey(), e.getValue());
                }
            }
        }
        return new StubServer.Reply(200, item);
    }

    /** A batch's test or practice paper by its batchTestId. */
    private JsonObject test(String id) throws StubServer.ApiError {
        for (String collection : new String[]{"batch_tests", "practice_tests"}) {
            for (JsonElement e : server.collection(collection)) {
                if (id.equals(e.getAsJsonObject().get("batchTestId").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new StubServer.ApiError(404, "No test " + id);
    }

    /**
     * The signed-in student's first and last attempts of the test (test_attempts, in the order
     * taken), each ranked against the other students' first attempts, and whether another
     * attempt is allowed (within numberOfAttempts, -1 = unlimited, and before endTime).
     */
    private StubServer.Reply stats(StubServer.Request req, String id) throws StubServer.ApiError {
        String userId = req.signedIn().get("id").getAsString();
        JsonObject test = test(id);
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        java.util.Map<String, Double> firstScores = new java.util.LinkedHashMap<>();
        for (JsonElement e : server.collection("test_attempts")) {
            JsonObject a = e.getAsJsonObject();
            if (!id.equals(a.get("batchTestId").getAsString())) {
                continue;
            }
            String who = a.get("userId").getAsString();
            if (who.equals(userId)) {
                mine.add(a);
            }
            if (!firstScores.containsKey(who) && a.has("scoredMarks") && !a.get("scoredMarks").isJsonNull()) {
                firstScores.put(who, a.get("scoredMarks").getAsDouble());
            }
        }
        Double highest = firstScores.values().stream().max(Double::compare).orElse(null);
        JsonObject out = new JsonObject();
        out.addProperty("resultLabel", mine.isEmpty() ? "You have not attempted this test" : "Result");
        out.addProperty("testId", test.get("batchTestId").getAsInt());
        out.addProperty("limit", firstScores.size());
        if (!mine.isEmpty()) {
            out.add("firstAttempt", attemptStats(mine.get(0), firstScores, userId, highest));
            if (mine.size() > 1) {
                out.add("lastAttempt", attemptStats(mine.get(mine.size() - 1), firstScores, userId, highest));
            }
        }
        long allowed = test.has("numberOfAttempts") ? test.get("numberOfAttempts").getAsLong() : 1;
        boolean ended = hasText(test, "endTime") && test.get("endTime").getAsString().compareTo(java.time.Instant.now().toString()) < 0;
        out.addProperty("reattemptBlocked", ended || (allowed != -1 && mine.size() >= allowed));
        return new StubServer.Reply(200, out);
    }

    private static JsonObject attemptStats(JsonObject a, java.util.Map<String, Double> firstScores, String userId, Double highest) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"scoredMarks", "maxMarks", "solutionUrl", "sectionsList"}) {
            if (a.has(key)) {
                s.add(key, a.get(key));
            }
        }
        if (a.has("grade")) {
            s.add("studentObtainedGrade", a.get("grade"));
        }
        if (a.has("timeTaken")) {
            s.add("studentTimeTaken", a.get("timeTaken"));
        }
        if (highest != null) {
            s.addProperty("maxScoredMarks", highest);
        }
        if (a.has("scoredMarks") && !a.get("scoredMarks").isJsonNull()) {
            double mark = a.get("scoredMarks").getAsDouble();
            int rank = 1;
            for (java.util.Map.Entry<String, Double> e : firstScores.entrySet()) {
                if (!e.getKey().equals(userId) && e.getValue() > mark) {
                    rank++;
                }
            }
            s.addProperty("rank", rank);
        }
        return s;
    }

    /**
     * Where the test is taken: its own URL (else its page on the tests' host) and kind; a native
     * test (isNative 1) with an access token for its page.
     */
    private StubServer.Reply link(StubServer.Request req, String id) throws StubServer.ApiError {
        req.signedIn();
        JsonObject test = test(id);
        JsonObject out = new JsonObject();
        out.addProperty("testId", test.get("batchTestId").getAsInt());
        out.addProperty("onlineTestType", test.has("onlineTestType") ? test.get("onlineTestType").getAsInt() : 1);
        out.addProperty("url", url(test, id));
        if (test.has("isNative")) {
            out.add("isNative", test.get("isNative"));
            out.addProperty("cmsAccessToken", java.util.UUID.randomUUID().toString());
        }
        return new StubServer.Reply(200, out);
    }

    private static String url(JsonObject test, String id) {
        return hasText(test, "testUrl") ? test.get("testUrl").getAsString() : "https://tests.valmera.test/" + id;
    }

    /** What a student reads before a native test: its name, duration, marks, instructions, and its page. */
    private StubServer.Reply instructions(StubServer.Request req, String id) throws StubServer.ApiError {
        req.signedIn();
        JsonObject out = test(id).deepCopy();
        out.addProperty("url", url(out, id));
        return new StubServer.Reply(200, out);
    }

    /** The students' first attempts of the test, best first and ranked as stats ranks them: the top limit. */
    private StubServer.Reply leaderboard(StubServer.Request req, String id) throws StubServer.ApiError {
        req.signedIn();
        JsonObject test = test(id);
        Map<String, JsonObject> first = new java.util.LinkedHashMap<>();
        for (JsonElement e : server.collection("test_attempts")) {
            JsonObject a = e.getAsJsonObject();
            if (id.equals(a.get("batchTestId").getAsString()) && hasText(a, "scoredMarks")) {
                first.putIfAbsent(a.get("userId").getAsString(), a);
            }
        }
        java.util.List<JsonObject> ranked = new java.util.ArrayList<>(first.values());
        ranked.sort(java.util.Comparator.comparingDouble(a -> -a.get("scoredMarks").getAsDouble()));
        com.google.gson.JsonArray rows = new JsonArray();
        for (JsonObject a : ranked.subList(0, Math.min(ranked.size(), Integer.parseInt(req.query.getOrDefault("limit", "10"))))) {
            double marks = a.get("scoredMarks").getAsDouble();
            JsonObject row = new JsonObject();
            row.addProperty("rank", 1 + ranked.stream().filter(o -> o.get("scoredMarks").getAsDouble() > marks).count());
            row.addProperty("name", studentName(test, a.get("userId").getAsString()));
            row.add("scoredMarks", a.get("scoredMarks"));
            row.add("maxMarks", a.get("maxMarks"));
            rows.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("data", rows);
        return new StubServer.Reply(200, out);
    }

    /** A student's name as the test's batch lists them, else the user's. */
    private String studentName(JsonObject test, String userId) throws StubServer.ApiError {
        JsonObject batch = batches.batchById(test.get("batchId").getAsInt());
        for (JsonElement e : batch.has("students") ? batch.getAsJsonArray("students") : new JsonArray()) {
            if (userId.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        JsonObject user = server.find("users", userId);
        return user != null ? user.get("name").getAsString() : "Student " + userId;
    }
}
