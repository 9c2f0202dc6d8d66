package co.valmera.app.data.model.liveClasses

/** The server's answer about the tutor's live-stream hours: `data` holds them. */
class LiveStreamResponseModel {
    var data: Data? = null

    /** Hours left (as text), the smallest pack, hours owed, the price of an hour, GST percentage. */
    class Data {
        var durationLeft: String? = null
        var minimumLive: Long? = null
        var negativeCredits: Int? = null
        var perLiveCost: Float? = null
        var tax: Float? = null
        var text: String? = null
    }
}
