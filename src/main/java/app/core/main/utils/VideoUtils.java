package app.core.main.utils;

/** The kinds of video a resource can be (ResourceItem.getType()). */
public class VideoUtils {
    public enum ResourceType {
        YOUTUBE_HTML("YOUTUBE_HTML"), YOUTUBE_LIVE("YOUTUBE_LIVE");

        private final String type;

        ResourceType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
