package co.valmera.app.data.model.login_signup_otp;

/** The institute the app belongs to: its name and icon. */
public class OrganizationDetails {
    private String orgName;
    private String appIconUrl;

    public String getOrgName() {
        return orgName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }
}
