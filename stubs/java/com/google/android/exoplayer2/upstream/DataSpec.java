// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import com.google.android.exoplayer2.C;

/** Which bytes of which resource to read: absoluteStreamPosition is the offset in the whole stream, position the offset in uri. */
public final class DataSpec {
    public final Uri uri;
    public final long absoluteStreamPosition;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET, null);
    }

    public DataSpec(Uri uri, long absoluteStreamPosition, long length, String key) {
        this(uri, absoluteStreamPosition, absoluteStreamPosition, length, key, 0);
    }

    public DataSpec(Uri uri, long absoluteStreamPosition, long position, long length, String key, int flags) {
        this.uri = uri;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }

    public DataSpec subrange(long offset) {
        long newLength = length == C.LENGTH_UNSET ? C.LENGTH_UNSET : length - offset;
        return new DataSpec(uri, absoluteStreamPosition + offset, position + offset, newLength, key, flags);
    }

    public DataSpec withUri(Uri newUri) {
        return new DataSpec(newUri, absoluteStreamPosition, position, length, key, flags);
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + absoluteStreamPosition + ", " + position + ", " + length + ", " + key + "]";
    }
}
