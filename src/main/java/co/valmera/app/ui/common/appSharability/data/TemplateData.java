/*
 * Plain holder of a score card's look; only orgName and appIconUrl can be set through methods, the
 * rest are read through getters.
 */
package co.valmera.app.ui.common.appSharability.data;

/** How a shared score card looks: background, logo, title colour, and the institute in its footer. */
public class TemplateData {
    private String orgName;
    private String appIconUrl;
    private String backgroundImageUrl;
    private String logoUrl;
    /**
     * Kept as the string received, with no parsing in this class.
     */
    private String titleColor;
    private String footerSubtitle;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getFooterSubtitle() {
        return footerSubtitle;
    }
}
