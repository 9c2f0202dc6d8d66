// Part of the backend stand-in (not part of this repository): the batch routes that plain CRUD
// can't serve. A batch's attendance sheet joins its students with what was marked for a date.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;

final class BatchRoutes {
    private final StubServer server;

    private BatchRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        BatchRoutes r = new BatchRoutes(server);
        server.route("GET", "batches/([^/]+)/attendance", r::attendance);
        server.route("POST", "batches/([^/]+)/attendance", r::markAttendance);
        server.route("PUT", "batches/([^/]+)/attendance", r::updateAttendance);
        server.route("PUT", "batches/([^/]+)/attendance/topic", r::updateTopic);
    }

    private JsonObject batch(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        if (request.user == null) {
            throw new StubServer.ApiError(401, "Please log in");
        }
        JsonObject batch = server.find("batches", path.group(1));
        if (batch == null) {
            throw new StubServer.ApiError(404, "No such batch");
        }
        return batch;
    }

    /** The sheet marked for the batch on a date and class, or null. */
    private JsonObject sheet(String batchId, String date, String classId) {
        synchronized (server) {
            for (JsonElement e : server.collection("attendance")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("batchId").getAsString().equals(batchId) && o.get("date").getAsString().equals(date)
                        && o.get("classId").getAsString().equals(classId)) {
                    return o;
                }
            }
        }
        return null;
    }

    private static String arg(StubServer.Request request, String key) throws StubServer.ApiError {
        String value = request.query.get(key);
        if (value == null && request.body.has(key) && !request.body.get(key).isJsonNull()) {
            value = request.body.get(key).getAsString();
        }
        if (value == null || value.isEmpty()) {
            throw new StubServer.ApiError(400, key + " is required");
        }
        return value;
    }

    private StubServer.Reply attendance(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject batch = batch(request, path);
        JsonObject sheet = sheet(path.group(1), arg(request, "date"), arg(request, "classId"));
        JsonArray items = new JsonArray();
        int present = 0;
        for (JsonElement e : batch.getAsJsonArray("students")) {
            JsonObject student = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("studentId", student.get("id"));
            item.add("name", student.get("name"));
            int isPresent = sheet == null ? 1 : sheet.getAsJsonObject("records").has(student.get("id").getAsString())
                    ? sheet.getAsJsonObject("records").get(student.get("id").getAsString()).getAsInt() : 0;
            item.addProperty("isPresent", isPresent);
            item.addProperty("isMarked", sheet == null ? 0 : 1);
            present += sheet != null ? isPresent : 0;
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("batchName", batch.get("name"));
        reply.addProperty("totalStudents", items.size());
        reply.addProperty("presentCount", present);
        if (sheet != null && sheet.has("topic")) {
            reply.add("topicName", sheet.get("topic"));
        }
        reply.add("attendanceItems", items);
        return new StubServer.Reply(200, reply);
    }

    private StubServer.Reply markAttendance(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject batch = batch(request, path);
        String date = arg(request, "date");
        String classId = arg(request, "classId");
        if (sheet(path.group(1), date, classId) != null) {
            throw new StubServer.ApiError(409, "Attendance is already marked for this date");
        }
        JsonObject sheet = new JsonObject();
        sheet.addProperty("id", server.nextId());
        sheet.addProperty("batchId", path.group(1));
        sheet.addProperty("date", date);
        sheet.addProperty("classId", classId);
        if (request.body.has("topic") && !request.body.get("topic").isJsonNull()) {
            sheet.add("topic", request.body.get("topic"));
        }
        sheet.add("records", new JsonObject());
        apply(sheet, request, batch);
        synchronized (server) {
            server.collection("attendance").add(sheet);
        }
        return new StubServer.Reply(201, sheet);
    }

    private StubServer.Reply updateAttendance(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject batch = batch(request, path);
        JsonObject sheet = sheet(path.group(1), arg(request, "date"), arg(request, "classId"));
        if (sheet == null) {
            throw new StubServer.ApiError(404, "Attendance is not marked for this date");
        }
        apply(sheet, request, batch);
        return new StubServer.Reply(200, sheet);
    }

    /** Records each student's state; with sendSms, each changed student's parent gets an SMS. */
    private void apply(JsonObject sheet, StubServer.Request request, JsonObject batch) throws StubServer.ApiError {
        JsonArray rows = request.body.getAsJsonArray("attendance");
        if (rows == null || rows.size() == 0) {
            throw new StubServer.ApiError(400, "attendance is required");
        }
        boolean sms = request.body.has("sendSms") && request.body.get("sendSms").getAsBoolean();
        synchronized (server) {
            for (JsonElement e : rows) {
                JsonObject row = e.getAsJsonObject();
                sheet.getAsJsonObject("records").add(row.get("studentId").getAsString(), row.get("isPresent"));
                if (sms) {
                    System.out.println("[stub-server] SMS: student " + row.get("studentId").getAsString() + " of "
                            + batch.get("name").getAsString() + " is " + (row.get("isPresent").getAsInt() == 1 ? "present" : "absent"));
                }
            }
            sheet.addProperty("smsSent", sheet.has("smsSent") ? sheet.get("smsSent").getAsInt() + (sms ? rows.size() : 0) : sms ? rows.size() : 0);
        }
    }

    private StubServer.Reply updateTopic(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        batch(request, path);
        JsonObject sheet = sheet(path.group(1), arg(request, "date"), arg(request, "classId"));
        if (sheet == null) {
            throw new StubServer.ApiError(404, "Attendance is not marked for this date");
        }
        synchronized (server) {
            sheet.addProperty("topic", arg(request, "topic"));
        }
        return new StubServer.Reply(200, sheet);
    }
}
