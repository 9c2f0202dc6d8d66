// Part of the backend stand-in: fee instalments (fee_transactions) that are unpaid, their total,
// reminders, online payment and payments recorded by the tutor.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class FeesRoutes {
    private final StubServer server;

    private FeesRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        FeesRoutes r = new FeesRoutes(server);
        server.route("GET", "fees/unpaid/summary", (req, m) -> r.summary(req));
        server.route("GET", "fees/unpaid", (req, m) -> r.unpaid(req));
        server.route("POST", "fees/reminders", (req, m) -> r.reminder(req));
        server.route("POST", "fees/pay", (req, m) -> r.pay(req));
        server.route("POST", "fees/record", (req, m) -> r.record(req));
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static double withTax(JsonObject t) {
        double amount = t.get("discountedAmount").getAsDouble();
        return t.get("taxType").getAsInt() == 1 ? amount + amount * t.get("taxValue").getAsDouble() / 100 : amount;
    }

    /** Whether the user may see the instalment: its tutor, its student, or the student's parent. */
    private static boolean mine(JsonObject t, JsonObject user) {
        String id = user.get("id").getAsString();
        switch (user.get("type").getAsInt()) {
            case 1:
                return id.equals(s(t, "tutorId"));
            case 2:
                return id.equals(s(t, "studentId"));
            case 3:
                return id.equals(s(t, "parentId"));
            default:
                return false;
        }
    }

    /** The user's unpaid instalments by due date (fromDate..toDate, yyyy-MM-dd), batches and search. */
    private List<JsonObject> matching(StubServer.Request req) throws StubServer.ApiError {
        JsonObject user = req.signedIn();
        String from = req.query.get("fromDate");
        String to = req.query.get("toDate");
        Set<String> batches = new HashSet<>();
        if (req.query.get("batchIds") != null && !req.query.get("batchIds").isEmpty()) {
            batches.addAll(Arrays.asList(req.query.get("batchIds").split(",")));
        }
        String search = req.query.getOrDefault("search", "").toLowerCase();
        boolean byName = user.get("type").getAsInt() == 1;
        List<JsonObject> out = new ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.collection("fee_transactions")) {
                JsonObject t = e.getAsJsonObject();
                String day = s(t, "dueDate").length() >= 10 ? s(t, "dueDate").substring(0, 10) : "";
                String text = (s(t, "transactionName") + (byName ? " " + s(t.getAsJsonObject("student"), "name") : "")).toLowerCase();
                if (mine(t, user) && !t.get("paid").getAsBoolean()
                        && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)
                        && (batches.isEmpty() || batches.contains(s(t, "batchId")))
                        && text.contains(search)) {
                    out.add(t);
                }
            }
        }
        out.sort(Comparator.comparing(t -> s(t, "dueDate")));
        return out;
    }

    private StubServer.Reply summary(StubServer.Request req) throws StubServer.ApiError {
        double total = 0;
        for (JsonObject t : matching(req)) {
            total += withTax(t);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("amount", total);
        JsonObject settings = server.find("fee_settings", req.user.get("id").getAsString());
        summary.addProperty("taxValue", settings == null ? 0 : settings.get("taxValue").getAsDouble());
        JsonObject reply = new JsonObject();
        reply.add("unpaidSummary", summary);
        return new StubServer.Reply(200, reply);
    }

    private StubServer.Reply unpaid(StubServer.Request req) throws StubServer.ApiError {
        List<JsonObject> all = matching(req);
        int limit = Integer.parseInt(req.query.getOrDefault("limit", "10"));
        int page = Integer.parseInt(req.query.getOrDefault("page", "1"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            data.add(all.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("total", all.size());
        reply.addProperty("page", page);
        return new StubServer.Reply(200, reply);
    }

    private JsonObject transaction(JsonElement id) throws StubServer.ApiError {
        JsonObject t = server.find("fee_transactions", id.getAsString());
        if (t == null) {
            throw new StubServer.ApiError(404, "No instalment " + id);
        }
        return t;
    }

    /** The request's instalment (transactionId): the calling tutor's, active and unpaid, else notActive. */
    private JsonObject tutorsActiveUnpaid(StubServer.Request req, String notActive) throws StubServer.ApiError {
        JsonObject user = TestsFeesRoutes.tutor(req);
        JsonObject t = transaction(req.body.get("transactionId"));
        if (!mine(t, user)) {
            throw new StubServer.ApiError(403, "Not your student's instalment");
        }
        if (t.get("paid").getAsBoolean() || t.get("isActive").getAsInt() != 1) {
            throw new StubServer.ApiError(400, notActive);
        }
        return t;
    }

    /** Only the instalment's tutor reminds, and only of an active unpaid one. */
    private StubServer.Reply reminder(StubServer.Request req) throws StubServer.ApiError {
        JsonObject t = tutorsActiveUnpaid(req, "Only an active unpaid instalment can be reminded of");
        JsonObject reminder = new JsonObject();
        reminder.addProperty("id", server.nextId());
        reminder.add("transactionId", t.get("id"));
        reminder.add("studentId", t.get("studentId"));
        synchronized (server) {
            server.collection("fee_reminders").add(reminder);
        }
        return new StubServer.Reply(201, reminder);
    }

    /**
     * A student or parent pays active unpaid instalments of their own: online (razorpayId, the
     * amount in paise of the instalments with tax) or through the EMI partner (emiReference).
     */
    private StubServer.Reply pay(StubServer.Request req) throws StubServer.ApiError {
        JsonObject user = req.signedIn();
        if (user.get("type").getAsInt() == 1) {
            throw new StubServer.ApiError(403, "A tutor records payments instead");
        }
        List<JsonObject> paying = new ArrayList<>();
        long due = 0;
        for (JsonElement id : TestsFeesRoutes.array(req.body, "transactionIds")) {
            JsonObject t = transaction(id);
            if (!mine(t, user) || t.get("paid").getAsBoolean() || t.get("isActive").getAsInt() != 1) {
                throw new StubServer.ApiError(400, "Instalment " + id + " can't be paid");
            }
            paying.add(t);
            due += Math.round(withTax(t) * 100);
        }
        if (paying.isEmpty()) {
            throw new StubServer.ApiError(400, "Nothing to pay");
        }
        String reference = s(req.body, "razorpayId").isEmpty() ? s(req.body, "emiReference") : s(req.body, "razorpayId");
        if (reference.isEmpty()) {
            throw new StubServer.ApiError(400, "No payment");
        }
        synchronized (server) {
            for (JsonElement e : server.collection("fee_payments")) {
                if (reference.equals(s(e.getAsJsonObject(), "reference"))) {
                    throw new StubServer.ApiError(409, "Payment already used");
                }
            }
        }
        if (req.body.has("razorpayId") && Math.abs(req.body.get("amount").getAsLong() - due) > 1) {
            throw new StubServer.ApiError(400, "Amount does not match the instalments");
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("id", server.nextId());
        payment.addProperty("reference", reference);
        payment.addProperty("amountPaise", due);
        payment.addProperty("userId", user.get("id").getAsString());
        synchronized (server) {
            for (JsonObject t : paying) {
                t.addProperty("paid", true);
            }
            server.collection("fee_payments").add(payment);
        }
        return new StubServer.Reply(201, payment);
    }

    /** The tutor records a payment received outside the app for an active unpaid instalment. */
    private StubServer.Reply record(StubServer.Request req) throws StubServer.ApiError {
        JsonObject t = tutorsActiveUnpaid(req, "Make Instalment active first !!");
        if (req.body.get("amount").getAsDouble() <= 0) {
            throw new StubServer.ApiError(400, "Enter the amount received");
        }
        synchronized (server) {
            t.addProperty("paid", true);
            t.addProperty("paidVia", s(req.body, "mode"));
        }
        return new StubServer.Reply(200, t);
    }
}
