package shared.app.core.utils.events

/** Sent on the chat event bus when a screen is left with the back key. */
class BackPressedEvent
