package app.shared.core.data.events

/** Sent on the app's bus to close the open player. */
class FinishEvent
