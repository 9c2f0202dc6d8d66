/*
 * Holds the share prompt's content as plain fields with getters; only message and the analytics
 * event data can be replaced after creation. The nested Details and TemplateData describe the
 * shared resource and the look of its card. The class travels between screens as a Parcelable
 * through its base class.
 */
package co.valmera.app.ui.common.appSharability.data;

import co.valmera.app.data.model.base.GsonParcelable;

/** What the app-share prompt shows: its texts, the link and the analytics event. */
public class AppSharingData extends GsonParcelable {
    /**
     * Android reads a Parcelable's public static CREATOR to rebuild it; this one comes from the
     * base class's creator for this type.
     */
    public static final Creator<AppSharingData> CREATOR = creator(AppSharingData.class);

    private String eventName;
    private String title;
    private String message;
    private String link;
    private CleverTapEventData cleverTapEventData;
    /**
     * Starts as an empty Details rather than null, so getDetails has an object to return even when
     * nothing set it.
     */
    private Details details = new Details();
    private TemplateData templateData;
    private String footerTextColor;
    private String shareText;

    public TemplateData getTemplateData() {
        return templateData;
    }

    public String getFooterTextColor() {
        return footerTextColor;
    }

    public String getShareText() {
        return shareText;
    }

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

    public void setMessage(String message) {
        this.message = message;
    }

    /** What a shared resource is: its title and key, and the institute sharing it. */
    public Details getDetails() {
        return details;
    }

    /**
     * Static, so a Details exists without an AppSharingData; every field has a getter and a
     * setter.
     */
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
