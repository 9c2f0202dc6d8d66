// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import com.google.android.exoplayer2.offline.Download;
import java.util.List;

/** Builds the download notifications on the given channel. */
public final class DownloadNotificationHelper {
    private final Context context;
    private final String channelId;

    public DownloadNotificationHelper(Context context, String channelId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.channelId = channelId;
    }

    /** Progress over the running downloads, indeterminate while a length is unknown. */
    public Notification buildProgressNotification(int smallIcon, PendingIntent contentIntent, String message,
            List<Download> downloads) {
        // Unlike ExoPlayer, which averages only downloading or restarting entries and shows
        // indeterminate progress only when every such percentage is unknown, this stub also counts
        // queued entries, goes indeterminate if any percentage is unknown, and ignores removals.
        float percentSum = 0;
        boolean indeterminate = false;
        int running = 0;
        for (Download d : downloads) {
            if (d.state == Download.STATE_DOWNLOADING || d.state == Download.STATE_QUEUED) {
                running++;
                if (d.getPercentDownloaded() < 0) {
                    indeterminate = true;
                } else {
                    percentSum += d.getPercentDownloaded();
                }
            }
        }
        int progress = running == 0 ? 0 : (int) (percentSum / running);
        return builder(smallIcon, contentIntent, message).setOngoing(true)
                .setProgress(100, progress, indeterminate || running == 0).build();
    }

    public Notification buildDownloadCompletedNotification(int smallIcon, PendingIntent contentIntent, String message) {
        return builder(smallIcon, contentIntent, message).build();
    }

    public Notification buildDownloadFailedNotification(int smallIcon, PendingIntent contentIntent, String message) {
        return builder(smallIcon, contentIntent, message).build();
    }

    private Notification.Builder builder(int smallIcon, PendingIntent contentIntent, String message) {
        return new Notification.Builder(context, channelId).setSmallIcon(smallIcon).setContentIntent(contentIntent)
                .setContentText(message).setShowWhen(false);
    }
}
