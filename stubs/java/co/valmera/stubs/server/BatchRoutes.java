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
        server.route("GET", "batch_overview/([^/]+)", r::overview);
        server.route("PUT", "batch_archive/([^/]+)", r::archive);
        server.route("POST", "batches/code/([^/]+)/members", r::addMembers);
        server.route("GET", "resource_library", r::resources);
        server.route("GET", "batches/code/([^/]+)/tests", r::tests);
    }

    private JsonObject batch(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        request.signedIn();
        synchronized (server) {
            for (JsonElement e : server.collection("batches")) {
                if (path.group(1).equals(text(e.getAsJsonObject(), "batchId"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new StubServer.ApiError(404, "No such batch");
    }

    /** The sheet marked for the batch on a date and class, or null. */
    private JsonObject sheet(String batchId, String date, String classId) {
        synchronized (server) {
            for (JsonElement e : server.collection("attendance")) {
                JsonObject o = e.getAsJsonObject();
                if (batchId.equals(text(o, "batchId")) && date.equals(text(o, "date")) && classId.equals(text(o, "classId"))) {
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
        for (String id : StubServer.memberIds(batch, "students")) {
            JsonObject item = new JsonObject();
            item.addProperty("studentId", id);
            item.addProperty("name", studentName(batch, id));
            int isPresent = sheet == null ? 1 : sheet.getAsJsonObject("records").has(id)
                    ? sheet.getAsJsonObject("records").get(id).getAsInt() : 0;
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

    private JsonObject byCode(StubServer.Request request, String code) throws StubServer.ApiError {
        request.signedIn();
        synchronized (server) {
            for (JsonElement e : server.collection("batches")) {
                if (code.equals(text(e.getAsJsonObject(), "batchCode"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new StubServer.ApiError(404, "No batch with code " + code);
    }

    private static boolean member(JsonObject batch, String list, String userId) {
        return StubServer.memberIds(batch, list).contains(userId);
    }

    /** A student's name: as the batch's students give it, else the user's. */
    private String studentName(JsonObject batch, String id) {
        for (JsonElement e : batch.has("students") ? batch.getAsJsonArray("students") : new JsonArray()) {
            if (id.equals(text(e.getAsJsonObject(), "id"))) {
                return text(e.getAsJsonObject(), "name");
            }
        }
        JsonObject user = server.find("users", id);
        return user == null ? null : text(user, "name");
    }

    /**
     * The batch as its tutor (owner or faculty) or its student sees it (a parent as their child
     * in it does): counts, the last marked attendance, announcements (newest first), the
     * live-class card (eligible while the owner has live hours) and what a faculty member may do.
     */
    private StubServer.Reply overview(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject batch = byCode(request, path.group(1));
        String userId = request.user.get("id").getAsString();
        JsonObject details = request.user.get("type").getAsInt() == 3 ? server.find("login_details", userId) : null;
        for (JsonElement child : details != null && details.has("children") ? details.getAsJsonArray("children") : new JsonArray()) {
            if (member(batch, "students", text(child.getAsJsonObject(), "id"))) {
                userId = text(child.getAsJsonObject(), "id");
            }
        }
        boolean owner = batch.get("ownerId").getAsString().equals(userId);
        boolean tutor = "tutor".equals(request.query.get("role"));
        if (tutor ? !owner && !member(batch, "faculties", userId) : !member(batch, "students", userId)) {
            throw new StubServer.ApiError(403, "You are not in this batch");
        }
        JsonObject reply;
        synchronized (server) {
            reply = batch.deepCopy();
            reply.remove("joinRequests");
            reply.addProperty("currentStudentsCount", StubServer.memberIds(batch, "students").size());
            reply.addProperty("currentFacultiesCount", StubServer.memberIds(batch, "faculties").size());
            reply.addProperty("requestedStudentsCount", batch.has("joinRequests") ? batch.getAsJsonArray("joinRequests").size() : 0);
            JsonObject last = null;
            for (JsonElement e : server.collection("attendance")) {
                JsonObject sheet = e.getAsJsonObject();
                if (batch.get("batchId").getAsString().equals(text(sheet, "batchId")) && sheet.has("records")
                        && (last == null || sheet.get("date").getAsString().compareTo(last.get("date").getAsString()) >= 0)) {
                    last = sheet;
                }
            }
            int present = 0;
            int absent = 0;
            if (last != null) {
                for (java.util.Map.Entry<String, JsonElement> r : last.getAsJsonObject("records").entrySet()) {
                    if (r.getValue().getAsInt() == 1) {
                        present++;
                    } else {
                        absent++;
                    }
                }
            }
            reply.addProperty("presentStudents", present);
            reply.addProperty("absentStudents", absent);
            JsonArray notices = new JsonArray();
            JsonArray all = server.collection("notices");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (text(batch, "batchId") != null && text(batch, "batchId").equals(text(all.get(i).getAsJsonObject(), "batchId"))) {
                    notices.add(all.get(i));
                }
            }
            reply.add("announcements", notices);
            JsonObject settings = batch.has("coownerSettings") ? batch.getAsJsonObject("coownerSettings").deepCopy() : new JsonObject();
            JsonObject self = entry(batch, "faculties", userId);
            for (String key : RIGHTS) {
                if (self != null && self.has(key)) {
                    settings.add(key, self.get(key));
                }
            }
            if (owner) {
                for (String key : new String[]{"attendancePermission", "batchEditPermission", "studentManagementPermission", "testPermission", "resourceManagementPermission"}) {
                    settings.addProperty(key, 1);
                }
            }
            reply.add("coownerSettings", tutor ? settings : null);
            reply.addProperty("limitedAccess", tutor && !owner && (!settings.has("batchEditPermission") || settings.get("batchEditPermission").getAsInt() != 1) ? 1 : 0);
            reply.add("liveCard", liveCard(batch, tutor, owner));
        }
        return new StubServer.Reply(200, reply);
    }

    private JsonObject liveCard(JsonObject batch, boolean tutor, boolean owner) {
        double hours = 0;
        for (JsonElement e : server.collection("sms_accounts")) {
            if (batch.get("ownerId").getAsString().equals(text(e.getAsJsonObject(), "userId"))) {
                hours = e.getAsJsonObject().get("liveHoursLeft").getAsDouble();
            }
        }
        // A running class, else the last one not ended.
        JsonObject session = null;
        for (JsonElement e : server.collection("live_sessions")) {
            if (batch.get("id").getAsString().equals(text(e.getAsJsonObject(), "batchId"))
                    && !"ended".equals(text(e.getAsJsonObject(), "status")) && (session == null || !"live".equals(text(session, "status")))) {
                session = e.getAsJsonObject();
            }
        }
        if (!tutor && session == null) {
            return null;
        }
        JsonObject card = new JsonObject();
        JsonObject cta = new JsonObject();
        JsonObject deeplink = new JsonObject();
        deeplink.addProperty("screen", tutor ? "SCREEN_GO_LIVE" : "SCREEN_JOIN_LIVE");
        deeplink.addProperty("paramOne", batch.get("batchId").getAsString());
        if (session != null) {
            deeplink.addProperty("paramTwo", session.get("id").getAsString());
        }
        cta.addProperty("text", tutor ? "GO LIVE" : "JOIN NOW");
        cta.add("deeplink", deeplink);
        card.add("cta", cta);
        card.addProperty("text", session != null && text(session, "title") != null ? text(session, "title") : "Teach your batch live");
        card.addProperty("isLiveClassEligible", !tutor || hours > 0 ? 1 : 0);
        card.addProperty("showRechargeButton", owner ? 1 : 0);
        card.addProperty("canStartnew", owner ? 1 : 0);
        card.addProperty("eligibilityText", owner ? "You have no live class hours left. Recharge to go live."
                : "The batch owner has no live class hours left.");
        if (session != null) {
            card.addProperty("liveSessionId", session.get("id").getAsInt());
            card.addProperty("canEdit", owner ? 1 : 0);
            card.addProperty("canDelete", owner ? 1 : 0);
            if (session.has("startTime")) {
                card.addProperty("text2", "Starts " + new java.text.SimpleDateFormat("dd MMM, hh:mm a", java.util.Locale.US).format(session.get("startTime").getAsLong()));
            }
        }
        return card;
    }

    /** Only the owner archives or unarchives a batch. */
    private StubServer.Reply archive(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject batch = byCode(request, path.group(1));
        if (!batch.get("ownerId").getAsString().equals(request.user.get("id").getAsString())) {
            throw new StubServer.ApiError(403, "Only the batch owner can do this");
        }
        synchronized (server) {
            batch.add("isArchive", request.body.get("isArchive"));
        }
        return new StubServer.Reply(200, batch);
    }

    /** What the owner gives a co-owner (AppConstants.YesNo values), kept on the co-owner's entry among the faculties. */
    private static final String[] RIGHTS = {"batchEditPermission", "studentManagementPermission"};

    /** The {id, name} entry of a batch's students or faculties, or null. */
    private static JsonObject entry(JsonObject batch, String list, String id) {
        for (JsonElement e : batch.has(list) ? batch.getAsJsonArray(list) : new JsonArray()) {
            if (id.equals(text(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Adds people to a batch's students or faculties (type): each by id, else by mobile number (its
     * last ten digits), a number no user has becoming a new user; a co-owner gets (or changes) the
     * rights given. The owner adds faculty; the owner and the faculty add students.
     */
    private StubServer.Reply addMembers(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject batch = byCode(request, path.group(1));
        String userId = request.user.get("id").getAsString();
        String type = "faculties".equals(arg(request, "type")) ? "faculties" : "students";
        if (!userId.equals(text(batch, "ownerId")) && (type.equals("faculties") || !member(batch, "faculties", userId))) {
            throw new StubServer.ApiError(403, "Only the batch owner can do this");
        }
        synchronized (server) {
            if (!batch.has(type)) {
                batch.add(type, new JsonArray());
            }
            for (JsonElement e : request.body.getAsJsonArray("people")) {
                JsonObject person = e.getAsJsonObject();
                String mobile = String.valueOf(text(person, "mobile")).replaceAll("\\D", "");
                mobile = mobile.substring(Math.max(0, mobile.length() - 10));
                JsonObject user = person.has("id") ? server.find("users", text(person, "id")) : null;
                for (JsonElement u : server.collection("users")) {
                    if (user == null && !mobile.isEmpty() && mobile.equals(text(u.getAsJsonObject(), "mobile"))) {
                        user = u.getAsJsonObject();
                    }
                }
                if (user == null) {
                    if (mobile.isEmpty()) {
                        throw new StubServer.ApiError(400, "mobile is required");
                    }
                    user = new JsonObject();
                    user.addProperty("id", server.nextId());
                    user.addProperty("name", text(person, "name"));
                    user.addProperty("mobile", mobile);
                    user.addProperty("type", type.equals("faculties") ? 1 : 2);
                    server.collection("users").add(user);
                    // The new user's login details, so that they log in to their type's home.
                    JsonObject details = new JsonObject();
                    details.add("id", user.get("id"));
                    details.addProperty(type.equals("faculties") ? "tutorId" : "studentId", user.get("id").getAsInt());
                    if (type.equals("faculties")) {
                        details.addProperty("premiumType", "free");
                    }
                    server.collection("login_details").add(details);
                }
                String id = user.get("id").getAsString();
                JsonObject entry = entry(batch, type, id);
                if (entry == null && !member(batch, type, id)) {
                    entry = new JsonObject();
                    entry.addProperty("id", id);
                    entry.add("name", user.get("name"));
                    batch.getAsJsonArray(type).add(entry);
                }
                for (String key : RIGHTS) {
                    if (entry != null && person.has(key)) {
                        entry.add(key, person.get(key));
                    }
                }
            }
        }
        return new StubServer.Reply(200, batch);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /**
     * A page of study material: the folders and videos in a folder (folderId, else the top level)
     * of a batch (batchCode) or the free ones (no batchCode), matching search and tags, newest
     * first or by name. Students don't see hidden videos.
     */
    private StubServer.Reply resources(StubServer.Request request, Matcher path) {
        String code = request.query.get("batchCode");
        String folder = request.query.getOrDefault("folderId", "0");
        String search = request.query.getOrDefault("search", "").toLowerCase();
        java.util.Set<String> tags = new java.util.HashSet<>();
        if (request.query.get("tags") != null && !request.query.get("tags").isEmpty()) {
            tags.addAll(java.util.Arrays.asList(request.query.get("tags").split(",")));
        }
        boolean byName = "name".equals(request.query.get("sort"));
        boolean student = request.user == null || request.user.get("type").getAsInt() != 1;
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "20"));
        java.util.List<JsonObject> folders = new java.util.ArrayList<>();
        java.util.List<JsonObject> videos = new java.util.ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.collection("resource_folders")) {
                JsonObject f = e.getAsJsonObject();
                boolean tagged = tags.isEmpty();
                if (f.has("tags")) {
                    for (JsonElement t : f.getAsJsonArray("tags")) {
                        tagged |= tags.contains(t.getAsJsonObject().get("id").getAsString());
                    }
                }
                if (java.util.Objects.equals(code, text(f, "batchCode")) && tagged && folder.equals(java.util.Objects.requireNonNullElse(text(f, "parentId"), "0"))
                        && String.valueOf(text(f, "name")).toLowerCase().contains(search)) {
                    folders.add(f);
                }
            }
            for (JsonElement e : server.collection("resources")) {
                JsonObject v = e.getAsJsonObject();
                boolean hidden = v.has("isHidden") && v.get("isHidden").getAsInt() == 1;
                if (java.util.Objects.equals(code, text(v, "batchCode")) && !(student && hidden) && tags.isEmpty() && folder.equals(java.util.Objects.requireNonNullElse(text(v, "folderId"), "0"))
                        && String.valueOf(text(v, "title")).toLowerCase().contains(search)) {
                    videos.add(v);
                }
            }
        }
        java.util.Comparator<JsonObject> newest = java.util.Comparator.comparingLong(o -> -o.get("id").getAsLong());
        folders.sort(byName ? java.util.Comparator.comparing(o -> text(o, "name")) : newest);
        videos.sort(byName ? java.util.Comparator.comparing(o -> text(o, "title")) : newest);
        JsonObject data = new JsonObject();
        data.add("folders", page(folders, page, limit));
        data.add("videos", page(videos, page, limit));
        data.addProperty("foldersCount", folders.size());
        data.addProperty("videoCount", videos.size());
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new StubServer.Reply(200, reply);
    }

    private static JsonArray page(java.util.List<JsonObject> items, int page, int limit) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /** The owner, a faculty or a student of the batch. */
    private static boolean inBatch(JsonObject batch, String userId) {
        return userId.equals(text(batch, "ownerId")) || member(batch, "faculties", userId) || member(batch, "students", userId);
    }

    /**
     * A page of the batch's tests (batch_tests and practice_tests), newest first, whose name holds
     * search. Each says when it is (testDateType 1 upcoming, 0 ongoing, 2 over: past its end, or
     * for an offline test past its start) and whether the caller attempted it; the reply counts
     * the batch's students, whom tests are assigned to.
     */
    private StubServer.Reply tests(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject batch = byCode(request, path.group(1));
        String userId = request.user.get("id").getAsString();
        if (!inBatch(batch, userId)) {
            throw new StubServer.ApiError(403, "You are not in this batch");
        }
        String search = request.query.getOrDefault("search", "").toLowerCase();
        String now = java.time.Instant.now().toString();
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        synchronized (server) {
            java.util.Set<String> attempted = new java.util.HashSet<>();
            for (JsonElement e : server.collection("test_attempts")) {
                if (userId.equals(text(e.getAsJsonObject(), "userId"))) {
                    attempted.add(text(e.getAsJsonObject(), "batchTestId"));
                }
            }
            for (String collection : new String[]{"batch_tests", "practice_tests"}) {
                for (JsonElement e : server.collection(collection)) {
                    JsonObject t = e.getAsJsonObject();
                    if (!batch.get("batchId").getAsString().equals(text(t, "batchId"))
                            || !String.valueOf(text(t, "testName")).toLowerCase().contains(search)) {
                        continue;
                    }
                    JsonObject test = t.deepCopy();
                    String start = time(t, "startTime");
                    String end = time(t, "endTime") != null ? time(t, "endTime") : "0".equals(text(t, "testType")) ? start : null;
                    test.addProperty("testDateType", end != null && end.compareTo(now) < 0 ? 2 : start != null && start.compareTo(now) > 0 ? 1 : 0);
                    test.addProperty("isAttempted", attempted.contains(text(t, "batchTestId")) ? 1 : 0);
                    found.add(test);
                }
            }
        }
        found.sort(java.util.Comparator.comparingLong(o -> -o.get("batchTestId").getAsLong()));
        JsonObject reply = new JsonObject();
        reply.add("data", page(found, Integer.parseInt(request.query.getOrDefault("page", "1")),
                Integer.parseInt(request.query.getOrDefault("limit", "10"))));
        reply.addProperty("total", found.size());
        reply.addProperty("studentsCount", StubServer.memberIds(batch, "students").size());
        return new StubServer.Reply(200, reply);
    }

    /** A test time ("2026-12-28 09:45:00" or ISO) in ISO order, for comparing. */
    private static String time(JsonObject o, String key) {
        String t = text(o, key);
        return t == null || t.isEmpty() ? null : t.replace(' ', 'T');
    }
}
