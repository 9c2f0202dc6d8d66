package app.shared.core.utils.events

/** Sent on the app's bus when a player screen is destroyed. */
class VideoClosedEvent
