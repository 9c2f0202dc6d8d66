package co.valmera.app.data.model.notices.history;

import java.util.ArrayList;

/** An announcement as a screen shows it: its text, date and attachments (never null). */
public class NoticeHistoryItem {
    private final NoticeHistory notice;

    public NoticeHistoryItem(NoticeHistory notice) {
        this.notice = notice;
    }

    public String getDescription() {
        return notice.getDescription();
    }

    public String getCreatedAt() {
        return notice.getCreatedAt();
    }

    public ArrayList<Attachment> getAttachments() {
        return notice.getAttachments() == null ? new ArrayList<>() : notice.getAttachments();
    }
}
