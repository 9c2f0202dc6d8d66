// Stand-in for the JW Player Android SDK 3.x (not served here): plain, written from the callers.
package com.longtailvideo.jwplayer.configuration;

/** The watermark: an image file at a corner, hidden or not. */
public final class LogoConfig {
    private final String file, position;
    private final boolean hide;

    private LogoConfig(Builder b) {
        file = b.file;
        position = b.position;
        hide = b.hide;
    }

    public String getFile() {
        return file;
    }

    public String getPosition() {
        return position;
    }

    public boolean getHide() {
        return hide;
    }

    public static final class Builder {
        private String file, position;
        private boolean hide;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder position(String position) {
            this.position = position;
            return this;
        }

        public Builder hide(boolean hide) {
            this.hide = hide;
            return this;
        }

        public LogoConfig build() {
            return new LogoConfig(this);
        }
    }
}
