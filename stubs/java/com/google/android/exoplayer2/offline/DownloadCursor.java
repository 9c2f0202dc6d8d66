// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

import java.io.Closeable;

/** Walks the downloads an index returned, starting before the first. */
public interface DownloadCursor extends Closeable {
    int getCount();

    int getPosition();

    boolean moveToPosition(int position);

    default boolean moveToNext() {
        return moveToPosition(getPosition() + 1);
    }

    default boolean moveToFirst() {
        return moveToPosition(0);
    }

    Download getDownload();

    boolean isClosed();

    @Override
    void close();
}
