// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What to download: id, type, uri, stream keys, cache key and app data. */
public final class DownloadRequest {
    public static final String TYPE_PROGRESSIVE = "progressive";
    public static final String TYPE_DASH = "dash";
    public static final String TYPE_HLS = "hls";
    public static final String TYPE_SS = "ss";

    public final String id;
    public final String type;
    public final Uri uri;
    public final List<StreamKey> streamKeys;
    public final String customCacheKey;
    public final byte[] data;

    public DownloadRequest(String id, String type, Uri uri, List<StreamKey> streamKeys, String customCacheKey, byte[] data) {
        this.id = id;
        this.type = type;
        this.uri = uri;
        this.streamKeys = Collections.unmodifiableList(new ArrayList<>(streamKeys));
        this.customCacheKey = customCacheKey;
        this.data = data == null ? new byte[0] : data;
    }
}
