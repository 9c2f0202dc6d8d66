package co.valmera.app.data.model.chatV2.events

/** A user came online (isOnline 1) or went offline (0). */
class OnlineOfflineSocketEvent(var userId: Int = 0, var isOnline: Int = 0) : BaseSocketEvent()
