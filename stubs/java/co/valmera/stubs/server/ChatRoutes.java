// Part of the backend stand-in (StubServer): the chat and notification routes that plain CRUD can't serve.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;

final class ChatRoutes {
    private final StubServer server;

    private ChatRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        ChatRoutes r = new ChatRoutes(server);
        server.route("GET", "chats/conversations", r::conversations);
        server.route("GET", "chats/conversations/(\\w+)", r::conversation);
    }

    private static JsonObject signedIn(StubServer.Request request) throws StubServer.ApiError {
        if (request.user == null) {
            throw new StubServer.ApiError(401, "Not signed in");
        }
        return request.user;
    }

    private static int intOf(JsonObject o, String key, int fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : fallback;
    }

    /** Whether the user sees the conversation: a participant, or a tutor looking at students' groups. */
    private static boolean visible(JsonObject c, JsonObject user) {
        String id = user.get("id").getAsString();
        for (JsonElement p : c.getAsJsonArray("participants")) {
            if (p.getAsString().equals(id)) {
                return true;
            }
        }
        return intOf(c, "type", 1) == 2 && intOf(user, "type", 0) == 1;
    }

    /**
     * A page of the user's conversations of one type, newest first as stored; filter "unreplied"
     * keeps those whose last message is someone else's, "disappearing" the disappearing groups.
     * The first list also carries the header, the user type's new-chat options and, for a tutor,
     * the link to the students' groups.
     */
    private StubServer.Reply conversations(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject user = signedIn(request);
        int type = Integer.parseInt(request.query.getOrDefault("type", "1"));
        String filter = request.query.getOrDefault("filter", "");
        String search = request.query.getOrDefault("search", "").toLowerCase();
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "20"));
        int userId = user.get("id").getAsInt();
        JsonArray matches = new JsonArray();
        int studentGroups = 0;
        synchronized (server) {
            for (JsonElement e : server.collection("conversations")) {
                JsonObject c = e.getAsJsonObject();
                if (!visible(c, user)) {
                    continue;
                }
                int cType = intOf(c, "type", 1);
                studentGroups += cType == 2 ? 1 : 0;
                boolean disappearing = c.has("disappearing") && c.get("disappearing").getAsBoolean();
                JsonObject last = c.has("lastMessageDetails") ? c.getAsJsonObject("lastMessageDetails") : null;
                boolean ok;
                if (filter.equals("disappearing")) {
                    ok = disappearing;
                } else if (filter.equals("unreplied")) {
                    ok = cType == type && last != null && intOf(last, "lastMessageCreatedBy", userId) != userId;
                } else {
                    ok = cType == type && !disappearing;
                }
                if (ok && !search.isEmpty()) {
                    ok = c.has("name") && c.get("name").getAsString().toLowerCase().contains(search);
                }
                if (ok) {
                    matches.add(c.deepCopy());
                }
            }
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(matches.size(), page * limit); i++) {
            items.add(matches.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("conversationList", items);
        reply.addProperty("total", matches.size());
        reply.addProperty("title", filter.equals("unreplied") ? "Awaiting your reply"
                : filter.equals("disappearing") ? "Disappearing groups" : "MESSAGES (" + matches.size() + ")");
        if (filter.isEmpty()) {
            reply.addProperty("header", type == 2 ? "Study groups of your students" : "Chats");
            JsonArray options = new JsonArray();
            for (JsonElement e : server.collection("chat_options")) {
                if (intOf(e.getAsJsonObject(), "userType", 0) == intOf(user, "type", 0)) {
                    options.add(e);
                }
            }
            reply.add("options", options);
            if (type == 1 && intOf(user, "type", 0) == 1 && studentGroups > 0) {
                JsonObject groups = new JsonObject();
                groups.addProperty("title", "Student groups (" + studentGroups + ")");
                JsonObject deeplink = new JsonObject();
                deeplink.addProperty("screen", "SCREEN_STUDENT_GROUPS");
                groups.add("deeplink", deeplink);
                reply.add("studentGroups", groups);
            }
        }
        return new StubServer.Reply(200, reply);
    }

    private StubServer.Reply conversation(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject user = signedIn(request);
        JsonObject c = server.find("conversations", path.group(1));
        if (c == null || !visible(c, user)) {
            throw new StubServer.ApiError(404, "No conversation " + path.group(1));
        }
        return new StubServer.Reply(200, c);
    }
}
