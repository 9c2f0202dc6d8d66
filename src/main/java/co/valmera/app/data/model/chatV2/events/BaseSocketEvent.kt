package co.valmera.app.data.model.chatV2.events

/** An event from the chat socket, relayed on SocketEventRxBus. */
open class BaseSocketEvent
