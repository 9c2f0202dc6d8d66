package co.valmera.app.ui.common.appSharability.data;

/** What the app-share prompt shows: its texts, the link and the analytics event. */
public class AppSharingData {
    private String eventName;
    private String title;
    private String message;
    private String link;
    private CleverTapEventData cleverTapEventData;

    public String getEventName() {
        return eventName;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    public CleverTapEventData getCleverTapEventData() {
        return cleverTapEventData;
    }

    public void setCleverTapEventData(CleverTapEventData cleverTapEventData) {
        this.cleverTapEventData = cleverTapEventData;
    }
}
