// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** A track selector that maps the media's track groups onto the renderers. */
public abstract class MappingTrackSelector extends TrackSelector {

    /** Per renderer: its track type, the track groups mapped to it, and its support of each track. */
    public static final class MappedTrackInfo {
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;
        private final int[][][] rendererFormatSupports;

        public MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups,
                int[][][] rendererFormatSupports) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.rendererTrackGroups = rendererTrackGroups;
            this.rendererFormatSupports = rendererFormatSupports;
        }

        public int getRendererCount() {
            return rendererTrackTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        /** 4 (handled) when the renderer can play the track. */
        public int getTrackSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return rendererFormatSupports[rendererIndex][groupIndex][trackIndex];
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;

    /** The mapping of the media being played, or null until tracks have been selected. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Set by the player once it knows the media's tracks. */
    public final void setCurrentMappedTrackInfo(MappedTrackInfo currentMappedTrackInfo) {
        this.currentMappedTrackInfo = currentMappedTrackInfo;
    }
}
