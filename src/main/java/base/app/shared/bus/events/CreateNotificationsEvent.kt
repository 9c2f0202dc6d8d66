package base.app.shared.bus.events

/** A notification was sent or scheduled from CreateNotificationsActivity (on the room event bus). */
class CreateNotificationsEvent
