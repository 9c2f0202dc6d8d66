package co.valmera.app.ui.openvidu.ui.session.activities

class ResumeSessionAction(
    private val activity: LiveSessionActivity
) : () -> Unit {
    override fun invoke() {
        resumeSession()
    }

    /**
     * Marks the state as pending and clears the poll data unless the session is reconnecting.
     */
    private fun resumeSession() {
        // Both steps are skipped while reconnecting, so poll data survives a reconnect.
        if (!LiveSessionActivity.isReconnecting(activity)) {
            LiveSessionActivity.setPendingState(activity, true)
            LiveSessionActivity.clearPollData(activity)
        }
    }
}
