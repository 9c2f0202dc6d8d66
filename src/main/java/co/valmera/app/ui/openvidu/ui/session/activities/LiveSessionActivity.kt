/*
 * onCreate wires the layout, the player and the session client, whose every signal is routed
 * through onSignal. The reconnect flag, screen-share flag, pending state and poll options live in
 * fields that the package's action and coroutine helpers reach through the companion's accessors,
 * each taking the activity as its first argument. Lifecycle hooks hand over to those helpers, and
 * onDestroy tears everything down: coroutines and delayed callbacks stop before the player and
 * client are released, and the service is told to stop last.
 */
package co.valmera.app.ui.openvidu.ui.session.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.core.main.databinding.ActivityLiveSessionBinding
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.openvidu.CreatedPollData
import co.valmera.app.data.model.openvidu.OptionData
import co.valmera.app.data.model.openvidu.PollResultData
import co.valmera.app.ui.common.poll.options.adapter.PollOptionsAdapter
import co.valmera.app.ui.openvidu.ui.session.LiveClassService
import co.valmera.kic.R
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import main.app.base.live.session.ui.screen.viewmodel.LiveSessionViewModel
import main.app.base.live.session.ui.screen.viewmodel.SessionClient

/**
 * The student's WebRTC live class in its shortest form: it joins the session through the session
 * client and runs the helpers of this package on the client's signals and on its own lifecycle.
 * Once connected, the player plays the session's stream; a poll shows with its options.
 * LiveClassService keeps the class's notification up until the screen closes.
 */
