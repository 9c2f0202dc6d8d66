package co.valmera.app.ui.openvidu.ui.session.activities

import main.app.base.live.session.ui.screen.viewmodel.LiveSessionViewModel

object ReleaseCallAction : () -> Unit {
    override fun invoke() {
        releaseCall()
    }

    /**
     * Release the call when the user is leaving the call.
     */
    private fun releaseCall() {
        // Disconnects before releasing. Each step fetches the client again and is skipped when it
        // is null.
        LiveSessionViewModel.getSessionClient()?.disconnect()
        LiveSessionViewModel.getSessionClient()?.release()
    }
}
