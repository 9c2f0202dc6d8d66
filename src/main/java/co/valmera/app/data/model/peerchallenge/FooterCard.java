/*
 * A card footer from the server: its text and text colour, optional left and right icons, a
 * deeplink to follow, and a How table of points.
 */
package co.valmera.app.data.model.peerchallenge;

/** The footer line of a card, with its icons and link. */
public class FooterCard {
    private String leftIcon;
    private String rightIcon;
    private String text;
    private String textColor;
    /**
     * Null when the data carries no points table.
     */
    private How how;

    public How getHow() {
        return how;
    }

    /** Points a challenge gives when won, lost or not attempted. */
    public static class How {
        /**
         * Plain ints, so a missing value reads as 0 points.
         */
        private int ifWon;
        private int ifLost;
        private int whenNotAttempted;

        public int getIfWon() {
            return ifWon;
        }

        public int getIfLost() {
            return ifLost;
        }

        public int getWhenNotAttempted() {
            return whenNotAttempted;
        }
    }
    /**
     * A field of FooterCard like those above it, declared after How; the link the footer opens.
     */
    private co.valmera.app.data.model.common.deeplink.DeeplinkModel deeplink;

    public String getLeftIcon() {
        return leftIcon;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public co.valmera.app.data.model.common.deeplink.DeeplinkModel getDeeplink() {
        return deeplink;
    }


}
