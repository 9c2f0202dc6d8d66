// Stand-in for the JW Player Android SDK 3.x (not served here): plain, written from the callers.
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;

import java.util.List;

public final class LevelsEvent {
    private final List<QualityLevel> levels;

    public LevelsEvent(List<QualityLevel> levels) {
        this.levels = levels;
    }

    public List<QualityLevel> getLevels() {
        return levels;
    }
}
