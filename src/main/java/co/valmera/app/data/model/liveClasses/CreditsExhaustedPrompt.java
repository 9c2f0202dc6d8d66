package co.valmera.app.data.model.liveClasses;

/** The warning shown before going live with few live hours left. */
public class CreditsExhaustedPrompt {
    private String title;
    private String message;
    private String buttonText;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }


}
