package co.valmera.app.data.model.content

import java.io.Serializable

/**
 * A video as the offline player gets it: where it is, how far it was watched, and its count and
 * duration limits (YesNo values; durationLimit in ms). playerMode 1 means the download is keyed
 * with userAgentSuffix.
 */
data class VideoContent(
    var id: String? = null,
    var url: String? = null,
    var title: String? = null,
    var lastSeek: Long? = null,
    var durationLimitEnabled: Int? = null,
    var countLimitEnabled: Int? = null,
    var durationLimit: Long? = null,
    var count: Int? = null,
    var userAgentSuffix: String? = null,
    var playerMode: Int? = null,
    var themeId: Int? = null
) : Serializable
