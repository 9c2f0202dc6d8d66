// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;
import com.google.android.exoplayer2.source.TrackGroupArray;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Holds the selection parameters: disabled renderers and per-renderer track overrides. */
public class DefaultTrackSelector extends MappingTrackSelector {

    /** Selects tracks of one group, by index. */
    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            // ExoPlayer sorts the copied indices, so their order does not matter there; this stub
            // keeps the given order, so overrides (0, 2, 1) and (0, 1, 2) are not equal here.
            this.tracks = tracks.clone();
            this.length = tracks.length;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SelectionOverride && ((SelectionOverride) o).groupIndex == groupIndex
                    && Arrays.equals(((SelectionOverride) o).tracks, tracks);
        }

        @Override
        public int hashCode() {
            return 31 * groupIndex + Arrays.hashCode(tracks);
        }
    }

    public static final class Parameters {
        final Set<Integer> disabledRenderers;
        final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides;

        Parameters(Set<Integer> disabledRenderers, Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides) {
            this.disabledRenderers = disabledRenderers;
            this.overrides = overrides;
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return disabledRenderers.contains(rendererIndex);
        }

        public boolean hasSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            // This stub's TrackGroupArray has no equals, so an override matches only the same
            // instance, whereas ExoPlayer's TrackGroupArray compares contents.
            Map<TrackGroupArray, SelectionOverride> o = overrides.get(rendererIndex);
            return o != null && o.containsKey(groups);
        }

        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> o = overrides.get(rendererIndex);
            return o == null ? null : o.get(groups);
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    public static final class ParametersBuilder {
        private final Set<Integer> disabledRenderers;
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();

        private ParametersBuilder(Parameters from) {
            disabledRenderers = new HashSet<>(from.disabledRenderers);
            from.overrides.forEach((renderer, map) -> overrides.put(renderer, new HashMap<>(map)));
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) {
                disabledRenderers.add(rendererIndex);
            } else {
                disabledRenderers.remove(rendererIndex);
            }
            return this;
        }

        /** A null override means: play nothing from these groups. */
        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            overrides.computeIfAbsent(rendererIndex, k -> new HashMap<>()).put(groups, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> o = overrides.get(rendererIndex);
            if (o != null) {
                o.remove(groups);
                if (o.isEmpty()) {
                    overrides.remove(rendererIndex);
                }
            }
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            overrides.remove(rendererIndex);
            return this;
        }

        public Parameters build() {
            Map<Integer, Map<TrackGroupArray, SelectionOverride>> copy = new HashMap<>();
            overrides.forEach((renderer, map) -> copy.put(renderer, new HashMap<>(map)));
            return new Parameters(new HashSet<>(disabledRenderers), copy);
        }
    }

    private final TrackSelection.Factory trackSelectionFactory;
    private Parameters parameters = new Parameters(new HashSet<>(), new HashMap<>());

    public DefaultTrackSelector(Context context, TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    public synchronized Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return getParameters().buildUpon();
    }

    /**
     * ExoPlayer also makes the player reselect tracks when the parameters change; this stub only
     * stores them.
     */
    public synchronized void setParameters(ParametersBuilder parametersBuilder) {
        parameters = parametersBuilder.build();
    }
}
