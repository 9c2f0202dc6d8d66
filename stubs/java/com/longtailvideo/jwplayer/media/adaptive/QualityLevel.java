// Stand-in for the JW Player Android SDK 3.x (not served here): plain, written from the callers.
package com.longtailvideo.jwplayer.media.adaptive;

public final class QualityLevel {
    private final String label;

    public QualityLevel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
