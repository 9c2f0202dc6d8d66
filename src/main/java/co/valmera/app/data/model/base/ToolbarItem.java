package co.valmera.app.data.model.base;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** An icon the server puts in the home toolbar: it opens a deeplink, with an optional coach mark. */
public class ToolbarItem {
    private String iconUrl;
    private DeeplinkModel deeplink;
    private CoachMark coachMark;

    public String getIconUrl() {
        return iconUrl;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }

    public CoachMark getCoachMark() {
        return coachMark;
    }

    public static class CoachMark {
        private String coachMarkText;
        private String ctaText;
        private Integer visibilityCount;

        public String getCoachMarkText() {
            return coachMarkText;
        }

        public String getCtaText() {
            return ctaText;
        }

        public Integer getVisibilityCount() {
            return visibilityCount;
        }
    }
}
