package co.valmera.app.data.model.chatV2

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A conversation of the chats list: one to one, a group (type 2: a students' group) or a broadcast. */
class Conversation : Serializable {
    @SerializedName("id")
    var conversationId: Int = 0
    @SerializedName("name")
    var conversationName: String? = null
    @SerializedName("image")
    var conversationImage: String? = null
    @SerializedName("source")
    var conversationSource: String? = null
    var type: Int = 1
    var isOnline: Int = 0
    var unreadMessageCount: Int = 0
    var peerUserId: Int = 0
    var lastMessageDetails: LastMessageDetails? = null
    @Transient
    var typing: Boolean = false

    class LastMessageDetails : Serializable {
        var lastMessageId: Int = 0
        var lastMessage: String? = null
        var lastMessageCreatedBy: Int = 0
    }
}
