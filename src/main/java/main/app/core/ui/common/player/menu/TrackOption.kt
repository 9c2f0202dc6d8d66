package main.app.core.ui.common.player.menu

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/** A quality choice: its label ("w x h"), the renderer and the track override it selects. */
data class TrackOption(
    val label: String?,
    val rendererIndex: Int,
    val selectionOverride: DefaultTrackSelector.SelectionOverride?,
    val type: Int
)
