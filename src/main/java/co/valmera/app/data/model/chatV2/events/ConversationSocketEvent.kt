package co.valmera.app.data.model.chatV2.events

import co.valmera.app.data.model.chatV2.Conversation

/** A conversation added ("add"), its permissions changed ("permissions") or deleted ("delete"). */
class ConversationSocketEvent(var type: String? = null, var conversation: Conversation? = null, var conversationId: Int = 0) : BaseSocketEvent()
