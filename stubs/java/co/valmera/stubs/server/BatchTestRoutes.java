// Part of the backend stand-in: a batch's tests (created, edited), and practice papers.
package co.valmera.stubs.server;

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

    private StubServer.Reply create(StubServer.Request req, String collection) throws StubServer.ApiError {
        check(req, req.body);
        JsonObject created = req.body.deepCopy();
        String id = server.nextId();
        created.addProperty("id", id);
        created.addProperty("batchTestId", Integer.parseInt(id));
        server.collection(collection).add(created);
        return new StubServer.Reply(201, created);
    }

    private StubServer.Reply update(StubServer.Request req, String collection, String id) throws StubServer.ApiError {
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
}
