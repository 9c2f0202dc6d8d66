package co.valmera.app.ui.common.offline.speed

/** A playback speed and its menu label. */
data class SpeedOption(val speed: Float?, val label: String?)
