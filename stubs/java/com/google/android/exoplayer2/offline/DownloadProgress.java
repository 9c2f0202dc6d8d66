// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.C;

/** How much of a download is done; updated as it runs. */
public final class DownloadProgress {
    public volatile long bytesDownloaded;
    public volatile float percentDownloaded = C.LENGTH_UNSET;
}
