// Stand-in for the JW Player Android SDK 3.x (not served here): plain, written from the callers.
package com.longtailvideo.jwplayer.core;

public enum PlayerState {
    IDLE, BUFFERING, PLAYING, PAUSED, COMPLETE, ERROR
}
