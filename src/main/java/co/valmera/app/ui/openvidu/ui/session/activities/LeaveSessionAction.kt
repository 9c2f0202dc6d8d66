/*
 * Function object whose invoke delegates to leaveSession, which only calls
 * LiveSessionActivity.hideLoadingDialog with the held activity.
 */
package co.valmera.app.ui.openvidu.ui.session.activities

class LeaveSessionAction(
    private val activity: LiveSessionActivity
) : () -> Unit {
    override fun invoke() {
        leaveSession()
    }

    /**
     * Hides the loading dialog.
     */
    private fun leaveSession() {
        LiveSessionActivity.hideLoadingDialog(activity)
    }


}
