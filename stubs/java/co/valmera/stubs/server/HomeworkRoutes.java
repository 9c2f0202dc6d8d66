// Part of the backend stand-in (not part of this repository): a tutor's review of one student's
// homework (`homework_submissions` joined with its `homework`), the status with a remark, and
// reminders (`homework_reminders`; the SMS goes to the log).
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

final class HomeworkRoutes {
    /** The statuses a tutor may set, and every status's label and colour. */
    static final List<String> REVIEW_STATUSES = Arrays.asList("submitted", "approved", "rejected");
    private static final String[][] LABELS = {
            {"submitted", "Submitted", "#009AE0"}, {"approved", "Approved", "#2DA94F"}, {"rejected", "Rejected", "#FF4058"},
            {"pending", "Pending", "#FFA000"}, {"not submitted", "Not Submitted", "#9E9E9E"}};

    private final StubServer server;

    private HomeworkRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        HomeworkRoutes r = new HomeworkRoutes(server);
        server.route("GET", "homework/([^/]+)/students/([^/]+)", r::detail);
        server.route("PUT", "homework/([^/]+)/students/([^/]+)/status", r::saveStatus);
        server.route("POST", "homework/([^/]+)/students/([^/]+)/remind", r::remind);
    }

    /** The submission of the path's homework, if the caller may see it (its student, or the batch's faculty). */
    private JsonObject submission(StubServer.Request request, Matcher path, boolean facultyOnly) throws StubServer.ApiError {
        request.signedIn();
        JsonObject homework = server.find("homework", path.group(1));
        JsonObject submission = server.find("homework_submissions", path.group(2));
        String batchId = request.query.get("batchId");
        if (homework == null || submission == null || !homework.get("id").getAsString().equals(submission.get("homeworkId").getAsString())
                || batchId != null && !batchId.equals(homework.get("batchId").getAsString())) {
            throw new StubServer.ApiError(404, "No such homework");
        }
        String userId = request.user.get("id").getAsString();
        if (!isFaculty(homework.get("batchId").getAsString(), userId)
                && (facultyOnly || !userId.equals(submission.get("studentId").getAsString()))) {
            throw new StubServer.ApiError(403, "Only the batch's faculty can review homework");
        }
        return submission;
    }

    private boolean isFaculty(String batchId, String userId) {
        for (JsonElement e : server.collection("batches")) {
            JsonObject batch = e.getAsJsonObject();
            if (batch.has("batchId") && batch.get("batchId").getAsString().equals(batchId)) {
                if (batch.has("ownerId") && batch.get("ownerId").getAsString().equals(userId)
                        || StubServer.memberIds(batch, "faculties").contains(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject detailOf(JsonObject submission) {
        JsonObject homework = server.find("homework", submission.get("homeworkId").getAsString());
        JsonObject detail = new JsonObject();
        synchronized (server) {
            for (String key : new String[]{"studentName", "imageUrl", "status", "submittedOn", "tutorRemarks", "answers", "remarksAttachments"}) {
                if (submission.has(key)) {
                    detail.add(key, submission.get(key).deepCopy());
                }
            }
            detail.add("submissionDate", homework.get("submissionDate"));
            detail.add("showOnPendingState", homework.get("showOnPendingState"));
        }
        for (String[] label : LABELS) {
            if (label[0].equals(submission.get("status").getAsString())) {
                detail.addProperty("statusValue", label[1]);
                detail.addProperty("statusColor", label[2]);
            }
        }
        return detail;
    }

    private StubServer.Reply detail(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        return new StubServer.Reply(200, detailOf(submission(request, path, false)));
    }

    /**
     * Sets a reviewed status (submitted, approved or rejected) with the remark and its files: files
     * the remark keeps (by id) stay, new ones must be uploaded first (an address) and get ids.
     * Work not handed in can be given a status only where its homework allows it.
     */
    private StubServer.Reply saveStatus(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject submission = submission(request, path, true);
        JsonObject homework = server.find("homework", path.group(1));
        String status = request.body.has("status") ? request.body.get("status").getAsString().toLowerCase() : "";
        if (!REVIEW_STATUSES.contains(status)) {
            throw new StubServer.ApiError(400, "Status must be submitted, approved or rejected");
        }
        String current = submission.get("status").getAsString();
        if (!REVIEW_STATUSES.contains(current) && homework.get("showOnPendingState").getAsInt() != 1) {
            throw new StubServer.ApiError(409, "The student has not submitted this homework yet");
        }
        JsonArray kept = submission.has("remarksAttachments") ? submission.getAsJsonArray("remarksAttachments") : new JsonArray();
        JsonArray files = new JsonArray();
        JsonArray sent = request.body.has("remarkAttachments") ? request.body.getAsJsonArray("remarkAttachments") : new JsonArray();
        for (JsonElement e : sent) {
            JsonObject file = e.getAsJsonObject();
            JsonObject saved = null;
            if (file.has("id")) {
                for (JsonElement k : kept) {
                    if (k.getAsJsonObject().get("id").getAsString().equals(file.get("id").getAsString())) {
                        saved = k.getAsJsonObject();
                    }
                }
                if (saved == null) {
                    throw new StubServer.ApiError(400, "No remark attachment " + file.get("id").getAsString());
                }
            } else {
                String url = file.has("attachment") && !file.get("attachment").isJsonNull() ? file.get("attachment").getAsString() : "";
                if (url.trim().isEmpty()) {
                    throw new StubServer.ApiError(400, "Attachments must be uploaded first");
                }
                saved = new JsonObject();
                saved.addProperty("id", Integer.parseInt(server.nextId()));
                saved.addProperty("url", url);
                saved.addProperty("fileName", file.has("filename") && !file.get("filename").isJsonNull()
                        ? file.get("filename").getAsString() : url.substring(url.lastIndexOf('/') + 1));
            }
            files.add(saved);
        }
        String remarks = request.body.has("remarks") ? request.body.get("remarks").getAsString() : "";
        synchronized (server) {
            submission.addProperty("status", status);
            submission.addProperty("tutorRemarks", remarks);
            submission.add("remarksAttachments", files);
            submission.addProperty("reviewedBy", request.user.get("id").getAsString());
        }
        if (request.body.has("sendSMS") && request.body.get("sendSMS").getAsBoolean()) {
            System.out.println("[stub-server] SMS to " + submission.get("studentName").getAsString() + ": your homework \""
                    + homework.get("title").getAsString() + "\" is " + status + (remarks.isEmpty() ? "" : ". Remark: " + remarks));
        }
        return new StubServer.Reply(200, detailOf(submission));
    }

    /** Reminds a student who still has to hand the homework in. */
    private StubServer.Reply remind(StubServer.Request request, Matcher path) throws StubServer.ApiError {
        JsonObject submission = submission(request, path, true);
        if (!"pending".equals(submission.get("status").getAsString())) {
            throw new StubServer.ApiError(409, "Only a pending homework can be reminded");
        }
        JsonObject homework = server.find("homework", path.group(1));
        JsonObject reminder = new JsonObject();
        reminder.addProperty("id", server.nextId());
        reminder.add("submissionId", submission.get("id"));
        reminder.add("studentId", submission.get("studentId"));
        reminder.addProperty("sentBy", request.user.get("id").getAsString());
        reminder.addProperty("sentAt", System.currentTimeMillis());
        synchronized (server) {
            server.collection("homework_reminders").add(reminder);
        }
        System.out.println("[stub-server] SMS to " + submission.get("studentName").getAsString() + ": please submit \""
                + homework.get("title").getAsString() + "\"");
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Reminder sent to " + submission.get("studentName").getAsString());
        return new StubServer.Reply(200, reply);
    }
}
