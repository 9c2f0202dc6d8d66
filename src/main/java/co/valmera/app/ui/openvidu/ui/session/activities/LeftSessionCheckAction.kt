package co.valmera.app.ui.openvidu.ui.session.activities

import co.valmera.kic.R
import main.app.base.live.session.ui.screen.viewmodel.LiveSessionViewModel

class LeftSessionCheckAction(
    private val activity: LiveSessionActivity
) : () -> Unit {
    override fun invoke() {
        checkLeftSession()
    }

    /**
     * Checks whether the tutor has left the session.
     * If so, a message is shown and the loading dialog is hidden.
     */
    private fun checkLeftSession() {
        // Only an explicit false counts as left. A null client or presence shows nothing and keeps
        // the dialog.
        val len = LiveSessionViewModel.getSessionClient()?.getTutorPresence()?.value == false

        if (len) {
            LiveSessionActivity.showStatusToast(
                activity,
                activity.resources.getString(R.string.tutor_left_session),
                1
            )
            LiveSessionActivity.hideLoadingDialog(activity)
        }
    }

}
