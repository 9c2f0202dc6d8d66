/*
 * A scoreboard card from the server: a heading with its colour, two figures in the same Info form,
 * a background image, a call to action and a footer. The footer reuses FooterCard, so it can carry
 * a points table and deeplink.
 */
package co.valmera.app.data.model.peerchallenge;

/** The user's rank and points in a batch's challenges. */
public class ScoreBoardCard {
    private Info info;
    /**
     * A second figure, built like info, shown next to it.
     */
    private Info info2;
    private String backgroundUrl;
    /**
     * The card's call to action, null when the data sends none.
     */
    private co.valmera.app.data.model.dynamiccards.CTAModel cta;
    private FooterCard footer;
    private String heading;
    private String headingColor;

    public String getHeading() {
        return heading;
    }

    public String getHeadingColor() {
        return headingColor;
    }

    public Info getInfo() {
        return info;
    }

    public Info getInfo2() {
        return info2;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public co.valmera.app.data.model.dynamiccards.CTAModel getCta() {
        return cta;
    }

    public FooterCard getFooter() {
        return footer;
    }

    /** One figure on the card: its icon, value (heading) and label (subHeading). */
    public static class Info {
        /**
         * Icon reference as the server sends it, likely shown next to the figure.
         */
        private String icon;
        private String heading;
        private String subHeading;

        public String getIcon() {
            return icon;
        }

        public String getHeading() {
            return heading;
        }

        public String getSubHeading() {
            return subHeading;
        }
    }

}
