package co.valmera.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.valmera.app.data.model.jwplayer.HelpVideoData;

/** Opens the app's deeplinks and help videos. */
public class DeeplinkHandler {
    public static class DeeplinkNavigator {
        /** A help video plays in whatever views its URL. */
        public static void openHelpVideo(Context context, HelpVideoData video) {
            if (video != null && video.getVideoUrl() != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.getVideoUrl())));
            }
        }
    }
}
