// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

import java.io.IOException;

/** Downloads by id. */
public interface DownloadIndex {
    Download getDownload(String id) throws IOException;

    /** The downloads in any of the given states (all of them when none are given), oldest first. */
    DownloadCursor getDownloads(int... states) throws IOException;
}
