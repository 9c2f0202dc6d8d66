// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** Builds the media source that plays a downloaded request. */
public final class DownloadHelper {
    private DownloadHelper() {}

    public static MediaSource createMediaSource(DownloadRequest downloadRequest, DataSource.Factory dataSourceFactory) {
        if (DownloadRequest.TYPE_HLS.equals(downloadRequest.type)) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(downloadRequest.uri);
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory).setCustomCacheKey(downloadRequest.customCacheKey)
                .createMediaSource(downloadRequest.uri);
    }
}
