/*
 * An announcement as the server sends it: id, text, creation time as a string, and attached files,
 * all read through getters with no setters.
 */
package co.valmera.app.data.model.notices.history;

/** An announcement sent to a batch. */
public class NoticeHistory {
    private String id;
    private String description;
    private String createdAt;
    /**
     * May be null when the data has no attachments; NoticeHistoryItem turns a null into an empty
     * list.
     */
    private java.util.ArrayList<Attachment> attachments;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public java.util.ArrayList<Attachment> getAttachments() {
        return attachments;
    }


}
