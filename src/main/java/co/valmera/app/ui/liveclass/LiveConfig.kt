package co.valmera.app.ui.liveclass

import io.agora.rtc.video.BeautyOptions
import io.agora.rtc.video.VideoEncoderConfiguration.VideoDimensions

/** The live class's video settings: the sizes a camera profile picks from, and the beauty filter. */
object LiveConfig {
    @JvmField
    val VIDEO_DIMENSIONS = arrayOf(
        VideoDimensions(320, 240),
        VideoDimensions(640, 360),
        VideoDimensions(640, 480),
        VideoDimensions(1280, 720)
    )

    /** The camera profiles the server names, in the order of VIDEO_DIMENSIONS. */
    val CAMERA_PROFILES = listOf("240p", "360p", "480p", "720p")

    const val DEFAULT_PROFILE_INDEX = 1

    @JvmField
    val BEAUTY_OPTIONS = BeautyOptions(BeautyOptions.LIGHTENING_CONTRAST_NORMAL, 0.7f, 0.5f, 0.1f)
}
