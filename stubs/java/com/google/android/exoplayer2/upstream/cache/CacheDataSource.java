// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import java.io.IOException;

/**
 * Reads a resource from the cache where a span holds the bytes, and from upstream elsewhere,
 * writing what upstream gives through the cache write sink (when there is one). The cache key is
 * the DataSpec's key, or its uri when unset; the read and write DataSpecs keep that key and the
 * stream position, so a cipher source and sink see the same key and offsets.
 */
public final class CacheDataSource implements DataSource {
    /**
     * FLAG_BLOCK_ON_CACHE is never read in this stub, so a read never waits on a range that
     * another reader or writer holds. ExoPlayer's CacheDataSource, when this flag is set, blocks
     * until such a locked cache key is free.
     */
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;
    public static final int FLAG_IGNORE_CACHE_FOR_UNSET_LENGTH_REQUESTS = 1 << 2;
    public static final int CACHE_IGNORED_REASON_ERROR = 0;
    public static final int CACHE_IGNORED_REASON_UNSET_LENGTH = 1;

    public interface EventListener {
        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);

        void onCacheIgnored(int reason);
    }

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheReadDataSource;
    private final DataSink cacheWriteDataSink;
    private final int flags;
    private final EventListener eventListener;

    private Uri uri;
    private String key;
    private int dataSpecFlags;
    private long readPosition;
    private long bytesRemaining;
    private long currentBytesRemaining;
    private DataSource currentSource;
    private boolean currentIsCache;
    private boolean currentWritesCache;
    private boolean currentToEnd;
    private boolean ignoreCache;
    private long cachedBytesRead;

    public CacheDataSource(Cache cache, DataSource upstream) {
        this(cache, upstream, new FileDataSource(), new CacheDataSink(cache, CacheDataSink.DEFAULT_FRAGMENT_SIZE), 0, null);
    }

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource, DataSink cacheWriteDataSink,
            int flags, EventListener eventListener) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheReadDataSource = cacheReadDataSource;
        this.cacheWriteDataSink = cacheWriteDataSink;
        this.flags = flags;
        this.eventListener = eventListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        key = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
        dataSpecFlags = dataSpec.flags;
        readPosition = dataSpec.absoluteStreamPosition;
        cachedBytesRead = 0;
        if ((flags & FLAG_IGNORE_CACHE_FOR_UNSET_LENGTH_REQUESTS) != 0 && dataSpec.length == C.LENGTH_UNSET) {
            ignoreCache = true;
            notifyIgnored(CACHE_IGNORED_REASON_UNSET_LENGTH);
        }
        long contentLength = cache.getContentLength(key);
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = contentLength == C.LENGTH_UNSET ? C.LENGTH_UNSET : contentLength - readPosition;
        }
        openNextSource();
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        try {
            int read = currentSource.read(buffer, offset, readLength);
            if (read != C.RESULT_END_OF_INPUT) {
                if (currentIsCache) {
                    cachedBytesRead += read;
                }
                if (currentWritesCache) {
                    try {
                        cacheWriteDataSink.write(buffer, offset, read);
                    } catch (IOException e) {
                        closeSinkQuietly(); // reading goes on without the cache
                    }
                }
                readPosition += read;
                if (bytesRemaining != C.LENGTH_UNSET) {
                    bytesRemaining -= read;
                }
                if (currentBytesRemaining != C.LENGTH_UNSET) {
                    currentBytesRemaining -= read;
                }
                return read;
            }
            if (currentToEnd && currentWritesCache) {
                cache.setContentLength(key, readPosition); // upstream ended: the length is now known
            }
            if (currentToEnd || bytesRemaining == C.LENGTH_UNSET && currentBytesRemaining == C.LENGTH_UNSET) {
                bytesRemaining = 0;
                closeCurrentSource();
                return C.RESULT_END_OF_INPUT;
            }
            closeCurrentSource();
            openNextSource();
            return read(buffer, offset, readLength);
        } catch (IOException e) {
            if (currentIsCache && (flags & FLAG_IGNORE_CACHE_ON_ERROR) != 0) {
                ignoreCache = true;
                notifyIgnored(CACHE_IGNORED_REASON_ERROR);
                closeCurrentSource();
                openNextSource();
                return read(buffer, offset, readLength);
            }
            throw e;
        }
    }

    private void openNextSource() throws IOException {
        long contentLength = cache.getContentLength(key);
        if (contentLength != C.LENGTH_UNSET && readPosition >= contentLength) {
            bytesRemaining = 0;
            currentSource = null;
            return;
        }
        CacheSpan hit = null;
        long nextSpanStart = C.LENGTH_UNSET;
        if (!ignoreCache) {
            // Spans are listed here without taking any lock on the range. ExoPlayer's
            // CacheDataSource locks a span through the cache's startReadWrite calls and releases
            // it on close. Here, nothing stops two instances from filling the same range from
            // upstream at the same time.
            for (CacheSpan span : cache.getCachedSpans(key)) {
                if (span.position <= readPosition && readPosition < span.position + span.length) {
                    hit = span;
                    break;
                }
                if (span.position > readPosition) {
                    nextSpanStart = span.position;
                    break;
                }
            }
        }
        if (hit != null) {
            long length = hit.position + hit.length - readPosition;
            if (bytesRemaining != C.LENGTH_UNSET) {
                length = Math.min(length, bytesRemaining);
            }
            currentSource = cacheReadDataSource;
            currentIsCache = true;
            currentWritesCache = false;
            currentToEnd = false;
            currentBytesRemaining = length;
            try {
                cacheReadDataSource.open(new DataSpec(Uri.fromFile(hit.file), readPosition, readPosition - hit.position, length, key, dataSpecFlags));
                return;
            } catch (IOException e) {
                if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) {
                    throw e;
                }
                cacheReadDataSource.close();
                ignoreCache = true;
                notifyIgnored(CACHE_IGNORED_REASON_ERROR);
                nextSpanStart = C.LENGTH_UNSET;
            }
        }
        long length = bytesRemaining;
        if (nextSpanStart != C.LENGTH_UNSET) {
            long gap = nextSpanStart - readPosition;
            length = length == C.LENGTH_UNSET ? gap : Math.min(length, gap);
        }
        currentSource = upstream;
        currentIsCache = false;
        currentToEnd = length == C.LENGTH_UNSET;
        currentBytesRemaining = length;
        DataSpec spec = new DataSpec(uri, readPosition, readPosition, length, key, dataSpecFlags);
        long opened = upstream.open(spec);
        if (length == C.LENGTH_UNSET && opened != C.LENGTH_UNSET) {
            currentBytesRemaining = opened;
            bytesRemaining = opened;
            cache.setContentLength(key, readPosition + opened);
        }
        currentWritesCache = cacheWriteDataSink != null && !ignoreCache;
        if (currentWritesCache) {
            cacheWriteDataSink.open(spec);
        }
    }

    private void closeCurrentSource() throws IOException {
        DataSource source = currentSource;
        currentSource = null;
        try {
            if (source != null) {
                source.close();
            }
        } finally {
            if (currentWritesCache) {
                currentWritesCache = false;
                cacheWriteDataSink.close();
            }
        }
    }

    private void closeSinkQuietly() {
        currentWritesCache = false;
        try {
            cacheWriteDataSink.close();
        } catch (IOException ignored) {
            // already failing: nothing more to do
        }
    }

    private void notifyIgnored(int reason) {
        if (eventListener != null) {
            eventListener.onCacheIgnored(reason);
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        if (eventListener != null && cachedBytesRead > 0) {
            eventListener.onCachedBytesRead(cache.getCacheSpace(), cachedBytesRead);
            cachedBytesRead = 0;
        }
        closeCurrentSource();
    }
}
