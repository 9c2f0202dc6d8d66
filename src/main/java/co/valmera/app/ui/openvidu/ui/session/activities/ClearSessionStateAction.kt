/*
 * Function object that, when invoked, only passes its activity to
 * LiveSessionActivity.toggleControls.
 */
package co.valmera.app.ui.openvidu.ui.session.activities

class ClearSessionStateAction(
    private val activity: LiveSessionActivity
) : () -> Unit {
    override fun invoke() {
        clearSessionState()
    }

    private fun clearSessionState() {
        LiveSessionActivity.toggleControls(activity)
    }
}
