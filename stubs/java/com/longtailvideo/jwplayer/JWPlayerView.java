// Stand-in for the JW Player Android SDK 3.x (not served here): plain, written from the callers.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.LevelsEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.fullscreen.FullscreenHandler;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player with no media: setup with autostart plays on the next turn of the main Looper; while PLAYING the position moves
 * with the clock at the playback rate and onTime is called every 100 ms on the main Looper. The
 * first play gives one first-frame event and a levels event (one "Auto" level). The duration is
 * unknown, so nothing completes by itself.
 */
public class JWPlayerView extends FrameLayout {
    private static final long TICK_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExoPlayerSettings exoPlayerSettings = new ExoPlayerSettings();
    private final List<VideoPlayerEvents.OnPlayListener> playListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnPauseListener> pauseListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnTimeListener> timeListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnCompleteListener> completeListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnFirstFrameListener> firstFrameListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnPlaybackRateChangedListener> rateListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnLevelsListener> levelsListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners = new CopyOnWriteArrayList<>();

    private PlayerConfig config;
    private FullscreenHandler fullscreenHandler;
    private PlayerState state = PlayerState.IDLE;
    private boolean fullscreen;
    private boolean controls = true;
    private boolean firstFrameShown;
    private int currentQuality;
    private float playbackRate = 1f;
    private double positionSec;
    private long positionClockMs;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state == PlayerState.PLAYING) {
                // Duration is -1 because no media is loaded; the SDK reports the item's duration.
                TimeEvent event = new TimeEvent(getPosition(), -1);
                for (VideoPlayerEvents.OnTimeListener l : timeListeners) {
                    l.onTime(event);
                }
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public JWPlayerView(Context context) {
        super(context);
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The playlist in the config is never loaded or decoded; unlike the SDK, nothing is shown or
     * heard.
     */
    public void setup(PlayerConfig config) {
        this.config = config;
        handler.removeCallbacks(tick);
        state = PlayerState.IDLE;
        positionSec = 0;
        firstFrameShown = false;
        if (config.getAutostart()) {
            handler.post(this::play); // as the SDK, after the caller has added its listeners
        }
    }

    public PlayerConfig getConfig() {
        return config;
    }

    /**
     * Goes straight to PLAYING with no BUFFERING state, which the SDK passes through while it
     * loads.
     */
    public void play() {
        if (config == null || state == PlayerState.PLAYING) {
            return;
        }
        positionClockMs = SystemClock.elapsedRealtime();
        state = PlayerState.PLAYING;
        for (VideoPlayerEvents.OnPlayListener l : playListeners) {
            l.onPlay(new PlayEvent());
        }
        if (!firstFrameShown) {
            firstFrameShown = true;
            for (VideoPlayerEvents.OnFirstFrameListener l : firstFrameListeners) {
                // The load time is fixed at 0 rather than measured.
                l.onFirstFrame(new FirstFrameEvent(0));
            }
            // There is always one "Auto" level, not the stream's own quality levels.
            LevelsEvent levels = new LevelsEvent(Collections.singletonList(new QualityLevel("Auto")));
            for (VideoPlayerEvents.OnLevelsListener l : levelsListeners) {
                l.onLevels(levels);
            }
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (state != PlayerState.PLAYING) {
            return;
        }
        positionSec = getPosition();
        state = PlayerState.PAUSED;
        handler.removeCallbacks(tick);
        for (VideoPlayerEvents.OnPauseListener l : pauseListeners) {
            l.onPause(new PauseEvent());
        }
    }

    /** Ends the video: COMPLETE and the complete listeners. */
    public void complete() {
        positionSec = getPosition();
        state = PlayerState.COMPLETE;
        handler.removeCallbacks(tick);
        for (VideoPlayerEvents.OnCompleteListener l : completeListeners) {
            l.onComplete(new CompleteEvent());
        }
    }

    /**
     * Only moves the stored position: no media is sought and no seek listener is told.
     */
    public void seek(double positionSec) {
        this.positionSec = Math.max(0, positionSec);
        positionClockMs = SystemClock.elapsedRealtime();
    }

    /** The position in seconds. */
    public double getPosition() {
        if (state != PlayerState.PLAYING) {
            return positionSec;
        }
        return positionSec + (SystemClock.elapsedRealtime() - positionClockMs) * playbackRate / 1000.0;
    }

    public PlayerState getState() {
        return state;
    }

    public void setPlaybackRate(float rate) {
        positionSec = getPosition();
        positionClockMs = SystemClock.elapsedRealtime();
        playbackRate = rate;
        for (VideoPlayerEvents.OnPlaybackRateChangedListener l : rateListeners) {
            l.onPlaybackRateChanged(rate);
        }
    }

    public void setFullscreen(boolean fullscreen, boolean allowRotation) {
        this.fullscreen = fullscreen;
        if (fullscreenHandler != null) {
            fullscreenHandler.onAllowRotationChanged(allowRotation);
            if (fullscreen) {
                fullscreenHandler.onFullscreenRequested();
            } else {
                fullscreenHandler.onFullscreenExitRequested();
            }
        }
        for (VideoPlayerEvents.OnFullscreenListener l : fullscreenListeners) {
            l.onFullscreen(fullscreen);
        }
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public void setFullscreenHandler(FullscreenHandler fullscreenHandler) {
        this.fullscreenHandler = fullscreenHandler;
    }

    /**
     * Only stores the flag; no control bar is shown or hidden as in the SDK.
     */
    public void setControls(boolean controls) {
        this.controls = controls;
    }

    public boolean getControls() {
        return controls;
    }

    /**
     * Only stores the index; no stream is switched, unlike the SDK.
     */
    public void setCurrentQuality(int index) {
        currentQuality = index;
    }

    public int getCurrentQuality() {
        return currentQuality;
    }

    public ExoPlayerSettings getExoPlayerSettings() {
        return exoPlayerSettings;
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener l) {
        playListeners.add(l);
    }

    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener l) {
        pauseListeners.add(l);
    }

    public void addOnTimeListener(VideoPlayerEvents.OnTimeListener l) {
        timeListeners.add(l);
    }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener l) {
        completeListeners.add(l);
    }

    public void addOnFirstFrameListener(VideoPlayerEvents.OnFirstFrameListener l) {
        firstFrameListeners.add(l);
    }

    public void addOnPlaybackRateChangedListener(VideoPlayerEvents.OnPlaybackRateChangedListener l) {
        rateListeners.add(l);
    }

    public void addOnLevelsListener(VideoPlayerEvents.OnLevelsListener l) {
        levelsListeners.add(l);
    }

    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener l) {
        fullscreenListeners.add(l);
    }

    /** The activity's life, handed on by the host. */
    public void onStart() {
    }

    public void onResume() {
        if (fullscreenHandler != null) {
            fullscreenHandler.onResume();
        }
    }

    public void onPause() {
        if (fullscreenHandler != null) {
            fullscreenHandler.onPause();
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        handler.removeCallbacks(tick);
        if (fullscreenHandler != null) {
            fullscreenHandler.onDestroy();
        }
        state = PlayerState.IDLE;
    }
}
