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
        server.route("GET", "chats/categories", r::categories);
        server.route("GET", "chats/filters", r::filters);
        server.route("POST", "sms/count", r::smsCount);
        server.route("POST", "attachments/upload", r::upload);
        server.route("GET", "notifications/recipients", r::notificationRecipients);
        server.route("GET", "video_templates/(\\w+)/form", r::templateForm);
        server.route("POST", "video_templates/(\\w+)/requests", r::requestVideo);
        server.route("GET", "chats/recipients", r::recipients);
        server.route("POST", "chats/groups", r::createGroup);
        server.route("GET", "chats/conversations/(\\w+)/participants", r::participants);
        server.route("POST", "chats/conversations/(\\w+)/participants", r::addParticipants);
        server.route("PUT", "chats/conversations/(\\w+)/participants/(\\w+)", r::updateParticipant);
        server.route("DELETE", "chats/conversations/(\\w+)/participants/(\\w+)", r::removeParticipant);
        server.route("POST", "chats/categories/submit", r::submitCategories);
        server.route("GET", "home_data/(\\w+)", r::homeData);
        server.route("POST", "custom_notifications", r::sendNotification);
        server.route("GET", "chats/conversations/(\\w+)/messages", r::messages);
        server.route("POST", "chats/messages", r::sendMessage);
        server.route("POST", "chats/broadcasts", r::broadcast);
        server.route("GET", "notifications", r::notifications);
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
     * A page of the user's conversations of one type (1: the user's own, a study group among
     * them; 2: the students' groups), newest first as stored, each as the user sees it; filter
     * "unreplied" keeps those whose last message is someone else's, "disappearing" the
     * disappearing groups.
     * The first list also carries the header, the user type's new-chat options and, for a tutor,
     * the link to the students' groups.
     */
    private StubServer.Reply conversations(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject user = request.signedIn();
        int type = Integer.parseInt(request.query.getOrDefault("type", "1"));
        String filter = request.query.getOrDefault("filter", "");
        String search = request.query.getOrDefault("search", "").toLowerCase();
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "20"));
        int userId = user.get("id").getAsInt();
        String me = user.get("id").getAsString();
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
                boolean ofType = type == 1 ? contains(c.getAsJsonArray("participants"), me) : cType == type;
                boolean disappearing = c.has("disappearing") && c.get("disappearing").getAsBoolean();
                JsonObject last = c.has("lastMessageDetails") ? c.getAsJsonObject("lastMessageDetails") : null;
                boolean ok;
                if (filter.equals("disappearing")) {
                    ok = ofType && disappearing;
                } else if (filter.equals("unreplied")) {
                    ok = ofType && last != null && intOf(last, "lastMessageCreatedBy", userId) != userId;
                } else {
                    ok = ofType && !disappearing;
                }
                JsonObject seen = forViewer(c, me);
                if (ok && !search.isEmpty()) {
                    ok = seen.has("name") && seen.get("name").getAsString().toLowerCase().contains(search);
                }
                if (ok) {
                    matches.add(seen);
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
        JsonObject user = request.signedIn();
        JsonObject c = server.find("conversations", path.group(1));
        if (c == null || !visible(c, user)) {
            throw new StubServer.ApiError(404, "No conversation " + path.group(1));
        }
        JsonObject reply = forViewer(c, user.get("id").getAsString());
        int admin = isAdmin(c, user.get("id").getAsString()) ? 1 : 0;
        JsonObject rights = new JsonObject();
        rights.addProperty("canAddMembers", admin);
        rights.addProperty("canDeleteMembers", admin);
        rights.addProperty("canTurnOffReply", admin);
        reply.add("permissions", rights);
        return new StubServer.Reply(200, reply);
    }

    /**
     * The conversation as the user sees it: a one-to-one chat (peerUserId set) under the other
     * participant's name, and the user's own unread count (unread, by user).
     */
    private JsonObject forViewer(JsonObject c, String me) {
        JsonObject copy = c.deepCopy();
        JsonArray p = c.getAsJsonArray("participants");
        if (intOf(c, "peerUserId", 0) != 0) {
            String peer = p.get(p.get(0).getAsString().equals(me) ? 1 : 0).getAsString();
            copy.add("name", server.find("users", peer).get("name"));
            copy.addProperty("peerUserId", Integer.parseInt(peer));
        }
        JsonObject unread = c.has("unread") ? c.getAsJsonObject("unread") : new JsonObject();
        copy.remove("unread");
        copy.addProperty("unreadMessageCount", unread.has(me) ? unread.get(me).getAsInt() : 0);
        return copy;
    }

    /**
     * The children of the given categories (parents, comma separated; 0: the top level). A level
     * below the top takes several ticks; it is the last when none of its categories has children.
     */
    private StubServer.Reply categories(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        request.signedIn();
        java.util.List<String> parents = java.util.Arrays.asList(request.query.getOrDefault("parents", "0").split(","));
        JsonArray items = new JsonArray();
        boolean last = true;
        synchronized (server) {
            for (JsonElement e : server.collection("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (parents.contains(c.get("parentId").getAsString())) {
                    JsonObject item = c.deepCopy();
                    boolean children = false;
                    for (JsonElement o : server.collection("categories")) {
                        children |= o.getAsJsonObject().get("parentId").getAsString().equals(c.get("id").getAsString());
                    }
                    item.addProperty("hasChildren", children);
                    last &= !children;
                    items.add(item);
                }
            }
        }
        JsonObject reply = new JsonObject();
        boolean top = parents.equals(java.util.Collections.singletonList("0"));
        reply.addProperty("title", top ? "What are you preparing for?" : "Pick your subjects");
        reply.add("categories", items);
        reply.addProperty("isMultiSelect", !top);
        reply.addProperty("isLast", last);
        return new StubServer.Reply(200, reply);
    }

    /** Keeps the user's categories and sends them to the chats, where their community groups are. */
    private StubServer.Reply submitCategories(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject user = request.signedIn();
        JsonArray ids = request.body.getAsJsonArray("categoryIds");
        if (ids == null || ids.size() == 0) {
            throw new StubServer.ApiError(400, "No categories");
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("id", server.nextId());
        saved.addProperty("userId", user.get("id").getAsString());
        saved.add("categoryIds", ids);
        synchronized (server) {
            server.collection("user_categories").add(saved);
        }
        JsonObject reply = new JsonObject();
        reply.add("message", com.google.gson.JsonNull.INSTANCE);
        JsonObject deeplink = new JsonObject();
        deeplink.addProperty("screen", "SCREEN_CHATS");
        reply.add("deeplink", deeplink);
        return new StubServer.Reply(200, reply);
    }

    /** A user type's home; categoryPending while the signed-in user has chosen no categories. */
    private StubServer.Reply homeData(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        String userId = request.signedIn().get("id").getAsString();
        JsonObject home = server.find("home_data", path.group(1));
        if (home == null) {
            throw new StubServer.ApiError(404, "No home_data " + path.group(1));
        }
        boolean chosen = false;
        synchronized (server) {
            for (JsonElement e : server.collection("user_categories")) {
                chosen |= e.getAsJsonObject().get("userId").getAsString().equals(userId);
            }
        }
        JsonObject reply = home.deepCopy();
        reply.addProperty("categoryPending", !chosen);
        return new StubServer.Reply(200, reply);
    }

    private static java.util.Set<String> ids(String csv) {
        java.util.Set<String> set = new java.util.HashSet<>();
        for (String id : (csv == null ? "" : csv).split(",")) {
            if (!id.trim().isEmpty()) {
                set.add(id.trim());
            }
        }
        return set;
    }

    private static java.util.Set<String> ids(JsonObject body, String key) {
        return ids(body.has(key) ? body.get(key).getAsString() : null);
    }

    private static boolean contains(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isAdmin(JsonObject conversation, String userId) {
        return contains(conversation.getAsJsonArray("admins"), userId);
    }

    private JsonObject conversationFor(String id, JsonObject user, boolean adminOnly) throws StubServer.ApiError {
        JsonObject c = server.find("conversations", id);
        if (c == null || !visible(c, user)) {
            throw new StubServer.ApiError(404, "No conversation " + id);
        }
        if (adminOnly && !isAdmin(c, user.get("id").getAsString())) {
            throw new StubServer.ApiError(403, "You don't have required permission");
        }
        return c;
    }

    /** A user as the chat screens show them (ChatUser), with their rights in the conversation if given. */
    private JsonObject chatUser(JsonObject u, JsonObject conversation, String me) {
        JsonObject cu = new JsonObject();
        String id = u.get("id").getAsString();
        cu.addProperty("userId", Integer.parseInt(id));
        cu.addProperty("userType", intOf(u, "type", 0));
        cu.add("name", u.get("name"));
        if (u.has("mobile")) {
            cu.add("mobile", u.get("mobile"));
        }
        if (conversation != null) {
            cu.addProperty("isAdded", contains(conversation.getAsJsonArray("participants"), id));
            JsonObject rights = new JsonObject();
            JsonObject stored = conversation.has("replyOff") && contains(conversation.getAsJsonArray("replyOff"), id) ? null : rights;
            rights.addProperty("canReply", stored == null ? 0 : 1);
            rights.addProperty("isAdmin", isAdmin(conversation, id) ? 1 : 0);
            cu.add("permissions", rights);
        }
        JsonObject chat = chatWith(me, id, false);
        if (chat != null) {
            cu.addProperty("conversationId", chat.get("id").getAsInt());
        }
        return cu;
    }

    /** The one-to-one chat of the two users; with start, a new one where there is none. */
    private JsonObject chatWith(String me, String other, boolean start) {
        for (JsonElement e : server.collection("conversations")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray p = c.getAsJsonArray("participants");
            if (intOf(c, "peerUserId", 0) != 0 && contains(p, other) && contains(p, me)) {
                return c;
            }
        }
        if (!start) {
            return null;
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", server.nextId());
        c.addProperty("type", 1);
        JsonArray participants = new JsonArray();
        participants.add(me);
        participants.add(other);
        c.add("participants", participants);
        c.addProperty("peerUserId", Integer.parseInt(other));
        server.collection("conversations").add(c);
        return c;
    }

    /** The conversation's messages, oldest first, with their senders' names; the viewer has read them. */
    private StubServer.Reply messages(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject user = request.signedIn();
        JsonObject c = conversationFor(path.group(1), user, false);
        JsonArray list = new JsonArray();
        synchronized (server) {
            for (JsonElement e : server.collection("messages")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                if (m.get("conversationId").getAsString().equals(path.group(1))) {
                    m.add("createdByName", server.find("users", m.get("createdBy").getAsString()).get("name"));
                    list.add(m);
                }
            }
            if (c.has("unread")) {
                c.getAsJsonObject("unread").remove(user.get("id").getAsString());
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", list);
        reply.addProperty("total", list.size());
        return new StubServer.Reply(200, reply);
    }

    private static String messageOf(JsonObject body) throws StubServer.ApiError {
        String text = body.has("message") ? body.get("message").getAsString().trim() : "";
        if (text.isEmpty()) {
            throw new StubServer.ApiError(400, "Enter a message");
        }
        return text;
    }

    /** Adds the message to the conversation: its last message, unread by the other participants. */
    private JsonObject post(JsonObject c, String me, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("id", Integer.parseInt(server.nextId()));
        m.addProperty("conversationId", c.get("id").getAsInt());
        m.addProperty("message", text);
        m.addProperty("createdBy", Integer.parseInt(me));
        server.collection("messages").add(m);
        JsonObject last = new JsonObject();
        last.add("lastMessageId", m.get("id"));
        last.addProperty("lastMessage", text);
        last.add("lastMessageCreatedBy", m.get("createdBy"));
        c.add("lastMessageDetails", last);
        if (!c.has("unread")) {
            c.add("unread", new JsonObject());
        }
        JsonObject unread = c.getAsJsonObject("unread");
        for (JsonElement p : c.getAsJsonArray("participants")) {
            if (!p.getAsString().equals(me)) {
                unread.addProperty(p.getAsString(), intOf(unread, p.getAsString(), 0) + 1);
            }
        }
        return m;
    }

    /**
     * A message to a conversation its sender is in and may reply to, or, with conversationId 0, to
     * the one-to-one chat with receiverId, started on the first message.
     */
    private StubServer.Reply sendMessage(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject user = request.signedIn();
        String me = user.get("id").getAsString();
        String text = messageOf(request.body);
        String receiver = String.valueOf(intOf(request.body, "receiverId", 0));
        int id = intOf(request.body, "conversationId", 0);
        if (id == 0 && (receiver.equals(me) || server.find("users", receiver) == null)) {
            throw new StubServer.ApiError(404, "No user " + receiver);
        }
        synchronized (server) {
            JsonObject c = id != 0 ? conversationFor(String.valueOf(id), user, false) : chatWith(me, receiver, true);
            if (!contains(c.getAsJsonArray("participants"), me) || contains(c.getAsJsonArray("replyOff"), me)) {
                throw new StubServer.ApiError(403, "You can't reply in this chat");
            }
            return new StubServer.Reply(201, post(c, me, text));
        }
    }

    /**
     * A broadcast: the message goes to each recipient's one-to-one chat with the sender. The
     * recipients are userIds, or, with isAllSelected, the users the filters (batchIds, courseIds,
     * userTypes, appDownloads) let through less unselectedIds.
     */
    private StubServer.Reply broadcast(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        String me = request.signedIn().get("id").getAsString();
        String text = messageOf(request.body);
        JsonObject b = request.body;
        java.util.Set<String> to = ids(b, "userIds");
        if (b.has("isAllSelected") && b.get("isAllSelected").getAsBoolean()) {
            java.util.Set<String> groups = ids(b, "batchIds");
            groups.addAll(ids(b, "courseIds"));
            for (JsonObject u : recipientsOf(me, "", groups, ids(b, "userTypes"), ids(b, "appDownloads"))) {
                to.add(u.get("id").getAsString());
            }
            to.removeAll(ids(b, "unselectedIds"));
        }
        int sent = 0;
        synchronized (server) {
            for (String id : to) {
                if (!id.equals(me) && server.find("users", id) != null) {
                    post(chatWith(me, id, true), me, text);
                    sent++;
                }
            }
        }
        if (sent == 0) {
            throw new StubServer.ApiError(400, "No recipients");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("sent", sent);
        return new StubServer.Reply(201, reply);
    }

    /**
     * The recipient filters. Without a type: the user types, all batches and courses and the
     * app-download choices; type 1 (batches) or 2 (courses): a page of those, searched by name.
     */
    private StubServer.Reply filters(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        request.signedIn();
        String type = request.query.get("type");
        String search = request.query.getOrDefault("search", "").toLowerCase();
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "20"));
        JsonArray batches = new JsonArray();
        JsonArray courses = new JsonArray();
        int total = 0;
        synchronized (server) {
            for (JsonElement e : server.collection("chat_filters")) {
                JsonObject f = e.getAsJsonObject();
                String kind = f.get("kind").getAsString();
                boolean wanted = type == null || (type.equals("1") && kind.equals("batch")) || (type.equals("2") && kind.equals("course"));
                if (!wanted || !f.get("name").getAsString().toLowerCase().contains(search)) {
                    continue;
                }
                total++;
                if (type != null && (total <= (page - 1) * limit || total > page * limit)) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("id", f.get("id"));
                item.add("name", f.get("name"));
                (kind.equals("batch") ? batches : courses).add(item);
            }
        }
        JsonObject data = new JsonObject();
        JsonObject batchData = new JsonObject();
        batchData.add("batchesList", batches);
        JsonObject courseData = new JsonObject();
        courseData.add("coursesList", courses);
        data.add("batchData", batchData);
        data.add("courseData", courseData);
        JsonObject userType = new JsonObject();
        JsonArray types = new JsonArray();
        JsonArray downloads = new JsonArray();
        if (type == null) {
            String[] names = {"Tutors", "Students", "Parents"};
            for (int i = 0; i < names.length; i++) {
                types.add(gsonPair(i + 1, names[i]));
            }
            downloads.add(gsonPair(1, "Downloaded the app"));
            downloads.add(gsonPair(2, "Not downloaded the app"));
            JsonObject appDownloads = new JsonObject();
            appDownloads.addProperty("title", "App downloads");
            appDownloads.add("options", downloads);
            data.add("appDownloads", appDownloads);
        }
        userType.add("userTypeList", types);
        data.add("userType", userType);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("total", total);
        return new StubServer.Reply(200, reply);
    }

    private static JsonObject gsonPair(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    /**
     * A page of the users the signed-in user may write to (recipientsOf), searched by name or
     * number and narrowed by the filters. A student's group takes at most 10.
     */
    private StubServer.Reply recipients(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject user = request.signedIn();
        String me = user.get("id").getAsString();
        java.util.Set<String> groups = ids(request.query.get("batchIds"));
        groups.addAll(ids(request.query.get("courseIds")));
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "20"));
        JsonObject conversation = request.query.containsKey("conversationId")
                ? conversationFor(request.query.get("conversationId"), user, false) : null;
        java.util.List<JsonObject> all = recipientsOf(me, request.query.getOrDefault("search", "").toLowerCase(), groups,
                ids(request.query.get("userTypes")), ids(request.query.get("appDownloads")));
        JsonArray users = new JsonArray();
        synchronized (server) {
            for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
                users.add(chatUser(all.get(i), conversation, me));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("users", users);
        reply.addProperty("totalCount", all.size());
        reply.addProperty("maxParticipants", intOf(user, "type", 0) == 2 ? 10 : -1);
        return new StubServer.Reply(200, reply);
    }

    /**
     * The users other than me whose name or number holds search: in one of the groups (batches,
     * courses), of one of the user types, having downloaded the app (1) or not (2), where given.
     */
    private java.util.List<JsonObject> recipientsOf(String me, String search, java.util.Set<String> groups,
            java.util.Set<String> types, java.util.Set<String> downloads) {
        java.util.Set<String> members = new java.util.HashSet<>();
        java.util.List<JsonObject> users = new java.util.ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.collection("chat_filters")) {
                JsonObject f = e.getAsJsonObject();
                if (groups.contains(f.get("id").getAsString())) {
                    for (JsonElement m : f.getAsJsonArray("userIds")) {
                        members.add(m.getAsString());
                    }
                }
            }
            for (JsonElement e : server.collection("users")) {
                JsonObject u = e.getAsJsonObject();
                String id = u.get("id").getAsString();
                String text = (u.get("name").getAsString() + " " + (u.has("mobile") ? u.get("mobile").getAsString() : "")).toLowerCase();
                boolean downloaded = u.has("appDownloaded") && u.get("appDownloaded").getAsBoolean();
                if (!id.equals(me) && text.contains(search)
                        && (groups.isEmpty() || members.contains(id))
                        && (types.isEmpty() || types.contains(String.valueOf(intOf(u, "type", 0))))
                        && (downloads.isEmpty() || downloads.contains(downloaded ? "1" : "2"))) {
                    users.add(u);
                }
            }
        }
        return users;
    }

    /** A new group of the signed-in user (its admin) and the given users. */
    private StubServer.Reply createGroup(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject user = request.signedIn();
        String name = request.body.has("name") ? request.body.get("name").getAsString().trim() : "";
        JsonArray ids = request.body.getAsJsonArray("participantIds");
        if (name.isEmpty() || ids == null || ids.size() == 0) {
            throw new StubServer.ApiError(400, "A group needs a name and participants");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", server.nextId());
        c.addProperty("name", name);
        c.addProperty("type", intOf(user, "type", 0) == 2 ? 2 : 1);
        JsonArray participants = new JsonArray();
        participants.add(user.get("id").getAsString());
        for (JsonElement id : ids) {
            if (!contains(participants, id.getAsString())) {
                participants.add(id.getAsString());
            }
        }
        c.add("participants", participants);
        JsonArray admins = new JsonArray();
        admins.add(user.get("id").getAsString());
        c.add("admins", admins);
        synchronized (server) {
            server.collection("conversations").add(c);
        }
        return new StubServer.Reply(201, c);
    }

    private StubServer.Reply participants(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject user = request.signedIn();
        JsonObject c = conversationFor(path.group(1), user, false);
        String search = request.query.getOrDefault("search", "").toLowerCase();
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "20"));
        JsonArray list = new JsonArray();
        int total = 0;
        synchronized (server) {
            for (JsonElement id : c.getAsJsonArray("participants")) {
                JsonObject u = server.find("users", id.getAsString());
                if (u != null && u.get("name").getAsString().toLowerCase().contains(search)
                        && ++total > (page - 1) * limit && total <= page * limit) {
                    list.add(chatUser(u, c, user.get("id").getAsString()));
                }
            }
        }
        JsonObject inner = new JsonObject();
        inner.add("participantList", list);
        inner.addProperty("totalCount", total);
        JsonObject reply = new JsonObject();
        reply.add("participantsResponse", inner);
        return new StubServer.Reply(200, reply);
    }

    /** Adds users to a group (admins only); canReply 0 adds them with replies off. */
    private StubServer.Reply addParticipants(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject c = conversationFor(path.group(1), request.signedIn(), true);
        synchronized (server) {
            JsonArray participants = c.getAsJsonArray("participants");
            for (JsonElement id : request.body.getAsJsonArray("userIds")) {
                if (server.find("users", id.getAsString()) != null && !contains(participants, id.getAsString())) {
                    participants.add(id.getAsString());
                    setReplyOff(c, id.getAsString(), request.body.has("canReply") && request.body.get("canReply").getAsInt() == 0);
                }
            }
        }
        return new StubServer.Reply(200, c);
    }

    private static void setReplyOff(JsonObject c, String userId, boolean off) {
        if (!c.has("replyOff")) {
            c.add("replyOff", new JsonArray());
        }
        JsonArray replyOff = c.getAsJsonArray("replyOff");
        replyOff.remove(new com.google.gson.JsonPrimitive(userId));
        if (off) {
            replyOff.add(userId);
        }
    }

    /** Turns a participant's replies on (canReply 1) or off (0); admins only. */
    private StubServer.Reply updateParticipant(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject c = conversationFor(path.group(1), request.signedIn(), true);
        if (!contains(c.getAsJsonArray("participants"), path.group(2))) {
            throw new StubServer.ApiError(404, "No participant " + path.group(2));
        }
        synchronized (server) {
            setReplyOff(c, path.group(2), request.body.get("canReply").getAsInt() == 0);
        }
        return new StubServer.Reply(200, c);
    }

    /** Removes a participant (admins only; an admin is not removed). */
    private StubServer.Reply removeParticipant(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject c = conversationFor(path.group(1), request.signedIn(), true);
        if (isAdmin(c, path.group(2))) {
            throw new StubServer.ApiError(400, "An admin can't be removed");
        }
        synchronized (server) {
            if (!c.getAsJsonArray("participants").remove(new com.google.gson.JsonPrimitive(path.group(2)))) {
                throw new StubServer.ApiError(404, "No participant " + path.group(2));
            }
        }
        return new StubServer.Reply(200, c);
    }

    /** Keeps a custom notification and delivers it if it is due. */
    private StubServer.Reply sendNotification(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject sent = request.body.deepCopy();
        sent.addProperty("id", server.nextId());
        sent.addProperty("createdBy", request.signedIn().get("id").getAsString());
        synchronized (server) {
            server.collection("custom_notifications").add(sent);
            deliver(sent);
        }
        return new StubServer.Reply(201, sent);
    }

    /** A user's notifications (the plain listing), once the scheduled ones due by now are delivered. */
    private StubServer.Reply notifications(StubServer.Request request, Matcher path) {
        synchronized (server) {
            for (JsonElement e : server.collection("custom_notifications")) {
                deliver(e.getAsJsonObject());
            }
        }
        return new StubServer.Reply(200, server.list("notifications", request.query, n -> true));
    }

    /**
     * A custom notification not yet delivered that is due (to send now: no scheduledAt; or
     * scheduled for a time that has passed: "yyyy-MM-dd HH:mm:ss" GMT, as CreateNotificationsActivity
     * sends it) reaches the notifications of the users in its batches and courses (the recipient
     * filters' groups).
     */
    private void deliver(JsonObject sent) {
        String at = sent.has("scheduledAt") ? sent.get("scheduledAt").getAsString() : "";
        String now = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now());
        if (sent.has("delivered") || at.compareTo(now) > 0) {
            return;
        }
        sent.addProperty("delivered", true);
        java.util.Set<String> groups = new java.util.HashSet<>();
        for (String key : new String[]{"batchIdArr", "courseIdArr"}) {
            if (sent.has(key)) {
                for (JsonElement id : sent.getAsJsonArray(key)) {
                    groups.add(id.getAsString());
                }
            }
        }
        synchronized (server) {
            java.util.Set<String> users = new java.util.HashSet<>();
            for (JsonElement e : server.collection("chat_filters")) {
                if (groups.contains(e.getAsJsonObject().get("id").getAsString())) {
                    for (JsonElement id : e.getAsJsonObject().getAsJsonArray("userIds")) {
                        users.add(id.getAsString());
                    }
                }
            }
            for (String userId : users) {
                JsonObject n = new JsonObject();
                n.addProperty("id", server.nextId());
                n.addProperty("userId", userId);
                n.add("title", sent.get("notificationType"));
                n.add("message", sent.get("notificationText"));
                n.addProperty("seen", false);
                server.collection("notifications").add(n);
            }
        }
    }

    /** The tutor's batches or courses (the recipient filters' groups) as notification recipients. */
    private StubServer.Reply notificationRecipients(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        request.signedIn();
        String type = request.query.getOrDefault("type", "batch");
        JsonArray list = new JsonArray();
        synchronized (server) {
            for (JsonElement e : server.collection("chat_filters")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("kind").getAsString().equals(type)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("value", f.get("id").getAsInt());
                    item.add("name", f.get("name"));
                    list.add(item);
                }
            }
        }
        JsonObject responseData = new JsonObject();
        responseData.add(type.equals("course") ? "courseData" : "batchData", list);
        JsonObject data = new JsonObject();
        data.add("responseData", responseData);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new StubServer.Reply(200, reply);
    }

    /** A video template's form, its fields filled for the given batch or course. */
    private StubServer.Reply templateForm(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        request.signedIn();
        JsonObject template = server.find("video_templates", path.group(1));
        if (template == null) {
            throw new StubServer.ApiError(404, "No template " + path.group(1));
        }
        String batchId = request.query.get("batchId");
        String courseId = request.query.get("courseId");
        JsonObject target = server.find("chat_filters", batchId != null ? batchId : String.valueOf(courseId));
        if (target == null) {
            throw new StubServer.ApiError(400, "A batch or a course is needed");
        }
        JsonObject form = new JsonObject();
        form.addProperty("templateId", path.group(1));
        form.add("title", template.get("title"));
        if (batchId != null) {
            form.addProperty("batchId", batchId);
        } else {
            form.addProperty("courseId", courseId);
        }
        JsonArray fields = new JsonArray();
        for (JsonElement e : template.getAsJsonArray("fields")) {
            JsonObject field = e.getAsJsonObject().deepCopy();
            if (field.get("key").getAsString().equals("name")) {
                field.add("value", target.get("name"));
            }
            fields.add(field);
        }
        form.add("fields", fields);
        return new StubServer.Reply(200, form);
    }

    /** A filled template form, kept as the user's request for its video (video_requests); its required fields must be filled. */
    private StubServer.Reply requestVideo(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject user = request.signedIn();
        JsonObject template = server.find("video_templates", path.group(1));
        if (template == null) {
            throw new StubServer.ApiError(404, "No template " + path.group(1));
        }
        JsonObject filled = new JsonObject();
        for (JsonElement e : request.body.has("fields") ? request.body.getAsJsonArray("fields") : new JsonArray()) {
            filled.add(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject().get("value"));
        }
        for (JsonElement e : template.getAsJsonArray("fields")) {
            JsonObject field = e.getAsJsonObject();
            JsonElement value = filled.get(field.get("key").getAsString());
            if (field.has("required") && field.get("required").getAsBoolean() && (value == null || value.isJsonNull() || value.getAsString().isEmpty())) {
                throw new StubServer.ApiError(400, "Enter " + field.get("label").getAsString());
            }
        }
        JsonObject kept = request.body.deepCopy();
        kept.addProperty("id", server.nextId());
        kept.addProperty("templateId", path.group(1));
        kept.add("userId", user.get("id"));
        synchronized (server) {
            server.collection("video_requests").add(kept);
        }
        return new StubServer.Reply(201, kept);
    }

    /** SMS units of a text: 160 characters a unit; how full the last one is, in per cent. */
    private StubServer.Reply smsCount(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        request.signedIn();
        int length = request.body.has("text") ? request.body.get("text").getAsString().length() : 0;
        int units = (length + 159) / 160;
        JsonObject reply = new JsonObject();
        reply.addProperty("smsLength", units);
        reply.addProperty("smsPercentage", length == 0 ? 0f : (length - (units - 1) * 160) * 100f / 160);
        JsonArray info = new JsonArray();
        info.add("One SMS unit holds 160 characters.");
        info.add("This text takes " + units + " unit(s) for each recipient.");
        reply.add("infoMessageList", info);
        return new StubServer.Reply(200, reply);
    }

    /** Keeps an uploaded file (base64 data) and answers with its address. */
    private StubServer.Reply upload(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        request.signedIn();
        byte[] data = java.util.Base64.getDecoder().decode(request.body.get("data").getAsString());
        JsonObject saved = new JsonObject();
        String id = server.nextId();
        saved.addProperty("id", id);
        saved.add("fileName", request.body.get("fileName"));
        saved.addProperty("size", data.length);
        saved.addProperty("url", "https://files.valmera.test/attachments/" + id + "/" + request.body.get("fileName").getAsString());
        synchronized (server) {
            server.collection("attachments").add(saved);
        }
        return new StubServer.Reply(201, saved);
    }
}
