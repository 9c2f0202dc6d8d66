package co.valmera.app.data.model.notices.history;

/** A file attached to a notice or an answer. */
public class Attachment {
    private String id;
    private String url;
    private String fileName;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }


}
