// Stand-in for the JW Player Android SDK 3.x (not served here): plain, written from the callers.
package com.longtailvideo.jwplayer.media.playlists;

/** One video: its file, media id, title, description and image. */
public final class PlaylistItem {
    /**
     * Only five fields; the real PlaylistItem also carries media sources, caption tracks and an ad
     * schedule.
     */
    private final String file, mediaId, title, description, image;

    private PlaylistItem(Builder b) {
        file = b.file;
        mediaId = b.mediaId;
        title = b.title;
        description = b.description;
        image = b.image;
    }

    public String getFile() {
        return file;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public static final class Builder {
        private String file, mediaId, title, description, image;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder mediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder image(String image) {
            this.image = image;
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }
    }
}
