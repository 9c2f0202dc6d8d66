// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream;

/** Hands out fixed-size blocks of media memory. */
public interface Allocator {
    int getIndividualAllocationLength();
}
