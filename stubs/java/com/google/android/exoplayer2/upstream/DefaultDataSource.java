// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;
import java.io.IOException;

/** Reads file: URIs (and bare paths) from disk and hands every other scheme to the base source. */
public final class DefaultDataSource implements DataSource {
    private final DataSource baseDataSource;
    private DataSource fileDataSource;
    private DataSource current;

    public DefaultDataSource(Context context, DataSource baseDataSource) {
        this.baseDataSource = baseDataSource;
    }

    public DefaultDataSource(Context context, String userAgent) {
        this(context, new DefaultHttpDataSource(userAgent));
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        // ExoPlayer's DefaultDataSource also reads asset, content and raw resource URIs itself;
        // this stub sends every scheme but file (or none) to the base source.
        if (scheme == null || scheme.isEmpty() || "file".equals(scheme)) {
            if (fileDataSource == null) {
                fileDataSource = new FileDataSource();
            }
            current = fileDataSource;
        } else {
            current = baseDataSource;
        }
        return current.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return current.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return current == null ? null : current.getUri();
    }

    @Override
    public void close() throws IOException {
        if (current != null) {
            try {
                current.close();
            } finally {
                current = null;
            }
        }
    }
}
