package co.valmera.app.data.model.chatV2

/** A page of a group's participants; totalCount -1 when unknown. */
class ParticipantsResponseModel {
    var participantsResponse: ParticipantsResponse? = null

    class ParticipantsResponse {
        var participantList: ArrayList<ChatUser>? = null
        var totalCount: Int = -1
    }
}
