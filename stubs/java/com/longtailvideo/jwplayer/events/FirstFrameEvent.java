// Stand-in for the JW Player Android SDK 3.x (not served here): plain, written from the callers.
package com.longtailvideo.jwplayer.events;

/** The first frame is shown, loadTime ms after play was asked for. */
public final class FirstFrameEvent {
    private final int loadTime;

    public FirstFrameEvent(int loadTime) {
        this.loadTime = loadTime;
    }

    public int getLoadTime() {
        return loadTime;
    }
}
