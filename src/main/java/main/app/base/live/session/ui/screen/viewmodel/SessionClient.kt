package main.app.base.live.session.ui.screen.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.ValmeraApplication
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The student's call in a WebRTC live session: joins the session, keeps what the session server
 * signals about the tutor (presence, mic, video, screen share, polls) and hands each signal to
 * the screen. No media is sent or received here: the connected signal carries the session's
 * stream for the screen's player. The session server's signals are read once a second, from the
 * first not yet read; a failed read makes the call reconnect, and the next good one connects it.
 */
class SessionClient(val sessionId: String, val userId: String) {
    fun interface Listener {
        fun onSignal(type: String, data: String)
    }

    private val tutorPresence = MutableLiveData<Boolean>()
    var listener: Listener? = null
    var state = "IDLE"
        private set
    var isTutorVideoMuted = false
        private set
    private val handler = Handler(Looper.getMainLooper())
    private var read = 0
    private var reading: Disposable? = null

    fun getTutorPresence(): LiveData<Boolean> = tutorPresence

    fun startCall() {
        reading = ValmeraApplication.getInstance().userPrefs.api.fetchSessionSignals(sessionId, read)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply ->
                if (state != "CONNECTED") {
                    state = "CONNECTED"
                    listener?.onSignal(SIGNAL_CONNECTED, reply.get("streamUrl").asString)
                }
                for (signal in reply.getAsJsonArray("data")) {
                    read++
                    onSignal(signal.asJsonObject.get("type").asString, signal.asJsonObject.get("data").asString)
                }
                handler.postDelayed(::startCall, 1000L)
            }, {
                if (state == "CONNECTED") onSignal(SIGNAL_RECONNECTING, sessionId)
                handler.postDelayed(::startCall, 1000L)
            })
    }

    /** A message from the session server: updates the tutor's state, then tells the screen. */
    fun onSignal(type: String, data: String) {
        when (type) {
            SIGNAL_TUTOR_JOINED -> tutorPresence.value = true
            SIGNAL_TUTOR_LEFT -> tutorPresence.value = false
            SIGNAL_VIDEO_MUTED -> isTutorVideoMuted = data.toBoolean()
            SIGNAL_RECONNECTING -> state = "RECONNECTING"
        }
        listener?.onSignal(type, data)
    }

    fun disconnect() {
        if (state != "IDLE") {
            state = "IDLE"
            listener?.onSignal(SIGNAL_LEFT, sessionId)
        }
    }

    fun release() {
        reading?.dispose()
        handler.removeCallbacksAndMessages(null)
        listener = null
        LiveSessionViewModel.clearSessionClient(this)
    }

    companion object {
        const val SIGNAL_CONNECTED = "connected"
        const val SIGNAL_RECONNECTING = "reconnecting"
        const val SIGNAL_LEFT = "left"
        const val SIGNAL_TUTOR_JOINED = "tutorJoined"
        const val SIGNAL_TUTOR_LEFT = "tutorLeft"
        const val SIGNAL_AUDIO_MUTED = "audioMuted"
        const val SIGNAL_VIDEO_MUTED = "videoMuted"
        const val SIGNAL_SCREEN_SHARE = "screenShare"
        const val SIGNAL_POLL = "poll"
    }
}
