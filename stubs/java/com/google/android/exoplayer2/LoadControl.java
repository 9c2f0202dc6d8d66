// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.Allocator;

/** How much media a player buffers. */
public interface LoadControl {
    Allocator getAllocator();
}
