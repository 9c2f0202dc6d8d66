// Part of the backend stand-in: the live-class routes (create, start, join, end, the class's students), and
// the OpenVidu server of a class hosted on the web (not to be had here): the host's signals.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/**
 * Live classes ("live_sessions"): the tutor starts and ends one (a student's start only checks that
 * the class runs); joining hands out the Agora app
 * id, the channel and fresh RTC/RTM tokens. A student may join only a started class of a batch the
 * student is in (entity type 1: the batch whose batchId is the entity id); a student's end
 * records the leave ("live_attendance").
 * <p>
 * A class hosted on the web (hostedOnWeb 1) stands in for its OpenVidu server: the host (the
 * class's tutor, on the web) posts the session's signals ({type, data}: mic and video state, leave,
 * screen share, polls) while it runs; the class's students read them in order from an index on,
 * with the session's stream (its media "file", served at media/live_sessions/{id}).
 */
final class LiveRoutes {
    static final String APP_ID = "valmera-live";

    private final StubServer server;

    private LiveRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        LiveRoutes routes = new LiveRoutes(server);
        server.route("POST", "live_sessions", routes::create);
        server.route("POST", "live_sessions/([^/]+)/start", routes::start);
        server.route("GET", "live_sessions/([^/]+)/join", routes::join);
        server.route("POST", "live_sessions/([^/]+)/end", routes::end);
        server.route("GET", "live_students", routes::students);
        server.route("POST", "live_sessions/([^/]+)/signals", routes::postSignal);
        server.route("GET", "live_sessions/([^/]+)/signals", routes::signals);
    }

    private JsonObject session(String id) throws StubServer.ApiError {
        JsonObject session = server.find("live_sessions", id);
        if (session == null) {
            throw new StubServer.ApiError(404, "No live class " + id);
        }
        return session;
    }

    private static String userId(StubServer.Request request) throws StubServer.ApiError {
        request.signedIn();
        return request.user.get("id").getAsString();
    }

    private static boolean isTutorOf(JsonObject session, String userId) {
        return session.get("tutorUserId").getAsString().equals(userId);
    }

    private static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    /** The batch's owner or a faculty makes a new class of the batch (entityType, entityId), scheduled, of an hour. */
    private StubServer.Reply create(StubServer.Request request, java.util.regex.Matcher path) throws StubServer.ApiError {
        String user = userId(request);
        JsonObject session = new JsonObject();
        synchronized (server) {
            JsonObject batch = batchOf(request.body.get("entityType").getAsString(), request.body.get("entityId").getAsString());
            if (batch == null || !batch.get("ownerId").getAsString().equals(user) && !StubServer.memberIds(batch, "faculties").contains(user)) {
                throw new StubServer.ApiError(403, "You are not a tutor of this batch");
            }
            session.addProperty("id", server.nextId());
            session.add("title", request.body.get("title"));
            session.add("tutorUserId", request.user.get("id"));
            session.add("tutorName", request.user.get("name"));
            session.add("batchId", batch.get("id"));
            session.addProperty("entityType", 1);
            session.add("entityId", batch.get("batchId"));
            session.add("batchCode", batch.get("batchCode"));
            session.addProperty("duration", 3600);
            session.addProperty("status", "scheduled");
            session.addProperty("showVideo", 1);
            server.collection("live_sessions").add(session);
        }
        return new StubServer.Reply(201, session);
    }

    private StubServer.Reply start(StubServer.Request request, java.util.regex.Matcher path) throws StubServer.ApiError {
        String user = userId(request);
        JsonObject session = session(path.group(1));
        synchronized (server) {
            if (!isTutorOf(session, user)) {
                // a student's start joins the running class
                if (!isEnrolled(session, user)) {
                    throw new StubServer.ApiError(403, "You are not enrolled in this class");
                }
                if (!"live".equals(session.get("status").getAsString())) {
                    throw new StubServer.ApiError(409, "TUTOR_NOT_STARTED");
                }
                return new StubServer.Reply(200, message("success"));
            }
            if ("ended".equals(session.get("status").getAsString())) {
                throw new StubServer.ApiError(410, "This live class has ended");
            }
            if (!"live".equals(session.get("status").getAsString())) {
                session.addProperty("status", "live");
                session.addProperty("startedAt", System.currentTimeMillis());
            }
        }
        return new StubServer.Reply(200, message("success"));
    }

    private StubServer.Reply join(StubServer.Request request, java.util.regex.Matcher path) throws StubServer.ApiError {
        String user = userId(request);
        JsonObject session = session(path.group(1));
        JsonObject data = new JsonObject();
        synchronized (server) {
            boolean tutor = isTutorOf(session, user);
            String status = session.get("status").getAsString();
            if ("true".equals(request.query.get("isTutor")) && !tutor) {
                throw new StubServer.ApiError(403, "You are not this class's tutor");
            }
            if (!tutor && !isEnrolled(session, user)) {
                throw new StubServer.ApiError(403, "You are not enrolled in this class");
            }
            if ("ended".equals(status)) {
                throw new StubServer.ApiError(410, "This live class has ended");
            }
            if (!tutor && !"live".equals(status)) {
                throw new StubServer.ApiError(409, "TUTOR_NOT_STARTED");
            }
            if (tutor && "1".equals(request.query.get("isExistingSession")) && !"live".equals(status)) {
                throw new StubServer.ApiError(409, "This live class is not running");
            }
            long left = session.get("duration").getAsLong();
            if (session.has("startedAt")) {
                left -= (System.currentTimeMillis() - session.get("startedAt").getAsLong()) / 1000;
            }
            for (String key : new String[]{"title", "tutorName", "hostedOnWeb", "showVideo", "showAspectRatio", "showFaceDetection",
                    "cameraProfileMobile", "lowQuality", "orientationMode", "entityId", "entityType", "batchCode", "tutorUserId"}) {
                if (session.has(key)) {
                    data.add(key, session.get(key));
                }
            }
            data.addProperty("appId", APP_ID);
            data.addProperty("uid", Integer.parseInt(user));
            data.addProperty("channelName", "live_" + session.get("id").getAsString());
            data.addProperty("agoraId", "rtc-" + UUID.randomUUID());
            data.addProperty("chatId", "rtm-" + UUID.randomUUID());
            data.addProperty("expectedDuration", Math.max(0, left));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new StubServer.Reply(200, reply);
    }

    private StubServer.Reply end(StubServer.Request request, java.util.regex.Matcher path) throws StubServer.ApiError {
        String user = userId(request);
        JsonObject session = session(path.group(1));
        synchronized (server) {
            if (isTutorOf(session, user)) {
                session.addProperty("status", "ended");
                session.addProperty("endedAt", System.currentTimeMillis());
                if (request.body.has("reason")) {
                    session.add("endReason", request.body.get("reason"));
                }
            } else {
                JsonObject leave = new JsonObject();
                leave.addProperty("id", server.nextId());
                leave.addProperty("sessionId", session.get("id").getAsString());
                leave.addProperty("userId", user);
                leave.addProperty("leftAt", System.currentTimeMillis());
                server.collection("live_attendance").add(leave);
            }
        }
        return new StubServer.Reply(200, message("success"));
    }

    /** The web host posts a signal of its running class. */
    private StubServer.Reply postSignal(StubServer.Request request, java.util.regex.Matcher path) throws StubServer.ApiError {
        String user = userId(request);
        JsonObject session = session(path.group(1));
        JsonObject signal = new JsonObject();
        synchronized (server) {
            if (!isTutorOf(session, user)) {
                throw new StubServer.ApiError(403, "You are not this class's tutor");
            }
            if (!"live".equals(session.get("status").getAsString())) {
                throw new StubServer.ApiError(409, "This live class is not running");
            }
            if (!session.has("signals")) {
                session.add("signals", new JsonArray());
            }
            signal.addProperty("type", request.body.get("type").getAsString());
            signal.addProperty("data", request.body.get("data").getAsString());
            session.getAsJsonArray("signals").add(signal);
        }
        return new StubServer.Reply(201, signal);
    }

    /** A student of the running class reads its signals from index "from" on, and its stream. */
    private StubServer.Reply signals(StubServer.Request request, java.util.regex.Matcher path) throws StubServer.ApiError {
        String user = userId(request);
        JsonObject session = session(path.group(1));
        JsonArray signals = new JsonArray();
        synchronized (server) {
            if (!isTutorOf(session, user) && !isEnrolled(session, user)) {
                throw new StubServer.ApiError(403, "You are not enrolled in this class");
            }
            if (!"live".equals(session.get("status").getAsString())) {
                throw new StubServer.ApiError(409, "This live class is not running");
            }
            JsonArray all = session.has("signals") ? session.getAsJsonArray("signals") : new JsonArray();
            for (int i = Integer.parseInt(request.query.getOrDefault("from", "0")); i < all.size(); i++) {
                signals.add(all.get(i));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("streamUrl", server.baseUrl() + "media/live_sessions/" + session.get("id").getAsString());
        reply.add("data", signals);
        return new StubServer.Reply(200, reply);
    }

    /** The batch a live class belongs to (entity type 1: the batch whose batchId is the entity id). */
    private JsonObject batchOf(String entityType, String entityId) {
        if (!"1".equals(entityType)) {
            return null;
        }
        for (JsonElement e : server.collection("batches")) {
            JsonObject batch = e.getAsJsonObject();
            if (batch.has("batchId") && batch.get("batchId").getAsString().equals(entityId)) {
                return batch;
            }
        }
        return null;
    }

    private boolean isEnrolled(JsonObject session, String user) {
        return StubServer.memberIds(batchOf(session.get("entityType").getAsString(), session.get("entityId").getAsString()), "students").contains(user);
    }

    private StubServer.Reply students(StubServer.Request request, java.util.regex.Matcher path) throws StubServer.ApiError {
        userId(request);
        Map<String, String> q = request.query;
        JsonArray students = new JsonArray();
        synchronized (server) {
            JsonObject batch = batchOf(q.get("entityType"), q.get("entityId"));
            if (batch != null && (q.get("batchCode") == null || q.get("batchCode").equals(batch.get("batchCode").getAsString()))) {
                for (String id : StubServer.memberIds(batch, "students")) {
                    JsonObject user = server.find("users", id);
                    if (user != null) {
                        JsonObject student = new JsonObject();
                        student.add("id", user.get("id"));
                        student.add("name", user.get("name"));
                        if (user.has("imageUrl")) {
                            student.add("imageUrl", user.get("imageUrl"));
                        }
                        students.add(student);
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", students);
        return new StubServer.Reply(200, reply);
    }
}
