package co.valmera.app.ui.liveclass

/** The RTC engine's settings for this class: the index of its video size in LiveConfig.VIDEO_DIMENSIONS. */
class EngineConfig {
    private var videoDimenIndex = LiveConfig.DEFAULT_PROFILE_INDEX

    fun getVideoDimenIndex(): Int = videoDimenIndex

    /** A profile the server names ("360p"...); an unknown or missing one keeps the default. */
    fun setCameraProfile(profile: String?) {
        val index = LiveConfig.CAMERA_PROFILES.indexOf(profile)
        videoDimenIndex = if (index >= 0) index else LiveConfig.DEFAULT_PROFILE_INDEX
    }
}
