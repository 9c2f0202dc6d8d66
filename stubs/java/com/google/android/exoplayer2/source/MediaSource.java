// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.source;

/** Media for the player to prepare; the stand-in player loads and decodes nothing from it. */
public interface MediaSource {
    default Object getTag() {
        return null;
    }
}
