/*
 * Runs the callback, drops its own pending posts from the handler, then clears the activity's
 * screen-share flag, always in that order.
 */
package co.valmera.app.ui.openvidu.ui.session.activities

import android.os.Handler

class DelayedCallbackRunnable(
    private val callback: () -> Unit,
    private val handler: Handler,
    private val activity: LiveSessionActivity
) : Runnable {
    override fun run() {
        callback()
        handler.removeCallbacks(this)
        LiveSessionActivity.setScreenShareFlag(activity, false)
    }
}
