// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player with no decoding: prepare goes to STATE_BUFFERING at once and to STATE_READY on the
 * next turn of the player's Looper. While playing, the position moves with the clock at the set
 * speed. Only HLS is looked into: the playlist's #EXTINF lines give the duration (else it stays
 * C.TIME_UNSET, since no media is read), and a master playlist's variants become the video tracks
 * the track selector maps.
 */
public class SimpleExoPlayer implements Player {

    public static final class Builder {
        private final Context context;
        private TrackSelector trackSelector;
        private Looper looper;

        /**
         * The renderers factory is ignored and the context goes no further than this builder, so
         * nothing is decoded or shown; ExoPlayer's builder makes its renderers from both.
         */
        public Builder(Context context, RenderersFactory renderersFactory) {
            this.context = context;
            Looper current = Looper.myLooper();
            this.looper = current != null ? current : Looper.getMainLooper();
        }

        public Builder setTrackSelector(TrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        /**
         * With no track selector set, the player gets null here, whereas ExoPlayer's builder falls
         * back to a DefaultTrackSelector.
         */
        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(looper, trackSelector);
        }
    }

    private final Handler handler;
    private final TrackSelector trackSelector;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean isPlaying;
    private boolean released;
    private MediaSource mediaSource;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private long positionMs;
    private long durationMs = C.TIME_UNSET;
    private long positionClockMs;

    protected SimpleExoPlayer(Looper looper, TrackSelector trackSelector) {
        this.handler = new Handler(looper);
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        this.mediaSource = mediaSource;
        handler.removeCallbacksAndMessages(null);
        positionMs = 0;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        if (mediaSource instanceof HlsMediaSource) {
            // The playlist is read (off the player's thread) for the stream's length: the sum of its #EXTINF durations.
            HlsMediaSource hls = (HlsMediaSource) mediaSource;
            Thread reader = new Thread(() -> {
                HlsMediaSource.PlaylistInfo info = HlsMediaSource.readPlaylist(hls);
                handler.post(() -> {
                    if (this.mediaSource == mediaSource) {
                        mapVariants(info.variants);
                    }
                    ready(mediaSource, info.durationMs);
                });
            }, "ExoPlayer:Playlist");
            reader.setDaemon(true);
            reader.start();
        } else {
            handler.post(() -> ready(mediaSource, C.TIME_UNSET));
        }
    }

    /** A master playlist's variants become one video track group, all playable, on the track selector. */
    private void mapVariants(java.util.List<HlsMediaSource.Variant> variants) {
        if (!(trackSelector instanceof MappingTrackSelector) || variants.isEmpty()) {
            return;
        }
        Format[] formats = new Format[variants.size()];
        int[] supports = new int[variants.size()];
        for (int i = 0; i < formats.length; i++) {
            HlsMediaSource.Variant v = variants.get(i);
            formats[i] = new Format(String.valueOf(i), "video/avc", v.bitrate, v.width, v.height);
            supports[i] = 4;
        }
        ((MappingTrackSelector) trackSelector).setCurrentMappedTrackInfo(new MappingTrackSelector.MappedTrackInfo(
                new int[] {C.TRACK_TYPE_VIDEO}, new TrackGroupArray[] {new TrackGroupArray(new TrackGroup(formats))},
                new int[][][] {{supports}}));
    }

    public TrackSelector getTrackSelector() {
        return trackSelector;
    }

    private void ready(MediaSource source, long length) {
        if (!released && this.mediaSource == source && playbackState == STATE_BUFFERING) {
            durationMs = length;
            setState(STATE_READY);
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        positionClockMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, playbackState);
        }
        updateIsPlaying();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        this.positionMs = Math.max(0, positionMs);
        this.positionClockMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED) {
            setState(STATE_READY);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (!isPlaying) {
            return positionMs;
        }
        // The position keeps growing past the duration and the state never reaches STATE_ENDED in
        // this stub, while ExoPlayer ends playback at the end of the media.
        long elapsed = SystemClock.elapsedRealtime() - positionClockMs;
        return positionMs + (long) (elapsed * playbackParameters.speed);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        positionMs = getCurrentPosition();
        positionClockMs = SystemClock.elapsedRealtime();
        // No listener hears of the new parameters here, unlike ExoPlayer, which reports them
        // through onPlaybackParametersChanged.
        this.playbackParameters = playbackParameters != null ? playbackParameters : PlaybackParameters.DEFAULT;
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    /** Back to STATE_IDLE, keeping the position; prepare again to play. */
    @Override
    public void stop() {
        if (released) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        positionMs = getCurrentPosition();
        mediaSource = null;
        setState(STATE_IDLE);
    }

    /** No listener is called after this, and the player does nothing more. */
    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        positionMs = getCurrentPosition();
        listeners.clear();
        isPlaying = false;
        playbackState = STATE_IDLE;
        mediaSource = null;
        released = true;
    }

    private void setState(int state) {
        if (state == playbackState) {
            return;
        }
        positionMs = getCurrentPosition();
        positionClockMs = SystemClock.elapsedRealtime();
        playbackState = state;
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
        updateIsPlaying();
    }

    private void updateIsPlaying() {
        boolean nowPlaying = playWhenReady && playbackState == STATE_READY;
        if (nowPlaying != isPlaying) {
            positionMs = getCurrentPosition();
            positionClockMs = SystemClock.elapsedRealtime();
            isPlaying = nowPlaying;
            for (EventListener l : listeners) {
                l.onIsPlayingChanged(nowPlaying);
            }
        }
    }
}
