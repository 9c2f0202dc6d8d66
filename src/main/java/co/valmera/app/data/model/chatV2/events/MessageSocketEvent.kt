package co.valmera.app.data.model.chatV2.events

import co.valmera.app.data.model.chat.DbMessage

/** A new message in a conversation. */
class MessageSocketEvent(var message: DbMessage? = null) : BaseSocketEvent()
