package main.app.core.ui.common.player.tracks

import com.google.android.exoplayer2.trackselection.MappingTrackSelector

object TrackSelectionUtils {
    /** True when some renderer has track groups to choose from. */
    @JvmStatic
    fun isTrackInfoAvailable(info: MappingTrackSelector.MappedTrackInfo): Boolean =
        (0 until info.rendererCount).any { info.getTrackGroups(it).length > 0 }
}
