package co.valmera.app.data.model.liveClasses;

/** The note on a live card when the live hours are used up, with the recharge link. */
public class CreditsExhaustedMessage {
    private String text;
    private co.valmera.app.data.model.dynamiccards.CTAModel rechargeCta;

    public String getText() {
        return text;
    }

    public co.valmera.app.data.model.dynamiccards.CTAModel getRechargeCta() {
        return rechargeCta;
    }


}
