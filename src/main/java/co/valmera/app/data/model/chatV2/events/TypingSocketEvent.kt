package co.valmera.app.data.model.chatV2.events

/** Someone is typing in a conversation. */
class TypingSocketEvent(var conversationId: Int = 0, var userId: Int = 0) : BaseSocketEvent()
