package co.valmera.app.data.model.peerchallenge;

/** The footer line of a card, with its icons and link. */
public class FooterCard {
    private String leftIcon;
    private String rightIcon;
    private String text;
    private String textColor;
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