class LiveSessionActivity : AppCompatActivity() {
    private var binding: ActivityLiveSessionBinding? = null
    private var liveViewModel: LiveSessionViewModel? = null
    private lateinit var simpleExoPlayer: SimpleExoPlayer
    private lateinit var client: SessionClient
    private val handler = Handler(Looper.getMainLooper())
    private val scope = MainScope()
    /**
     * Set on a reconnecting signal and cleared by the next connected one; helpers read it through
     * isReconnecting.
     */
    private var reconnecting = false
    /**
     * Set true when a screen share starts; only setScreenShareFlag in the companion sets it back.
     */
    private var screenShareFlag = false
    /**
     * Changed only through setPendingState and read through isPendingState; the activity itself
     * never acts on it.
     */
    private var pendingState = false
    /**
     * An empty list means no poll: showPoll hides the poll layout in that case.
     */
    private var pollOptions: List<OptionData> = emptyList()
    private val pollAdapter = PollOptionsAdapter {}
    private var messageBar: Snackbar? = null
    /**
     * -1 before any message bar is made; afterwards the id of the last notifyMessage call.
     */
    private var messageId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_live_session)
        liveViewModel = ViewModelProvider(this).get(LiveSessionViewModel::class.java)
        simpleExoPlayer = SimpleExoPlayer.Builder(this, DefaultRenderersFactory(this)).build()
        binding?.playerView?.player = simpleExoPlayer
        binding?.includePollLayout?.optionRv?.adapter = pollAdapter
        // A missing session or user id extra becomes an empty string rather than null.
        client = LiveSessionViewModel.openSession(
            intent.getStringExtra(EXTRA_SESSION_ID) ?: "", intent.getStringExtra(EXTRA_USER_ID) ?: "")
        client.listener = SessionClient.Listener { type, data -> onSignal(type, data) }
        binding?.root?.setOnClickListener { ClearSessionStateAction(this)() }
        binding?.ivLeave?.setOnClickListener {
            binding?.pbLoading?.visibility = View.VISIBLE
            ReleaseCallAction()
        }
        // Runs in MainScope, which onDestroy cancels, so the start-up coroutine stops with the
        // screen.
        scope.launch { WebRtcCallStartCoroutine(this@LiveSessionActivity).run() }
        // the class's notification stays up while the class runs
        startService(Intent(this, LiveClassService::class.java))
    }

    private fun onSignal(type: String, data: String) {
        when (type) {
            SessionClient.SIGNAL_CONNECTED -> {
                reconnecting = false
                binding?.pbLoading?.visibility = View.GONE
                // The connected signal carries the stream's address: the player prepares it as an
                // HLS source with the app's HTTP data source factory, and playWhenReady starts
                // playback as soon as enough is buffered.
                simpleExoPlayer.prepare(HlsMediaSource.Factory((application as ValmeraApplication).createHttpDataSourceFactory())
                    .createMediaSource(Uri.parse(data)))
                simpleExoPlayer.playWhenReady = true
            }
            SessionClient.SIGNAL_RECONNECTING -> reconnecting = true
            SessionClient.SIGNAL_LEFT -> {
                LeaveSessionAction(this)()
                finish()
            }
            SessionClient.SIGNAL_TUTOR_LEFT -> LeftSessionCheckAction(this)()
            SessionClient.SIGNAL_AUDIO_MUTED -> MicMuteStateAction(data, this)()
            SessionClient.SIGNAL_VIDEO_MUTED -> scope.launch {
                // Both steps run in order inside one coroutine, so the mute-state action starts
                // only after the view-model coroutine's run returns.
                SessionViewModelLaunchCoroutine(this@LiveSessionActivity).run()
                VideoMuteStateAction(this@LiveSessionActivity)()
            }
            // toBoolean is true only for "true" in any letter case; anything else counts as the
            // share ending. Ending toggles the controls after 1000 ms rather than forcing them
            // visible: hidden at the start of the share, they come back. The flag stays true here.
            SessionClient.SIGNAL_SCREEN_SHARE -> if (data.toBoolean()) {
                screenShareFlag = true
                binding?.llControls?.visibility = View.GONE
            } else {
                handler.postDelayed(DelayedCallbackRunnable({ toggleControls(this) }, handler, this), 1000L)
            }
            SessionClient.SIGNAL_POLL -> {
                val poll = Gson().fromJson(data, CreatedPollData::class.java)
                // A poll without an option list becomes empty and so stays hidden; the options are
                // ordered by OptionIndexComparator before display.
                pollOptions = poll.getOptionList().orEmpty().sortedWith(OptionIndexComparator())
                binding?.includePollLayout?.questionTv?.text = poll.getQuestion()
                showPoll(this)
            }
            SIGNAL_POLL_RESULT -> {
                val results: List<PollResultData> = Gson().fromJson(data, object : TypeToken<List<PollResultData>>() {}.type)
                // Each option takes the percent of the result with the same index, or null when
                // none matches: options 1 and 2 against a result only for 2 leave option 1 at
                // null. With no poll received first, the list is empty and nothing shows.
                pollOptions.forEach { option -> option.setPercent(results.firstOrNull { it.getIndex() == option.getIndex() }?.getPercent()) }
                pollOptions = pollOptions.sortedWith(OptionSortComparator())
                showPoll(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ResumeSessionAction(this)()
    }

    override fun onPause() {
        PausePlayerAction(this)()
        super.onPause()
    }

    override fun onDestroy() {
        // The scope and the handler's pending callbacks are stopped first, so no queued coroutine
        // or delayed toggle runs against the released player or client.
        scope.cancel()
        handler.removeCallbacksAndMessages(null)
        simpleExoPlayer.release()
        client.release()
        // Sends the STOP action to the same service that onCreate started.
        startService(Intent(this, LiveClassService::class.java).setAction("STOP"))
        super.onDestroy()
    }

    fun getPollOptions(): List<OptionData> = pollOptions

    fun isPendingState(): Boolean = pendingState

    fun isScreenShared(): Boolean = screenShareFlag

    companion object {
        const val EXTRA_SESSION_ID = "EXTRA_SESSION_ID"
        const val EXTRA_USER_ID = "EXTRA_USER_ID"
        const val SIGNAL_POLL_RESULT = "pollResult"

        fun createIntent(context: Context, sessionId: String, userId: String): Intent =
            Intent(context, LiveSessionActivity::class.java)
                .putExtra(EXTRA_SESSION_ID, sessionId)
                .putExtra(EXTRA_USER_ID, userId)

        /**
         * Flips the controls between shown and hidden; with no binding it does nothing.
         */
        fun toggleControls(activity: LiveSessionActivity) {
            val controls = activity.binding?.llControls ?: return
            controls.visibility = if (controls.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        fun setScreenShareFlag(activity: LiveSessionActivity, shared: Boolean) {
            activity.screenShareFlag = shared
        }

        fun hideLoadingDialog(activity: LiveSessionActivity) {
            activity.binding?.pbLoading?.visibility = View.GONE
        }

        fun showStatusToast(activity: LiveSessionActivity, message: String, duration: Int) {
            Toast.makeText(activity, message, duration).show()
        }

        /** A message bar of the given Snackbar duration; a message with the same id replaces the shown one. */
        fun notifyMessage(activity: LiveSessionActivity, message: String, duration: Int, id: Int) {
            val shown = activity.messageBar
            // Reuse needs the bar still on screen as well as a matching id: if an id-3 bar has
            // already gone away, a new id-3 message makes a fresh bar. The id is recorded either
            // way.
            if (shown != null && shown.isShown && activity.messageId == id) {
                shown.setText(message).setDuration(duration)
            } else {
                shown?.dismiss()
                activity.messageBar = Snackbar.make(activity.binding!!.root, message, duration).also { it.show() }
            }
            activity.messageId = id
        }

        fun isReconnecting(activity: LiveSessionActivity): Boolean = activity.reconnecting

        fun getSimpleExoPlayer(activity: LiveSessionActivity): SimpleExoPlayer = activity.simpleExoPlayer

        fun setPendingState(activity: LiveSessionActivity, pending: Boolean) {
            activity.pendingState = pending
        }

        fun clearPollData(activity: LiveSessionActivity) {
            // Clearing the options also hides the poll layout through showPoll.
            activity.pollOptions = emptyList()
            showPoll(activity)
        }

        /** The poll's options in their order; no options, no poll. */
        private fun showPoll(activity: LiveSessionActivity) {
            activity.binding?.includePollLayout?.root?.visibility = if (activity.pollOptions.isEmpty()) View.GONE else View.VISIBLE
            // Hands the adapter the current list itself; the layout's visibility follows whether
            // that list is empty.
            activity.pollAdapter.submitList(activity.pollOptions)
        }

        fun getLiveViewModel(activity: LiveSessionActivity): LiveSessionViewModel? = activity.liveViewModel

        fun getBinding(activity: LiveSessionActivity): ActivityLiveSessionBinding? = activity.binding

        fun getWebRTCClientStudentCall(activity: LiveSessionActivity): SessionClient = activity.client
    }
}
