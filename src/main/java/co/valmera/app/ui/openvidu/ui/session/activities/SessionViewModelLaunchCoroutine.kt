/*
 * Suspends the caller while it switches to the main dispatcher and calls onSessionEvent on the
 * view model, skipping the call when the view model is null.
 */
package co.valmera.app.ui.openvidu.ui.session.activities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SessionViewModelLaunchCoroutine(
    private val activity: LiveSessionActivity
) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            LiveSessionActivity.getLiveViewModel(activity)?.onSessionEvent()
        }
    }
}
