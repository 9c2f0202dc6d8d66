package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/** The chats list's replies. */
class ConversationModelV2 {
    /** A page of conversations, the list's title, and a tutor's link to the students' groups. */
    class ConversationResponse {
        var conversationList: ArrayList<Conversation>? = null
        var studentGroups: StudentGroups? = null
        var title: String? = null
        var header: String? = null
        var options: ArrayList<BottomSheetOption>? = null
        var total: Int = 0
    }

    class StudentGroups(var title: String? = null, var deeplink: DeeplinkModel? = null)
}
