/*
 * Function object that keeps the tvVideoMuted label in step with the view model's isVideoMuted
 * state, showing the muted text or removing the label from layout.
 */
package co.valmera.app.ui.openvidu.ui.session.activities

import android.view.View
import co.valmera.kic.R

class VideoMuteStateAction(
    private val activity: LiveSessionActivity
) : () -> Unit {
    override fun invoke() {
        updateVideoState()
    }

    /**
     * Shows the tutor's muted-video notice when the video is muted,
     * otherwise hides it.
     */
    private fun updateVideoState() {
        // The !! means a null view model throws NullPointerException here, before any view is
        // touched.
        val isVideoMuted = LiveSessionActivity.getLiveViewModel(activity)!!.isVideoMuted()
        if (isVideoMuted) {
            // A null binding or label makes each safe-call chain do nothing.
            LiveSessionActivity.getBinding(activity)?.tvVideoMuted?.setText(
                activity.resources.getString(
                    R.string.tutor_muted_video
                )
            )
            LiveSessionActivity.getBinding(activity)?.tvVideoMuted?.visibility = View.VISIBLE
        } else LiveSessionActivity.getBinding(activity)?.tvVideoMuted?.visibility = View.GONE
    }

}
