package co.valmera.app.data.model.jwplayer

/** A JW video as the server describes it. */
class JWVideoData {
    /** Where the video plays. */
    data class JWVideoDetails(val url: String?)
}
