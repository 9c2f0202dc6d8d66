/*
 * Function object that calls stop on the activity's player unless the activity reports
 * reconnecting; during reconnection, invoking it does nothing.
 */
package co.valmera.app.ui.openvidu.ui.session.activities

class PausePlayerAction(
    private val activity: LiveSessionActivity
) : () -> Unit {
    override fun invoke() {
        pausePlayer()
    }

    /**
     * Pauses the player unless the session is reconnecting.
     */
    private fun pausePlayer() {
        if (!LiveSessionActivity.isReconnecting(activity)) {
            LiveSessionActivity.getSimpleExoPlayer(activity).stop()
        }
    }

}
