/*
 * Holds an organization's settings as the server sends them: its code, id, name, app link and
 * icon, access and feature flags, and an optional force-update notice. Each field is private with
 * a getter and no setter, so values come only from whatever fills the object when it is read in.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.ForceUpdateModel;

/** The organization's settings, as the server keeps them under its code. */
public class OrganizationDetails {
    private String orgCode;
    private int orgId;
    private String appUrl;
    private int revolveStatus;
    private boolean limitedAccess;
    /**
     * Starts true, so notifications count as allowed unless the incoming data sets this to false.
     */
    private boolean notificationAllowed = true;
    /**
     * Also starts true, so analytics stay on when the data leaves this field out.
     */
    private boolean analyticsEnabled = true;
    /**
     * Null when the data carries no force-update notice.
     */
    private ForceUpdateModel.ForceUpdate forceUpdate;
    private String orgName;
    private String appIconUrl;

    public String getOrgCode() {
        return orgCode;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public int getRevolveStatus() {
        return revolveStatus;
    }

    public boolean isLimitedAccess() {
        return limitedAccess;
    }

    public boolean isNotificationAllowed() {
        return notificationAllowed;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public ForceUpdateModel.ForceUpdate getForceUpdate() {
        return forceUpdate;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }
}
