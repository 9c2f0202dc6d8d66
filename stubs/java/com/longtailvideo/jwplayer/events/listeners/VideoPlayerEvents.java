// Stand-in for the JW Player Android SDK 3.x (not served here): plain, written from the callers.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.LevelsEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;

/**
 * Only eight listeners; the real SDK also has seek, buffer, error and other listeners.
 */
public interface VideoPlayerEvents {
    interface OnPlayListener {
        void onPlay(PlayEvent event);
    }

    interface OnPauseListener {
        void onPause(PauseEvent event);
    }

    interface OnTimeListener {
        void onTime(TimeEvent event);
    }

    interface OnCompleteListener {
        void onComplete(CompleteEvent event);
    }

    interface OnFirstFrameListener {
        void onFirstFrame(FirstFrameEvent event);
    }

    interface OnPlaybackRateChangedListener {
        void onPlaybackRateChanged(float rate);
    }

    interface OnLevelsListener {
        void onLevels(LevelsEvent event);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
