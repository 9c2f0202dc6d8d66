/*
 * Describes a card's call to action as read-only fields: its text, a colour string, the
 * DeeplinkModel to open, and an optional CreditsExhaustedPrompt.
 */
package co.valmera.app.data.model.dynamiccards;

/** A call to action on a card: its text and colour, and the deeplink it opens. */
public class CTAModel {
    private String text;
    private String textColor;
    private co.valmera.app.data.model.common.deeplink.DeeplinkModel deeplink;
    private co.valmera.app.data.model.liveClasses.CreditsExhaustedPrompt creditsExhaustedPrompt;
    /**
     * An int, returned as is by isExistingSession despite that name; an absent value reads 0.
     */
    private int isExistingSession;

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public co.valmera.app.data.model.common.deeplink.DeeplinkModel getDeeplink() {
        return deeplink;
    }

    public co.valmera.app.data.model.liveClasses.CreditsExhaustedPrompt getCreditsExhaustedPrompt() {
        return creditsExhaustedPrompt;
    }

    public int isExistingSession() {
        return isExistingSession;
    }


}
