// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.trackselection;

/** A selection of tracks from a group; only its Factory type is used here. */
public interface TrackSelection {
    /** Chooses how adaptive selections switch between tracks. */
    interface Factory {}
}
