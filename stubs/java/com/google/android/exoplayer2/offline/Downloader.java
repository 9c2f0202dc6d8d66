// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

import java.io.IOException;

/** Downloads one request into the cache. */
public interface Downloader {

    interface ProgressListener {
        /** contentLength and percentDownloaded are C.LENGTH_UNSET while the length is unknown. */
        void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded);
    }

    /** Blocks until the whole resource is in the cache; throws if it fails or is cancelled. */
    void download(ProgressListener progressListener) throws IOException, InterruptedException;

    void cancel();

    /** Removes what was downloaded from the cache. */
    void remove() throws InterruptedException;
}
