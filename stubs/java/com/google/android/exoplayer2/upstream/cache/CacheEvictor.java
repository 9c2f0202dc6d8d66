// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream.cache;

/** Told of the cache's changes, so it can remove spans to keep within a budget. */
public interface CacheEvictor {
    void onCacheInitialized();

    void onStartFile(Cache cache, String key, long position, long length);

    void onSpanAdded(Cache cache, CacheSpan span);

    void onSpanRemoved(Cache cache, CacheSpan span);
}
