package main.app.base.live.session.ui.screen.viewmodel

import androidx.lifecycle.ViewModel

/** The state of the student's WebRTC live session, and the one session client of the process. */
class LiveSessionViewModel : ViewModel() {
    private var videoMuted = false

    /** Reads the tutor's state from the session client after a session event. */
    fun onSessionEvent() {
        videoMuted = getSessionClient()?.isTutorVideoMuted == true
    }

    fun isVideoMuted(): Boolean = videoMuted

    companion object {
        private var sessionClient: SessionClient? = null

        fun getSessionClient(): SessionClient? = sessionClient

        fun openSession(sessionId: String, userId: String): SessionClient =
            SessionClient(sessionId, userId).also { sessionClient = it }

        fun clearSessionClient(client: SessionClient) {
            if (sessionClient === client) {
                sessionClient = null
            }
        }
    }
}
