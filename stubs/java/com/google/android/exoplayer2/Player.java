// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2;

/** A media player: state, position, play/pause, seek and speed. */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Told of the player's changes, on the player's thread. */
    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

        default void onIsPlayingChanged(boolean isPlaying) {}

        default void onPlayerError(ExoPlaybackException error) {}
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    /** True when ready and meant to play. */
    boolean isPlaying();

    void seekTo(long positionMs);

    long getCurrentPosition();

    /** The media's duration, or C.TIME_UNSET while unknown. */
    long getDuration();

    void setPlaybackParameters(PlaybackParameters playbackParameters);

    PlaybackParameters getPlaybackParameters();

    void stop();

    void release();
}
