// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

/** Makes the Downloader for a request. */
public interface DownloaderFactory {
    Downloader createDownloader(DownloadRequest request);
}
