// Part of the backend stand-in (StubServer): the routes of the homes and the drawer that plain
// CRUD can't serve: login details joined with the users, marking notifications seen, joining a
// batch by code, a user's batches and timetable, and a parent linking a child.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class HomesRoutes {
    private final StubServer server;

    HomesRoutes(StubServer server) {
        this.server = server;
        server.route("GET", "login_details/(\\w+)", (request, path) -> loginDetails(path.group(1)));
        server.route("POST", "notifications/seen", (request, path) -> markSeen(request.signedIn()));
        server.route("POST", "batches/join", (request, path) -> join(request.signedIn(), request.body));
        server.route("GET", "users/(\\w+)/batches", (request, path) -> page(batchesOf(path.group(1))));
        server.route("GET", "users/(\\w+)/timetable", (request, path) -> page(timetableOf(path.group(1))));
        server.route("POST", "children", (request, path) -> link(request.signedIn(), request.body));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The user's login details, with the user and the children as the users collection has them now. */
    private StubServer.Reply loginDetails(String userId) throws StubServer.ApiError {
        JsonObject details;
        synchronized (server) {
            JsonObject stored = server.find("login_details", userId);
            JsonObject user = server.find("users", userId);
            if (stored == null || user == null) throw new StubServer.ApiError(404, "No login details for user " + userId);
            details = stored.deepCopy();
            details.add("user", user.deepCopy());
            if (details.has("children")) {
                for (JsonElement e : details.getAsJsonArray("children")) {
                    JsonObject child = e.getAsJsonObject();
                    JsonObject childUser = server.find("users", str(child, "id"));
                    if (childUser != null) {
                        for (String key : childUser.keySet()) if (!child.has(key)) child.add(key, childUser.get(key));
                    }
                }
            }
        }
        return new StubServer.Reply(200, details);
    }

    private StubServer.Reply markSeen(JsonObject user) {
        int marked = 0;
        synchronized (server) {
            for (JsonElement e : server.collection("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (str(user, "id").equals(str(n, "userId")) && !n.get("seen").getAsBoolean()) {
                    n.addProperty("seen", true);
                    marked++;
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("marked", marked);
        return new StubServer.Reply(200, reply);
    }

    /** Adds the student to the batch with the code (the code's case is ignored). */
    private StubServer.Reply join(JsonObject user, JsonObject body) throws StubServer.ApiError {
        String code = body.has("code") ? body.get("code").getAsString().trim() : "";
        if (code.isEmpty()) throw new StubServer.ApiError(400, "Enter a batch code");
        if (user.get("type").getAsInt() != 2) throw new StubServer.ApiError(403, "Only students can join a batch");
        synchronized (server) {
            for (JsonElement e : server.collection("batches")) {
                JsonObject batch = e.getAsJsonObject();
                if (code.equalsIgnoreCase(str(batch, "batchCode"))) {
                    if (hasStudent(batch, str(user, "id"))) {
                        throw new StubServer.ApiError(409, "You are already in " + str(batch, "name"));
                    }
                    if (!batch.has("students")) batch.add("students", new JsonArray());
                    JsonObject student = new JsonObject();
                    student.addProperty("id", str(user, "id"));
                    student.addProperty("name", str(user, "name"));
                    batch.getAsJsonArray("students").add(student);
                    if (batch.has("studentIds")) batch.getAsJsonArray("studentIds").add(str(user, "id"));
                    return new StubServer.Reply(200, batch);
                }
            }
        }
        throw new StubServer.ApiError(404, "No batch has the code " + code);
    }

    private static boolean hasStudent(JsonObject batch, String userId) {
        return StubServer.memberIds(batch, "students").contains(userId);
    }

    private List<JsonObject> batchesOf(String userId) {
        List<JsonObject> batches = new ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.collection("batches")) {
                JsonObject batch = e.getAsJsonObject();
                if (userId.equals(str(batch, "ownerId")) || hasStudent(batch, userId) || StubServer.memberIds(batch, "faculties").contains(userId)) {
                    batches.add(batch);
                }
            }
        }
        return batches;
    }

    private List<JsonObject> timetableOf(String userId) {
        List<String> codes = new ArrayList<>();
        for (JsonObject batch : batchesOf(userId)) codes.add(str(batch, "batchCode"));
        List<JsonObject> entries = new ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.collection("timetable")) {
                if (codes.contains(str(e.getAsJsonObject(), "batchCode"))) entries.add(e.getAsJsonObject());
            }
        }
        return entries;
    }

    private static StubServer.Reply page(List<JsonObject> items) {
        JsonArray data = new JsonArray();
        items.forEach(data::add);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("total", items.size());
        reply.addProperty("page", 1);
        return new StubServer.Reply(200, reply);
    }

    /** A parent links a student as a child: the child joins the parent's login details. */
    private StubServer.Reply link(JsonObject parent, JsonObject body) throws StubServer.ApiError {
        if (parent.get("type").getAsInt() != 3) throw new StubServer.ApiError(403, "Only parents can link a child");
        String studentUserId = body.has("studentUserId") ? body.get("studentUserId").getAsString() : "";
        synchronized (server) {
            JsonObject student = server.find("users", studentUserId);
            JsonObject studentDetails = server.find("login_details", studentUserId);
            if (student == null || student.get("type").getAsInt() != 2 || studentDetails == null) {
                throw new StubServer.ApiError(404, "No student " + studentUserId);
            }
            JsonObject details = server.find("login_details", str(parent, "id"));
            if (!details.has("children")) details.add("children", new JsonArray());
            for (JsonElement e : details.getAsJsonArray("children")) {
                if (studentUserId.equals(str(e.getAsJsonObject(), "id"))) {
                    throw new StubServer.ApiError(409, str(student, "name") + " is already linked");
                }
            }
            JsonObject child = new JsonObject();
            child.addProperty("id", studentUserId);
            child.add("studentId", studentDetails.get("studentId"));
            details.getAsJsonArray("children").add(child);
            return new StubServer.Reply(201, child);
        }
    }
}
