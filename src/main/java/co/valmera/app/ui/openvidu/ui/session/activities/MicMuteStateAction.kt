/*
 * Function object that reports a mic change through LiveSessionActivity.notifyMessage, choosing
 * the muted or unmuted message from a string flag.
 */
package co.valmera.app.ui.openvidu.ui.session.activities

import co.valmera.kic.R

class MicMuteStateAction(
    private val muted: String,
    private val activity: LiveSessionActivity
) : () -> Unit {
    override fun invoke() {
        updateMicState()
    }

    /**
     *  Shows a message telling whether the tutor muted or unmuted the mic.
     */
    private fun updateMicState() {
        // toBoolean is true only for "true" in any letter case, so "TRUE" selects the muted
        // branch, while "1" or "yes" select the unmuted one.
        if (muted.toBoolean()) {
            LiveSessionActivity.notifyMessage(
                activity,
                activity.resources.getString(R.string.tutor_muted_mic),
                -2,
                108
            )
        } else {
            LiveSessionActivity.notifyMessage(
                activity,
                activity.resources.getString(R.string.tutor_unmuted_mic),
                -1,
                108
            )
        }
    }
}
