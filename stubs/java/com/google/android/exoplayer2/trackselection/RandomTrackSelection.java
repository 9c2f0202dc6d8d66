// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.trackselection;

/** Switches between a group's tracks at random. */
public final class RandomTrackSelection {
    private RandomTrackSelection() {}

    public static final class Factory implements TrackSelection.Factory {}
}
