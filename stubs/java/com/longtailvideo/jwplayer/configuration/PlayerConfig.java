// Stand-in for the JW Player Android SDK 3.x (not served here): plain, written from the callers.
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

/** What setup plays: the playlist, whether it starts at once, and the watermark. */
public final class PlayerConfig {
    private final List<PlaylistItem> playlist;
    private final boolean autostart;
    private final LogoConfig logoConfig;

    private PlayerConfig(Builder b) {
        playlist = b.playlist;
        autostart = b.autostart;
        logoConfig = b.logoConfig;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public boolean getAutostart() {
        return autostart;
    }

    public LogoConfig getLogoConfig() {
        return logoConfig;
    }

    public static final class Builder {
        private List<PlaylistItem> playlist = new ArrayList<>();
        private boolean autostart;
        private LogoConfig logoConfig;
        private f.o.a.k.d_2 setting;

        /** An unreadable setting (f.o.a.k.d_2): kept, no effect here. */
        public Builder F(f.o.a.k.d_2 setting) {
            this.setting = setting;
            return this;
        }

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public Builder logoConfig(LogoConfig logoConfig) {
            this.logoConfig = logoConfig;
            return this;
        }

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = new ArrayList<>(playlist);
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
