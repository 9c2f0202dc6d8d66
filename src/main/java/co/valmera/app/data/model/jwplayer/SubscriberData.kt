package co.valmera.app.data.model.jwplayer

import java.io.Serializable

/**
 * What a player reports for a subscriber's video: a view (watched ms and the position) or a
 * count; unlimited is true when no duration limit applies.
 */
class SubscriberData @JvmOverloads constructor(
    val courseId: Int,
    val contentId: Int,
    val type: Int,
    val activityType: String?,
    val sourceType: Int?,
    val watchedDuration: Long = 0L,
    val lastSeek: Long = 0L,
    val unlimited: Boolean = false
) : Serializable
