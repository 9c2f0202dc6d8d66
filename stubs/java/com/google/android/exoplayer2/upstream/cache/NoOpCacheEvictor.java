// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream.cache;

/** Never removes anything. */
public final class NoOpCacheEvictor implements CacheEvictor {
    @Override
    public void onCacheInitialized() {}

    @Override
    public void onStartFile(Cache cache, String key, long position, long length) {}

    @Override
    public void onSpanAdded(Cache cache, CacheSpan span) {}

    @Override
    public void onSpanRemoved(Cache cache, CacheSpan span) {}
}
