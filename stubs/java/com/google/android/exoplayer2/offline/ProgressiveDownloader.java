// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import android.net.Uri;
import java.io.IOException;

/** Reads the whole uri through a cache data source, which writes it into the cache. */
public final class ProgressiveDownloader implements Downloader {
    private final DataSpec dataSpec;
    private final Cache cache;
    private final DownloaderConstructorHelper helper;
    private volatile boolean canceled;

    public ProgressiveDownloader(Uri uri, String customCacheKey, DownloaderConstructorHelper helper) {
        this.dataSpec = new DataSpec(uri, 0, C.LENGTH_UNSET, customCacheKey != null ? customCacheKey : uri.toString());
        this.cache = helper.getCache();
        this.helper = helper;
    }

    /**
     * Unlike ExoPlayer, whose download registers download priority with the helper's
     * PriorityTaskManager while it runs, this stub never uses that manager, and a cancel is only
     * seen after the next read returns.
     */
    @Override
    public void download(ProgressListener progressListener) throws IOException, InterruptedException {
        CacheDataSource source = helper.createCacheDataSource();
        byte[] buffer = new byte[128 * 1024];
        long done = 0;
        try {
            long length = source.open(dataSpec);
            report(progressListener, length, done);
            int read;
            while ((read = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                if (canceled || Thread.interrupted()) {
                    throw new InterruptedException();
                }
                done += read;
                report(progressListener, length, done);
            }
            report(progressListener, done, done);
        } finally {
            source.close();
        }
    }

    private static void report(ProgressListener listener, long length, long done) {
        if (listener != null) {
            float percent = length == C.LENGTH_UNSET ? C.LENGTH_UNSET : length == 0 ? 100f : done * 100f / length;
            listener.onProgress(length, done, percent);
        }
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public void remove() {
        cache.removeResource(dataSpec.key);
    }
}
