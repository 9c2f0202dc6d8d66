// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.trackselection;

/** Picks the tracks the player's renderers play. */
public abstract class TrackSelector {}
