package co.valmera.app.data.model.chat

import java.io.Serializable

/** The other side of a chat, as the chat window shows it. */
class DbParticipant : Serializable {
    var userId: Int = 0
    var name: String? = null
    var imageUrl: String? = null
}
