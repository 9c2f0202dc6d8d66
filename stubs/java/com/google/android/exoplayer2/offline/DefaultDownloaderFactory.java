// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

/**
 * Makes a ProgressiveDownloader for every request: the bytes at the request's uri go into the
 * cache under its custom cache key (or uri). Adaptive streams are not expanded into segments.
 */
public final class DefaultDownloaderFactory implements DownloaderFactory {
    private final DownloaderConstructorHelper downloaderConstructorHelper;

    public DefaultDownloaderFactory(DownloaderConstructorHelper downloaderConstructorHelper) {
        this.downloaderConstructorHelper = downloaderConstructorHelper;
    }

    @Override
    public Downloader createDownloader(DownloadRequest request) {
        return new ProgressiveDownloader(request.uri, request.customCacheKey, downloaderConstructorHelper);
    }
}
