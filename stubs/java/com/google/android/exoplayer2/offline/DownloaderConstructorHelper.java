// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.PriorityTaskManager;

/** What downloaders need: the cache, the upstream, and how to read and write the cache. */
public final class DownloaderConstructorHelper {
    private final Cache cache;
    private final DataSource.Factory upstreamFactory;
    private final DataSource.Factory cacheReadDataSourceFactory;
    private final DataSink.Factory cacheWriteDataSinkFactory;
    private final PriorityTaskManager priorityTaskManager;

    /** Null read or write factories mean plain files and 5 MB CacheDataSink fragments. */
    public DownloaderConstructorHelper(Cache cache, DataSource.Factory upstreamFactory,
            DataSource.Factory cacheReadDataSourceFactory, DataSink.Factory cacheWriteDataSinkFactory,
            PriorityTaskManager priorityTaskManager) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.cacheReadDataSourceFactory = cacheReadDataSourceFactory != null ? cacheReadDataSourceFactory : FileDataSource::new;
        this.cacheWriteDataSinkFactory = cacheWriteDataSinkFactory != null ? cacheWriteDataSinkFactory
                : () -> new CacheDataSink(cache, CacheDataSink.DEFAULT_FRAGMENT_SIZE);
        this.priorityTaskManager = priorityTaskManager;
    }

    public Cache getCache() {
        return cache;
    }

    public PriorityTaskManager getPriorityTaskManager() {
        return priorityTaskManager;
    }

    /** A source that reads from the cache where it can and writes what upstream gives into it. */
    public CacheDataSource createCacheDataSource() {
        return new CacheDataSource(cache, upstreamFactory.createDataSource(), cacheReadDataSourceFactory.createDataSource(),
                cacheWriteDataSinkFactory.createDataSink(), CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }
}
