package shared.app.core.utils.events

import co.valmera.app.data.model.chatV2.events.BaseSocketEvent

/** A group conversation was created here: the chats list refreshes and opens it. */
class ConversationEvent(var conversationId: Int = 0) : BaseSocketEvent()
