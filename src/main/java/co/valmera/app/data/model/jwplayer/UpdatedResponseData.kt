package co.valmera.app.data.model.jwplayer

/** The server's answer to a subscriber update: for a view, the watch time (ms) still available. */
data class UpdatedResponseData(val activityType: String?, val durationAvailable: Long?)
