package co.valmera.app.ui.common.chat.chatwindow

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.ui.base.BaseActivity

/**
 * The chat window, in its shortest form: it opens on a conversation (PARAM_CONVERSATION_ID, and
 * the Conversation_Parcel / Participant_Parcel the chats list passes) and shows whom it is with.
 */
class ChatWindowActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val conversation = intent.getParcelableExtra<Conversation>("Conversation_Parcel")
        val participant = intent.getSerializableExtra("Participant_Parcel") as? DbParticipant
        val id = intent.getIntExtra("PARAM_CONVERSATION_ID", conversation?.conversationId ?: 0)
        title = participant?.name ?: conversation?.conversationName ?: "Chat $id"
        setContentView(TextView(this).apply { text = title })
    }
}
