package co.valmera.app.ui.common.appSharability.data;

import co.valmera.app.data.model.base.GsonParcelable;

/** What a share sheet shares: the message (with {videoName}, {videoId}) and what it is about. */
public class AppSharingData extends GsonParcelable {
    public static final Creator<AppSharingData> CREATOR = creator(AppSharingData.class);

    private String message;
    private Details details = new Details();
    private transient CleverTapEventData cleverTapEvent;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Details getDetails() {
        return details;
    }

    public CleverTapEventData getCleverTapEvent() {
        return cleverTapEvent;
    }

    public void setCleverTapEvent(CleverTapEventData cleverTapEvent) {
        this.cleverTapEvent = cleverTapEvent;
    }

    public static class Details {
        private String title;
        private String key;
        private String iconUrl;
        private String orgName;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }
    }
}
