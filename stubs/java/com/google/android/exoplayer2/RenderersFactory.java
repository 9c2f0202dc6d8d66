// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2;

/** Chooses the player's renderers; the stand-in player renders nothing. */
public interface RenderersFactory {}
