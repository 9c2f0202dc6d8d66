// Stand-in for the JW Player Android SDK 3.x (not served here): plain, written from the callers.
package com.longtailvideo.jwplayer;

import com.google.android.exoplayer2.LoadControl;

/** The settings of the ExoPlayer the JW player plays through. */
public final class ExoPlayerSettings {
    private LoadControl loadControl;

    public void setLoadControl(LoadControl loadControl) {
        this.loadControl = loadControl;
    }

    public LoadControl getLoadControl() {
        return loadControl;
    }
}
