// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;
import java.util.NavigableSet;
import java.util.Set;

/** Stores resources, each under a key, as spans of bytes at stream positions. */
public interface Cache {

    class CacheException extends IOException {
        public CacheException(String message) {
            super(message);
        }

        public CacheException(Throwable cause) {
            super(cause);
        }
    }

    Set<String> getKeys();

    /** The spans stored for key, ordered by position. */
    NavigableSet<CacheSpan> getCachedSpans(String key);

    /** Bytes stored, over all keys. */
    long getCacheSpace();

    /** A file to write up to length bytes of key from position into; hand it back with commitFile. */
    File startFile(String key, long position, long length) throws CacheException;

    void commitFile(File file, long length) throws CacheException;

    void removeSpan(CacheSpan span) throws CacheException;

    void removeResource(String key);

    boolean isCached(String key, long position, long length);

    /** The whole resource's length once known, else C.LENGTH_UNSET. */
    long getContentLength(String key);

    void setContentLength(String key, long length) throws CacheException;

    void release();
}
