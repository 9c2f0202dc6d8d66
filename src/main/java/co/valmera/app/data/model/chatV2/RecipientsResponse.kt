package co.valmera.app.data.model.chatV2

/** A page of users a chat can go to; maxParticipants -1 when a group has no cap. */
class RecipientsResponse {
    var users: ArrayList<ChatUser> = ArrayList()
    var totalCount: Int = 0
    var maxParticipants: Int = -1
}
