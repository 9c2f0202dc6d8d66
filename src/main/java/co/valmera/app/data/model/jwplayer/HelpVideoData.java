package co.valmera.app.data.model.jwplayer;

/** A help video offered on a screen (AppConstants.HelpVideoType) and the label of its button. */
public class HelpVideoData {
    private String type;
    private String buttonText;
    private String videoUrl;

    public String getType() {
        return type;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
