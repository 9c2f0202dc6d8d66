package core.app.shared.utils.events

/** Posted on the app's bus when the server no longer accepts the session. */
class SessionExpiredEvent
