// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes what it is given into the cache, under the DataSpec's key (its uri when unset), from
 * dataSpec.absoluteStreamPosition on, as span files of at most fragmentSize bytes each.
 */
public final class CacheDataSink implements DataSink {
    public static final long DEFAULT_FRAGMENT_SIZE = 5 * 1024 * 1024;
    public static final int DEFAULT_BUFFER_SIZE = 20 * 1024;

    public static final class CacheDataSinkException extends Cache.CacheException {
        public CacheDataSinkException(IOException cause) {
            super(cause);
        }
    }

    private final Cache cache;
    private final long fragmentSize;
    private final int bufferSize;
    private DataSpec dataSpec;
    private String key;
    private File file;
    private OutputStream out;
    private long position;
    private long outBytes;

    public CacheDataSink(Cache cache, long fragmentSize) {
        this(cache, fragmentSize, DEFAULT_BUFFER_SIZE);
    }

    public CacheDataSink(Cache cache, long fragmentSize, int bufferSize) {
        // ExoPlayer's CacheDataSink also accepts C.LENGTH_UNSET here, meaning one unfragmented
        // file; this stub throws for it as for every other value below 1.
        if (fragmentSize <= 0) {
            throw new IllegalArgumentException("fragmentSize must be positive");
        }
        this.cache = cache;
        this.fragmentSize = fragmentSize;
        this.bufferSize = bufferSize;
    }

    @Override
    public void open(DataSpec dataSpec) throws CacheDataSinkException {
        this.dataSpec = dataSpec;
        // ExoPlayer's sink writes nothing when the length is unknown and the DataSpec carries the
        // flag against caching such data; this stub ignores dataSpec.flags and always writes.
        this.key = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
        this.position = dataSpec.absoluteStreamPosition;
        try {
            openNextFile();
        } catch (IOException e) {
            throw new CacheDataSinkException(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws CacheDataSinkException {
        if (dataSpec == null) {
            return;
        }
        try {
            int written = 0;
            while (written < length) {
                if (outBytes == fragmentSize) {
                    closeCurrentFile();
                    openNextFile();
                }
                int n = (int) Math.min(length - written, fragmentSize - outBytes);
                out.write(buffer, offset + written, n);
                written += n;
                outBytes += n;
                position += n;
            }
        } catch (IOException e) {
            throw new CacheDataSinkException(e);
        }
    }

    @Override
    public void close() throws CacheDataSinkException {
        if (dataSpec == null) {
            return;
        }
        try {
            closeCurrentFile();
        } catch (IOException e) {
            throw new CacheDataSinkException(e);
        } finally {
            dataSpec = null;
        }
    }

    private void openNextFile() throws IOException {
        long remaining = dataSpec.length == -1 ? -1 : dataSpec.length - (position - dataSpec.absoluteStreamPosition);
        long length = remaining == -1 ? fragmentSize : Math.min(remaining, fragmentSize);
        file = cache.startFile(key, position, length);
        out = new BufferedOutputStream(new FileOutputStream(file), bufferSize);
        outBytes = 0;
    }

    private void closeCurrentFile() throws IOException {
        if (out == null) {
            return;
        }
        File committing = file;
        long length = outBytes;
        try {
            out.flush();
            out.close();
        } finally {
            out = null;
            file = null;
        }
        cache.commitFile(committing, length);
    }
}
