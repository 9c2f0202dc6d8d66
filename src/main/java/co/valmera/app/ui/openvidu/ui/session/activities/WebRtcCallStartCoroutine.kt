/*
 * Calls startCall on the activity's student call client, without switching dispatcher.
 */
package co.valmera.app.ui.openvidu.ui.session.activities

class WebRtcCallStartCoroutine(
    private val activity: LiveSessionActivity
) {
    suspend fun run() {
        LiveSessionActivity.getWebRTCClientStudentCall(activity).startCall()
    }
}
