/*
 * Runs a live class on the Agora RTC engine for either a tutor or a student. Session parameters
 * come from intent extras, or from GoLiveViewModel when the screen is opened by a deep link.
 * setupUi validates them and wires the controls, the permission check follows, and then init
 * creates the engine, joins the channel and logs into RTM through ChatSingleton. Engine callbacks
 * feed the stats managers, the network icon and snackbar, and the video grids. ChatSingleton's
 * event bus drives raise-hand, chat badges and attendee counts, and polls arrive through the
 * static pollResultCallback. Every user-driven exit passes through endLiveSession, and the end
 * LiveData then finishes the activity.
 */
package co.valmera.app.ui.live

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.support.storage.ScopedStorage
import androidx.core.view.ViewCompat
import co.valmera.app.ValmeraApplication
import app.core.main.data.DataManager
import co.valmera.app.data.analytics.CleverTapEvents
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.liveClasses.LiveSession
import co.valmera.app.data.model.openvidu.CreatedPollData
import co.valmera.app.data.model.openvidu.OptionData
import co.valmera.app.data.model.openvidu.PollResultData
import co.valmera.app.data.model.openvidu.SubmitPollData
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog
import co.valmera.app.ui.base.common.isYes
import co.valmera.app.ui.common.poll.options.adapter.PollOptionsAdapter
import co.valmera.app.ui.live.ui.StudentVideoGridContainer
import co.valmera.app.ui.live.ui.VideoGridContainer
import co.valmera.app.ui.live.ui.message.MessageActivity
import co.valmera.app.ui.liveclass.ChatSingleton
import co.valmera.app.ui.liveclass.GoLiveViewModel
import co.valmera.app.ui.liveclass.GoLiveViewModelFactory
import co.valmera.app.ui.liveclass.LiveConfig
import co.valmera.app.ui.liveclass.events.AttendeeCountEvent
import co.valmera.app.ui.liveclass.events.ChatMessageEvent
import co.valmera.app.ui.liveclass.events.ConnectionStateEvent
import co.valmera.app.ui.liveclass.events.OrientationEvent
import co.valmera.app.ui.liveclass.events.PeerMessageEvent
import co.valmera.app.ui.liveclass.events.RaiseHandAcceptedEvent
import co.valmera.app.ui.liveclass.events.RaiseHandEndedEvent
import co.valmera.app.ui.liveclass.events.RaiseHandRequestEvent
import co.valmera.app.ui.liveclass.events.SessionEndedEvent
import co.valmera.app.ui.liveclass.events.StudentInfoEvent
import co.valmera.app.ui.liveclass.events.StudentListUpdatedEvent
import co.valmera.app.ui.liveclass.events.TutorNetworkIssueEvent
import co.valmera.app.ui.liveclass.participants.ParticipantData
import co.valmera.app.ui.liveclass.stats.LocalStatsData
import co.valmera.app.ui.liveclass.stats.RemoteStatsData
import co.valmera.app.ui.openvidu.ui.session.activities.LiveSessionActivity
import co.valmera.app.utils.AppConstants
import shared.app.core.utils.ErrorLogger as AppUtils
import co.valmera.app.utils.events.LiveClassEndedEvent
import co.valmera.app.utils.rx.SchedulerProvider
import co.valmera.kic.R
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoEncoderConfiguration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

class GoLiveActivity : AgoraBaseActivity() {
    /**
     * hideControlsHandler and hideControlsRunnable are created in onCreate. showToolbar re-posts
     * the runnable so the controls fade 2.5 s after the last touch. Several callers pass them with
     * !!, so resumeOrStart, init and the countdown must only run after onCreate has set them.
     */
    private var hideControlsHandler: Handler? = null
    private var hideControlsRunnable: Runnable? = null
    /**
     * Set only when startRecordingCheck runs. The runnable re-posts itself every 20 s, and
     * onDestroy removes it from this handler.
     */
    private var recordCheckHandler: Handler? = null
    private var recordCheckRunnable: Runnable? = null
    /**
     * Created in onCreate with a factory that wraps the injected DataManager, disposables and
     * schedulers. Its LiveData objects are observed there and in init.
     */
    lateinit var goLiveViewModel: GoLiveViewModel

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    /**
     * Filled either from intent extras in onCreate or from the fetched LiveSession in
     * applySessionData. setupUi finishes the activity if appId, channelName, rtcToken or rtmToken
     * is empty, or if userId or liveSessionId is -1.
     */
    private var appId: String? = null
    private var userId = -1
    private var channelName: String? = null
    private var rtcToken: String? = null
    private var rtmToken: String? = null
    private var liveSessionId = -1
    private var sessionTitle: String? = null
    private var tutorName: String? = null
    /**
     * Session length in seconds, used as the countdown start. In setupUi, null finishes the
     * activity and a value of zero or less shows the session-ended dialog. For multiple-course
     * entities, the value 1 selects the elapsed-time clock instead of the countdown.
     */
    private var expectedDuration: Long? = null
    /**
     * Besides muting the local stream, this selects which quality onNetworkQuality displays:
     * receive quality while the tutor's video is paused, send quality otherwise.
     */
    private var isVideoPaused = false
    private var isAudioMuted = false
    private var isHandRaised = false
    private var leaveDialog: AlertDialog? = null
    private var errorDialog: AlertDialog? = null
    private var isDeeplink: Boolean = false
    /**
     * Cleared in openChat when the chat screen opens, and set back to true when the chat returns
     * RESULT_OK.
     */
    private var isLiveScreenActive = true
    private var isHostedOnWeb = false
    /**
     * Lets showToolbar cancel the pending auto-hide only while the controls are shown. A hide is
     * scheduled then.
     */
    private var isToolbarVisible = false
    /**
     * Countdown thread started by startCountdown. It loops until interrupted, which endLiveSession
     * and onDestroy do when it is still alive.
     */
    private var durationThread: Thread? = null
    /**
     * The string "1" means the session already runs on the server. resumeOrStart then calls init
     * directly instead of asking the view model to start the session.
     */
    private var isExistingSession: String? = null
    /**
     * Throttle timestamps: network quality is logged at most every 30 s from onLocalVideoStats,
     * and the quality icon updates at most every 10 s in onNetworkQuality.
     */
    private var lastLocalStatsTime: Long = System.currentTimeMillis()
    private var lastRemoteQualityTime: Long = System.currentTimeMillis()
    /**
     * Set when a tutor confirms the leave dialog. showTutorEndedDialog then returns early, so a
     * tutor who ended the class is not shown the ended-by-tutor dialog.
     */
    private var isEndedByTutor = false
    private var networkSpeedImage: ImageView? = null
    /**
     * Passed to setRemoteVideoStreamType for every remote video that is not placed in the tutor
     * grid.
     */
    private var remoteStreamType: Int = AppConstants.YesNo.YES.value
    /**
     * In setupUi, 1 locks portrait, 2 locks landscape, and any other value leaves orientation
     * free. It is also forwarded to the chat screen.
     */
    private var orientationMode: Int = 0
    private var optionsMenu: PopupMenu? = null
    private var entityId = -1
    private var entityType = -1
    private var batchCode: String? = null
    private var isLandscapeLayout: Boolean = false
    /**
     * Seeded from ChatSingleton in setupUi and replaced by each AttendeeCountEvent.
     * updateViewerCount displays one less than this value, never below zero.
     */
    private var viewerCount = 1
    private var tutorVideoGrid: VideoGridContainer? = null
    private var studentVideoGrid: StudentVideoGridContainer? = null
    private var videoDimensions: VideoEncoderConfiguration.VideoDimensions? = null
    private var coroutineScope = MainScope()
    private var isAutoFocusEnabled = false
    private var isTrialClass: Boolean? = false
    /**
     * Parsed from a type 185 payload. hidePoll keeps it only while a newer poll is waiting to be
     * reshown.
     */
    private var currentPoll: CreatedPollData? = null
    // answer chosen while it could not be sent yet
    private var selectedPollOption: OptionData? = null
    private var pollCountDownTimer: CountDownTimer? = null
    private var pollOptionAdapter: PollOptionsAdapter? = null
    /**
     * Set when the poll timer finishes. onOptionSelected then refuses new selections, and hidePoll
     * clears the flag.
     */
    private var isPollClosed: Boolean = false
    /**
     * Replaced by the parsed type 186 payload. renderPollResults fills it with zero entries when
     * it arrives empty.
     */
    private var pollResults: ArrayList<PollResultData> = ArrayList()
    // a new poll arrived while the previous one was on screen; show it once that one is hidden
    private var isPollPendingReshow = false
    /**
     * Once results are rendered, the poll's toggle button hides the whole poll instead of
     * collapsing or expanding it.
     */
    private var isPollResultShown = false
    // answer sent to the server
    private var isPollSubmitted = false
    /**
     * True from startPollTimer until the timer finishes or hidePoll runs. While true, a new type
     * 185 poll is ignored and a pending answer may be resent on reconnect.
     */
    private var isPollActive = false
    private var networkSnackbar: Snackbar? = null
    /**
     * Message of the snackbar currently shown. onNetworkQuality compares against it so repeated
     * bad reports do not rebuild the same snackbar. hideSnackbarOnUi empties it.
     */
    private var lastNetworkError = ""
    /**
     * Set when the tutor has network trouble, so a later CONNECTED event keeps showing that
     * snackbar instead of hiding it. It is cleared when a remote video is first decoded.
     */
    private var isNetworkErrorShown = false
    private var endSessionDialog: AlertDialog? = null
    private var tutorEndedDialog: AlertDialog? = null
    /**
     * Built lazily once, so the same Runnable instance is posted each time the poll is hidden.
     */
    private val hidePollRunnable: Runnable by lazy { Runnable { hidePoll() } }

    /**
     * When stats collection is enabled, copies the remote audio delay, jitter, loss and quality
     * label into the RemoteStatsData kept for that uid. The nullable cast and safe calls skip uids
     * that have no entry.
     */
    override fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats?) {
        if (stats != null) {
            if (!getStatsManager()!!.isEnabled()) {
                return
            }
            val remoteStats = getStatsManager()?.getStatsData(stats.uid) as RemoteStatsData?
            remoteStats?.setAudioNetDelay(stats.networkTransportDelay)
            remoteStats?.setAudioNetJitter(stats.jitterBufferDelay)
            remoteStats?.setAudioLoss(stats.audioLossRate)
            remoteStats?.setAudioQuality(getStatsManager()?.qualityToString(stats.quality))
        }
    }

    /**
     * Non-cancelable dialog whose only button ends the session. setupUi calls it when
     * expectedDuration is zero or negative. The dialog is stored so onSessionEnded can dismiss it,
     * and any exception from show is only printed.
     */
    private fun showSessionEndedDialog() {
        val dialog = AlertDialog.Builder(this)
            .setMessage("Live session has been ended")
            .setPositiveButton("OKAY") { dialogInterface, _ ->
                dialogInterface.dismiss()
                endLiveSession()
            }
            .setCancelable(false)
            .create()
        endSessionDialog = dialog

        try {
            if (!dialog.isShowing) {
                endSessionDialog?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the send and receive quality labels for the uid, using the tutor stats manager for
     * tutors and the student one otherwise. The icon and snackbar update at most once per 10 s.
     * For example, a report 4 s after the last update only refreshes the stored labels. The whole
     * method is skipped when the tutor stats manager is disabled.
     */
    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
        val manager = getStatsManager()
        if (manager != null) {
            if (!manager.isEnabled()) {
                return
            }
            val statsManager = if (isTutor()) getStatsManager() else getStudentStatsManager()
            val statsData = statsManager?.getStatsData(uid) as? LocalStatsData
            if (statsData != null) {
                statsData.setSendQuality(statsManager?.qualityToString(txQuality))
                statsData.setRecvQuality(statsManager?.qualityToString(rxQuality))
            }

            // The timestamp is reset before the UI work is posted, so reports arriving meanwhile
            // are throttled too.
            if (System.currentTimeMillis() - lastRemoteQualityTime > 10_000L) {
                lastRemoteQualityTime = System.currentTimeMillis()
                val quality = if (isVideoPaused) rxQuality else txQuality
                // Engine callbacks may arrive off the main thread, so the icon and snackbar
                // changes are posted to it.
                runOnUiThread { when (quality) {
                    1 -> {
                        networkSpeedImage?.setImageResource(R.drawable.ic_excellent)
                        hideSnackbarOnUi()
                    }
                    2 -> {
                        networkSpeedImage?.setImageResource(R.drawable.ic_average)
                        hideSnackbarOnUi()
                    }
                    3 -> {
                        networkSpeedImage?.setImageResource(R.drawable.ic_poor)
                        hideSnackbarOnUi()
                    }
                    // Codes 4 to 6 show the poor icon and a role-specific snackbar, but only when
                    // that message is not already the current one. Before Lollipop a toast is used
                    // instead.
                    4, 5, 6 -> {
                        networkSpeedImage?.setImageResource(R.drawable.ic_poor)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (isTutor() && lastNetworkError != resources.getString(R.string.network_slow_error)) {
                                showNetworkSnackbar(R.color.colorMandarinPearl, resources.getString(R.string.network_slow_error))
                            } else if (!isTutor() && lastNetworkError != resources.getString(R.string.network_slow_error_student)) {
                                showNetworkSnackbar(R.color.colorDarkGray, resources.getString(R.string.network_slow_error_student))
                            }
                        } else showToast(resources.getString(R.string.network_slow_error))
                    }
                    else -> {
                        networkSpeedImage?.setImageResource(R.drawable.ic_poor)
                    }
                } }
            }
        }
    }

    /**
     * Moves the banner text out of the way. In landscape the right margin is half the screen width
     * in dp plus 20, so an 800 dp wide screen gives a 420 dp right margin. In portrait the bottom
     * margin is half the height plus 10.
     */
    private fun adjustTextShowMargin() {
        if (isLandscapeLayout) {
            val displayMetrics = resources.displayMetrics
            val dpWidth = displayMetrics.widthPixels / displayMetrics.density
            val view = findViewById<TextView>(R.id.tvTextShow)
            setViewMargins(view, 20f, 10f, dpWidth / 2 + 20f, 100f)
        } else {
            val displayMetrics = resources.displayMetrics
            val dpHeight = displayMetrics.heightPixels / displayMetrics.density
            val view = findViewById<TextView>(R.id.tvTextShow)
            setViewMargins(view, 20f, 10f, 20f, dpHeight / 2 + 10f)
        }
    }

    /**
     * Puts the drawable to the left of the snackbar text with an _8sdp padding. It reads the view
     * from networkSnackbar, so it only works once that field holds the snackbar being built, as
     * showNetworkSnackbar ensures.
     */
    private fun Snackbar.setSnackbarIcon(drawable: Drawable?): Snackbar {
        val icon = networkSnackbar?.view?.findViewById<View>(R.id.snackbar_text) as TextView
        icon.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        icon.compoundDrawablePadding = resources.getDimensionPixelOffset(R.dimen._8sdp)
        return this
    }

    /**
     * Converts each dp value to pixels with the current density and truncates it. For example, 20
     * dp at density 2.0 becomes 40 px. Views whose layout params carry no margins are left
     * unchanged.
     */
    private fun setViewMargins(view: View, left: Float, top: Float, right: Float, bottom: Float) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val l = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, left, resources.displayMetrics)
            val r = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, right, resources.displayMetrics)
            val b = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, bottom, resources.displayMetrics)
            val t = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, top, resources.displayMetrics)
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l.toInt(), t.toInt(), r.toInt(), b.toInt())
            view.requestLayout()
        }
    }

    /**
     * Shows the results in the poll list. An empty result list first gets one 0% entry per option,
     * keyed by position, so every option still shows a percent. The passed list is mutated, and
     * the caller passes the pollResults field itself.
     */
    private fun renderPollResults(pollResults: ArrayList<PollResultData>) {
        if (pollResults.size == 0) {
            currentPoll?.getOptionList()?.forEachIndexed { index, _ ->
                pollResults.add(PollResultData(index.toString(), 0f))
            }
        }
        // Options are relabelled "A.", "B.", and so on in the order they appear in the list. Each
        // option takes the percent whose result index string equals the option's index; options
        // with no match keep their previous percent.
        var alphabet = 'A'
        // label the options A., B., ... and attach their result percentages
        currentPoll?.getOptionList()?.also { optionList ->
            for (option in optionList) {
                option.setName("$alphabet.")
                pollResults.firstOrNull { result -> result.getIndex() == option.getIndex() }?.also { pollResultData ->
                    option.setPercent(pollResultData.getPercent())
                }
                alphabet++
            }
            // Selection is disabled so the answer cannot change while results are shown.
            pollOptionAdapter?.setOptionsEnabled(false)
            pollOptionAdapter?.submitList(optionList.sortedWith(compareBy { it.getIndex() }))
            // The option objects were changed in place, so a full refresh is forced after
            // submitting the sorted list.
            pollOptionAdapter?.notifyDataSetChanged()
        }
        // Switches the close button into hide-the-poll mode in onPollToggleClick.
        isPollResultShown = true
    }

    /**
     * Tutor-only. Adds a ParticipantData with a false flag for the uid to ChatSingleton's shared
     * list, unless an entry with the same uid string already exists. The linear scan keeps the
     * list free of duplicates.
     */
    private fun addParticipantUid(uid: Int) {
        if (isTutor()) {
            val participantIds = ChatSingleton.getInstance().getParticipants()
            var alreadyExist = false

            for (participant in participantIds) {
                if (participant.getUid() == uid.toString()) {
                    alreadyExist = true
                    break
                }
            }

            if (!alreadyExist) {
                val localParticipantData = ParticipantData(uid.toString(), false)
                participantIds.add(localParticipantData)
            }
        }
    }

    /**
     * Tapping chat shows the controls, moves the banner margin, clears the unread dot, and opens
     * MessageActivity for this channel and uid.
     */
    private fun bindChatButton(channelName: String, uid: Int) {
        findViewById<ImageView>(R.id.ivChat).setOnClickListener {
            showToolbar(hideControlsHandler, hideControlsRunnable)
            adjustTextShowMargin()
            resetChatIcon()
            openChat(channelName, uid)
        }
    }

    /**
     * Switches the grid container to horizontal and gives the view zero width and weight 1, so the
     * tutor and student grids split the row equally.
     */
    private fun applyHorizontalLayout(view: View) {
        findViewById<LinearLayout>(R.id.linear_layout_container).orientation = LinearLayout.HORIZONTAL
        view.layoutParams = (view.layoutParams as LinearLayout.LayoutParams).apply {
            height = LinearLayout.LayoutParams.MATCH_PARENT
            width = 0
            weight = 1f
        }
        view.requestLayout()
    }

    /**
     * Vertical counterpart of applyHorizontalLayout: zero height and weight 1, so the grids split
     * the column equally.
     */
    private fun applyVerticalLayout(view: View) {
        findViewById<LinearLayout>(R.id.linear_layout_container).orientation = LinearLayout.VERTICAL
        view.layoutParams = (view.layoutParams as LinearLayout.LayoutParams).apply {
            height = 0
            width = LinearLayout.LayoutParams.MATCH_PARENT
            weight = 1f
        }
        view.requestLayout()
    }

    /**
     * Builds the tutor's overflow menu with item ids 0 (auto focus), 1 (rotate camera) and, only
     * for tutors with face detection enabled, 2. onMoreMenuItemClick dispatches on these ids.
     * toggleFaceDetection changes getItem(2), which exists only when that third item was added.
     */
    private fun setupMoreMenu(view: View) {
        optionsMenu = PopupMenu(this, view)

        optionsMenu?.setOnMenuItemClickListener { item ->
            optionsMenu?.dismiss()
            // The menu is closed before dispatching, and the handler's boolean tells PopupMenu
            // whether the click was consumed.
            onMoreMenuItemClick(item, optionsMenu!!)
        }

        val autoFocusIcon = ContextCompat.getDrawable(this, R.drawable.ic_turn_on_focus)
        // Each title is a span string with an icon, and the auto-focus title always starts in its
        // "Turn ON" form, matching isAutoFocusEnabled being false.
        optionsMenu?.menu?.add(0, 0, 0, autoFocusIcon?.let { buildMenuTitle(it, "Turn ON Auto Focus") })

        val rotateCameraIcon = ContextCompat.getDrawable(this, R.drawable.ic_rotate)
        optionsMenu?.menu?.add(0, 1, 0, rotateCameraIcon?.let { buildMenuTitle(it, "Rotate Camera") })

        if (isYes(getShowFaceDetection()) && isTutor()) {
            val faceDetectionIcon = ContextCompat.getDrawable(this, R.drawable.ic_face_detection)
            optionsMenu?.menu?.add(0, 2, 0, faceDetectionIcon?.let { buildMenuTitle(it, "Turn ON Face Detection") })
        }
    }

    /**
     * Called from onConfigurationChanged. It records landscape for adjustTextShowMargin and lays
     * both video grids side by side.
     */
    private fun applyLandscapeLayout() {
        isLandscapeLayout = true
        val tutorGrid = findViewById<VideoGridContainer>(R.id.live_video_grid_layout_tutor)
        applyHorizontalLayout(tutorGrid)
        val studentGrid = findViewById<StudentVideoGridContainer>(R.id.live_video_grid_layout_students)
        applyHorizontalLayout(studentGrid)
    }

    /**
     * Portrait counterpart: records portrait and stacks the two grids vertically.
     */
    private fun applyPortraitLayout() {
        isLandscapeLayout = false
        val tutorGrid = findViewById<VideoGridContainer>(R.id.live_video_grid_layout_tutor)
        applyVerticalLayout(tutorGrid)
        val studentGrid = findViewById<StudentVideoGridContainer>(R.id.live_video_grid_layout_students)
        applyVerticalLayout(studentGrid)
    }

    /**
     * Must run before anything reads dataManager, compositeDisposable or schedulerProvider, so
     * onCreate calls it right after setContentView.
     */
    private fun injectActivity() {
        getActivityComponent().inject(this)
    }

    /**
     * With every permission in requiredPermissions granted, the session proceeds at once.
     * Otherwise a request with code 16 is made, and onRequestPermissionsResult continues from
     * there.
     */
    private fun checkPermissionsAndStart() {
        if (requiredPermissions.all { hasPermission(it) }) {
            resumeOrStart()
        } else {
            requestLivePermissions()
        }
    }

    /**
     * Validates the session parameters and applies orientation. It then sets up role-specific
     * controls and listeners and subscribes to ChatSingleton's event bus. It returns false after
     * finishing when data is missing, and callers only check permissions on true. A zero or
     * negative duration still completes setup, with the ended dialog shown over it.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun setupUi(): Boolean {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelName) || TextUtils.isEmpty(rtcToken) || TextUtils.isEmpty(rtmToken) || userId == -1 || liveSessionId == -1) {
            finish()
            return false
        }

        // The intent path always yields a number, because the extra defaults to -1. Only a fetched
        // session can leave expectedDuration null, and null finishes the activity.
        if (expectedDuration != null) {
            if (expectedDuration!! <= 0) {
                showSessionEndedDialog()
            }
        } else {
            finish()
            return false
        }

        if (orientationMode == 1) {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (orientationMode == 2) {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        // The attendee count is seeded here, before any AttendeeCountEvent arrives. ChatSingleton
        // is also told the role, which later chat and raise-hand logic reads.
        viewerCount = ChatSingleton.getInstance().getAttendeesCount()
        ChatSingleton.getInstance().setIsTutor(isTutor())
        findViewById<TextView>(R.id.tvHeading).text = sessionTitle
        // Built once with a role-specific message. onBackPressed and the end and back buttons all
        // show it, so it must exist before they are used.
        leaveDialog = createEndSessionDialog(
            if (isTutor())
                "Do you want to end the live session?"
            else
                "Do you want to exit this live session?"
        )
        (application as ValmeraApplication).currentLiveSessionId = liveSessionId

        // Students lose the tutor controls and get the raise-hand button. The aspect-ratio toggle
        // is shown only when the session flag says yes.
        if (!isTutor()) {
            findViewById<ImageView>(R.id.live_btn_mute_audio).visibility = View.GONE
            findViewById<ImageView>(R.id.live_btn_mute_video).visibility = View.GONE
            findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
            findViewById<ImageView>(R.id.live_btn_raise_hand).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTextShow).visibility = View.GONE
            findViewById<ImageView>(R.id.ivStudentCameraFlip).visibility = View.GONE
            findViewById<TextView>(R.id.tvDuration).visibility = View.GONE
            findViewById<TextView>(R.id.tvName).visibility = View.GONE

            if (isYes(getShowAspectRatio())) {
                findViewById<ImageView>(R.id.ivAspectRatio).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivAspectRatio).visibility = View.GONE
            }
        } else {
            findViewById<ImageView>(R.id.live_btn_mute_audio).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.live_btn_mute_video).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivStudentCameraFlip).visibility = View.GONE
            findViewById<ImageView>(R.id.live_btn_raise_hand).visibility = View.GONE
            findViewById<ImageView>(R.id.ivAspectRatio).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.live_btn_end_session).setOnClickListener {
            showToolbar(hideControlsHandler, hideControlsRunnable)
            onBackPressed()
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            showToolbar(hideControlsHandler, hideControlsRunnable)
            onBackPressed()
        }

        // Both dialogs are created once and reused. The isShowing checks below stop the same
        // dialog from opening twice.
        val raiseHandDialog = createRaiseHandDialog(getString(R.string.raise_hand_sure), true, userId)
        val stopRaiseHandDialog = createRaiseHandDialog(getString(R.string.raise_hand_stop), false, userId)

        findViewById<ImageView>(R.id.live_btn_raise_hand).setOnClickListener {
            showToolbar(hideControlsHandler, hideControlsRunnable)
            // Raise-hand requests are only offered while the RTM connection state is the string
            // "CONNECTED". In any other state a poor-network toast is shown instead.
            val connectionState = ChatSingleton.getInstance().getConnectionState() as String
            if (connectionState.contentEquals("CONNECTED")) {
                if (isHandRaised) {
                    if (!stopRaiseHandDialog.isShowing) {
                        stopRaiseHandDialog.show()
                    }
                } else if (!raiseHandDialog.isShowing) {
                    raiseHandDialog.show()
                }
            } else {
                showToast("Poor network connection. Please try again later.")
            }
        }
        // Flips the local flag, swaps the icon, then mutes or unmutes the local audio stream to
        // match.
        findViewById<ImageView>(R.id.live_btn_mute_audio).setOnClickListener {
            showToolbar(hideControlsHandler, hideControlsRunnable)
            isAudioMuted = !isAudioMuted
            if (isAudioMuted) {
                showToast("Mic disabled!")
                findViewById<ImageView>(R.id.live_btn_mute_audio).setImageResource(R.drawable.ic_mute_live_audio)
            } else {
                showToast("Mic enabled!")
                findViewById<ImageView>(R.id.live_btn_mute_audio).setImageResource(R.drawable.ic_unmute_live_audio)
            }
            getRtcEngine()?.muteLocalAudioStream(isAudioMuted)
        }
        // Flips the video flag, swaps the icon, then pauses or resumes the local video stream. The
        // flag also decides which quality onNetworkQuality displays.
        findViewById<ImageView>(R.id.live_btn_mute_video).setOnClickListener {
            showToolbar(hideControlsHandler, hideControlsRunnable)
            isVideoPaused = !isVideoPaused
            if (isVideoPaused) {
                showToast("Video paused!")
                findViewById<ImageView>(R.id.live_btn_mute_video).setImageResource(R.drawable.ic_mute_video)
            } else {
                showToast("Video resumed!")
                findViewById<ImageView>(R.id.live_btn_mute_video).setImageResource(R.drawable.ic_unmute_video)
            }
            getRtcEngine()?.muteLocalVideoStream(isVideoPaused)
        }
        setupMoreMenu(findViewById<ImageView>(R.id.ivMore))
        findViewById<ImageView>(R.id.ivMore).setOnClickListener {
            optionsMenu?.show()
        }
        // Toggles between render modes 1 and 2. applyRenderMode saves the new mode only if the
        // engine accepts it.
        findViewById<ImageView>(R.id.ivAspectRatio).setOnClickListener {
            applyRenderMode(if (getRenderMode() == 1) 2 else 1, getMirrorMode())
        }

        // Face auto focus starts off, matching isAutoFocusEnabled, before the saved render mode is
        // applied.
        getRtcEngine()?.setCameraAutoFocusFaceModeEnabled(false)
        applyRenderMode(getRenderMode(), getMirrorMode())
        findViewById<ImageView>(R.id.ivStudentCameraFlip).setOnClickListener {
            showToolbar(hideControlsHandler, hideControlsRunnable)
            getRtcEngine()?.switchCamera()
        }

        // Events are delivered on the main thread, so the handlers below touch views directly. The
        // subscription is held by the injected compositeDisposable.
        compositeDisposable.add(
            ChatSingleton.getInstance().getEventBus()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { event ->
                        if (event != null) {
                            when (event) {
                                is TutorNetworkIssueEvent -> {
                                    if (!isTutor()) {
                                        showNetworkSnackbar(
                                            R.color.colorDarkGray,
                                            resources.getString(R.string.network_issue_tutor_end_error)
                                        )
                                        isNetworkErrorShown = true
                                    }
                                }
                                is ConnectionStateEvent -> {
                                    // On reconnection, an answer that could not be sent is
                                    // submitted if the poll is still active and not yet submitted.
                                    // Otherwise the stored option is dropped.
                                    if (event.getState() == "CONNECTED") {
                                        // send the poll answer that could not be sent while disconnected
                                        if (isPollActive && !isPollSubmitted) {
                                            currentPoll?.let { poll ->
                                                selectedPollOption?.let { option ->
                                                    submitPollAnswer(poll, option)
                                                }
                                            }
                                        } else {
                                            selectedPollOption = null
                                        }
                                        // After reconnecting, the tutor-issue snackbar is shown
                                        // again if it was active. Otherwise any network snackbar
                                        // is hidden.
                                        if (isNetworkErrorShown) {
                                            showNetworkSnackbar(
                                                R.color.colorDarkGray,
                                                resources.getString(R.string.network_issue_tutor_end_error)
                                            )
                                        } else {
                                            hideSnackbarOnUi()
                                        }
                                    }
                                }
                                is ChatMessageEvent -> showUnreadChatIcon()

                                is PeerMessageEvent -> showUnreadChatIcon()

                                is OrientationEvent -> lockOrientation()

                                is SessionEndedEvent -> {
                                    // onRtcError also sends this event, so fatal engine errors
                                    // reach the same ended dialog with an "RTC (code)" reason.
                                    hideSnackbarOnUi()
                                    showTutorEndedDialog(event.getReason())
                                }

                                is AttendeeCountEvent -> {
                                    viewerCount = event.getCount()
                                    updateViewerCount()
                                }

                                is RaiseHandAcceptedEvent -> {
                                    if (!isTutor()) {
                                        startBroadcast()
                                    }
                                }
                                is RaiseHandRequestEvent -> {
                                    ChatSingleton.getInstance().onRaiseHandRequested()
                                    if (event.getInvitation() != null) {
                                        val invitation = event.getInvitation()!!
                                        if (!TextUtils.isEmpty(invitation.getContent())) {
                                            showToast(invitation.getContent())
                                        } else {
                                            showToast("New raise hand request")
                                        }
                                    }
                                }
                                is RaiseHandEndedEvent -> {
                                    val raisedUserId = event.getUserId()
                                    if (raisedUserId != null && raisedUserId == userId.toString()) {
                                        stopBroadcast()
                                    }
                                }
                                is StudentInfoEvent -> {
                                    val requestedUserId = event.getUserId()
                                    if (requestedUserId != null && requestedUserId != userId) {
                                        goLiveViewModel.fetchStudentMeta(requestedUserId)
                                    }
                                }
                            }
                        }
                    }, {
                        it.printStackTrace()
                    })
        )

        // Tapping the background or the bottom bar brings the controls back and restarts the
        // auto-hide delay.
        findViewById<RelativeLayout>(R.id.rlMain).setOnClickListener {
            showToolbar(hideControlsHandler, hideControlsRunnable)
        }
        findViewById<LinearLayout>(R.id.bottom_container).setOnClickListener {
            showToolbar(hideControlsHandler, hideControlsRunnable)
        }

        return true
    }

    /**
     * Logs an analytics event with ACTION, the session id and, when present, batchCode. Failures
     * are logged and swallowed, so the end-session click still proceeds.
     */
    private fun sendLiveEvent(actionType: String, sessionId: Int, batchCode: String?) {
        try {
            val eventProperties = HashMap<String, Any>().apply {
                put("ACTION", actionType)
                batchCode?.let { put("batchCode", it) }
                put("sessionId", sessionId)
            }
            CleverTapEvents.logEvent(eventProperties, this)
        } catch (e: Exception) {
            AppUtils.logException(e)
        }
    }

    /**
     * Tears down in this order: mark ended (the duration timer stops on its next tick), detach the
     * event handler, leave the channel, destroy the engine, then log out of RTM and leave its
     * channel. Finally the server is asked to end the session with the optional reason, and the
     * countdown thread is interrupted. The activity finishes only when getEndSessionLiveData fires
     * onSessionEnded.
     */
    private fun endLiveSession(reason: Int? = null) {
        isSessionEnded = true
        removeRtcEventHandler(this)
        getRtcEngine()?.leaveChannel()
        RtcEngine.destroy()
        ChatSingleton.getInstance().logoutRtm()
        ChatSingleton.getInstance().leaveRtmChannel()
        setChannelLeft(true)
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        (application as ValmeraApplication).currentLiveSessionId = -1
        goLiveViewModel.endLiveSession(liveSessionId, reason)
        durationThread?.let { thread ->
            if (thread.isAlive) {
                thread.interrupt()
            }
        }
    }

    /**
     * Shown when the countdown reaches zero. The dialog cannot be cancelled, and only its positive
     * action does anything: it ends the session.
     */
    private fun showTimeExceededDialog() {
        val dialog = ConfirmationDialog(
            this,
            1,
            R.drawable.ic_timeelapse_dialog,
            "Time exceeded!",
            "You have finished your requested live session timings.",
            "End Session",
            object : ConfirmationDialog.ConfirmDialogListener {
                override fun onPositiveClick(type: Int) {
                    endLiveSession()
                }

                override fun onNegativeClick(type: Int) {}
            },
            false,
            ""
        )
        dialog.setCancelable(false)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Only acts when the camera reports face auto-focus support. It turns the mode off and
     * restores menu item 0 to its "Turn ON" title.
     */
    private fun disableAutoFocus(menu: PopupMenu) {
        if (getRtcEngine()?.isCameraAutoFocusFaceModeSupported() ?: false) {
            isAutoFocusEnabled = false
            showToast("Auto Focus Disabled")
            getRtcEngine()?.setCameraAutoFocusFaceModeEnabled(false)
            menu.menu.getItem(0).title = ContextCompat.getDrawable(this, R.drawable.ic_turn_on_focus)?.let { buildMenuTitle(it, "Turn ON Auto Focus") }
        } else
            showToast("Camera doesn't support this feature")
    }

    /**
     * Callers include engine callbacks, so the work is posted to the UI thread. Clearing
     * lastNetworkError lets the same message be shown again later.
     */
    private fun hideSnackbarOnUi() {
        runOnUiThread {
            lastNetworkError = ""
            if (networkSnackbar?.isShown == true) {
                networkSnackbar?.dismiss()
            }
        }
    }

    /**
     * Mirror of disableAutoFocus: it turns the mode on and relabels item 0 "Turn OFF" when the
     * camera supports it.
     */
    private fun enableAutoFocus(menu: PopupMenu) {
        if (getRtcEngine()?.isCameraAutoFocusFaceModeSupported() ?: false) {
            isAutoFocusEnabled = true
            showToast("Auto Focus Enabled")
            getRtcEngine()?.setCameraAutoFocusFaceModeEnabled(true)
            menu.menu.getItem(0).title = ContextCompat.getDrawable(this, R.drawable.ic_turn_off_focus)?.let { buildMenuTitle(it, "Turn OFF Auto Focus") }
        } else
            showToast("Camera doesn't support this feature")
    }

    /**
     * Hides the progress bar on the main thread.
     */
    override fun onConnectionReset(roomType: Int, mediaType: Int, uid: Int) {
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }

    /**
     * Swaps in the icon with the unread dot. resetChatIcon restores the plain one.
     */
    private fun showUnreadChatIcon() {
        findViewById<ImageView>(R.id.ivChat).setImageResource(R.drawable.ic_chat)
    }

    /**
     * Copies session-wide delay, bitrates, CPU use and packet loss into the local stats entry,
     * which is kept under uid 0. Nothing is copied when stats collection is disabled.
     */
    override fun onRtcStatsUpdate(stats: IRtcEngineEventHandler.RtcStats?) {
        if (stats != null) {
            if (!getStatsManager()!!.isEnabled()) {
                return
            }
            val localStats = getStatsManager()?.getStatsData(0) as LocalStatsData?
            localStats?.setLastMileDelay(stats.lastmileDelay)
            localStats?.setVideoSendBitrate(stats.txVideoKBitRate)
            localStats?.setVideoRecvBitrate(stats.rxVideoKBitRate)
            localStats?.setAudioSendBitrate(stats.txAudioKBitRate)
            localStats?.setAudioRecvBitrate(stats.rxAudioKBitRate)
            localStats?.setCpuApp(stats.cpuAppUsage)
            localStats?.setCpuTotal(stats.cpuTotalUsage)
            localStats?.setSendLoss(stats.txPacketLossRate)
            localStats?.setRecvLoss(stats.rxPacketLossRate)
        }
    }

    private fun loadUserImage() {
        ChatSingleton.getInstance().setUserImageUrl(dataManager.getUserImageUrl())
    }

    /**
     * Shows currentPoll and starts its timer, using the poll duration or 60 s when none is given;
     * a 30 s poll gives 30000 ms. The toolbar and bottom bar get a higher elevation so they stay
     * above the poll. A blank question hides the question and its divider. A new adapter is built
     * for each poll.
     */
    private fun showPoll() {
        val poll = currentPoll
        if (poll != null) {
            val duration = poll.getDuration()
            startPollTimer((duration ?: 60) * 1000L)
            val pollRootView = findViewById<View>(R.id.includePollLayout)
            if (pollRootView != null) {
                pollRootView.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvDuration).visibility = View.GONE

                ViewCompat.setElevation(findViewById<RelativeLayout>(R.id.llToolbar).rootView, 10f)
                ViewCompat.setElevation(findViewById<LinearLayout>(R.id.bottom_container).rootView, 10f)
                ViewCompat.setElevation(pollRootView, 8f)

                val question = poll.getQuestion()
                if (question == null || question.isBlank()) {
                    pollRootView.findViewById<View>(R.id.divider).visibility = View.GONE
                    pollRootView.findViewById<AppCompatTextView>(R.id.question_tv).visibility = View.GONE
                } else {
                    pollRootView.findViewById<AppCompatTextView>(R.id.question_tv).text = poll.getQuestion()
                }
                pollOptionAdapter = PollOptionsAdapter(::onOptionSelected)
                pollRootView.findViewById<RecyclerView>(R.id.option_rv).adapter = pollOptionAdapter
                pollOptionAdapter?.submitList(poll.getOptionList()?.sortedWith(compareBy { it.getIndex() }))

                pollRootView.findViewById<AppCompatImageView>(R.id.close_iv).setOnClickListener {
                    onPollToggleClick(pollRootView, poll)
                }
            }
        }
    }

    /**
     * After results, the button hides the poll through the posted runnable. Otherwise it collapses
     * or expands the poll. A poll without a question expands only its option list; one with a
     * question shows the whole max_group.
     */
    private fun onPollToggleClick(pollRootView: View, poll: CreatedPollData) {
        if (isPollResultShown) {
            findViewById<View>(R.id.includePollLayout)?.postDelayed(hidePollRunnable, 0L)
        } else {
            if (pollRootView.findViewById<RecyclerView>(R.id.option_rv).visibility == View.VISIBLE) {
                pollRootView.findViewById<Group>(R.id.max_group).visibility = View.GONE
                pollRootView.findViewById<AppCompatImageView>(R.id.close_iv).setImageResource(R.drawable.ic_poll_up)
            } else {
                val question = poll.getQuestion()
                if (question == null || question.isBlank()) {
                    pollRootView.findViewById<RecyclerView>(R.id.option_rv).visibility = View.VISIBLE
                } else {
                    pollRootView.findViewById<Group>(R.id.max_group).visibility = View.VISIBLE
                }
                pollRootView.findViewById<AppCompatImageView>(R.id.close_iv).setImageResource(R.drawable.ic_poll_down)
            }
        }
    }

    /**
     * Builds the view for the newly decoded remote video, and in video mode records the uid as a
     * participant. Receiving video also clears the tutor-network flag and hides the snackbar.
     */
    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        runOnUiThread {
            setupRemoteVideo(uid)
            if (getShowVideo() == 1) {
                addParticipantUid(uid)
            }
        }
        isNetworkErrorShown = false
        hideSnackbarOnUi()
    }

    private fun loadUserName() {
        ChatSingleton.getInstance().setUserName(dataManager.getUserName())
    }

    /**
     * Skipped when the tutor ended the class. The dialog is created once, so its message comes
     * from the first call: a reason "x" gives "Live session ended by tutor! (x)". Later reasons do
     * not change it.
     */
    private fun showTutorEndedDialog(message: String?) {
        if (isEndedByTutor) {
            return
        }
        var tutorEndedMsg = "Live session ended by tutor!"
        if (!TextUtils.isEmpty(message))
            tutorEndedMsg = "Live session ended by tutor! ($message)"
        if (tutorEndedDialog == null) {
            tutorEndedDialog = AlertDialog.Builder(this)
                .setMessage(tutorEndedMsg)
                .setPositiveButton("OKAY") { dialog, _ ->
                    dialog.dismiss()
                    endLiveSession()
                }
                .setCancelable(false)
                .create()
        }
        if (tutorEndedDialog?.isShowing == false) {
            tutorEndedDialog?.show()
        }
    }

    /**
     * Removes the user's video. For a student, when the tutor's uid goes offline with reason 0 or
     * 1, a TutorNetworkIssueEvent is posted so the bus subscriber shows the tutor-issue snackbar.
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        runOnUiThread {
            removeRemoteUser(uid)
            if ((reason == 0 || reason == 1) && !isTutor()) {
                if (uid == ChatSingleton.getInstance().getTutorUid()) {
                    ChatSingleton.getInstance().getEventBus().send(TutorNetworkIssueEvent(1))
                }
            }
        }
    }

    // closes the screen when a running service looks like a screen recorder
    private fun checkScreenRecording() {
        // At most 64 running services are checked. The match is a case-sensitive search for
        // "record" in the service class name.
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val services = manager.getRunningServices(64)
        for (i in 0 until services.size) {
            val serviceName: String = services[i].service.className
            if (serviceName.contains("record", false)) {
                Toast.makeText(applicationContext, "Kindly avoid recording video to continue watching", Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    /**
     * Cancels a pending hide only when the controls are already visible, then fades them in. It
     * also shows the camera-flip button for a student who is broadcasting video. With autoShrink
     * false no hide is scheduled, so the controls stay visible, as at the 300 s warning.
     */
    fun showToolbar(handler: Handler?, runnable: Runnable?, autoShrink: Boolean = true) {
        if (isToolbarVisible && runnable != null && handler != null) {
            handler.removeCallbacks(runnable)
        }
        isToolbarVisible = true
        findViewById<RelativeLayout>(R.id.llToolbar).animate().alpha(1f).setDuration(500)
        findViewById<LinearLayout>(R.id.bottom_container).animate().alpha(1f).setDuration(500)
        findViewById<LinearLayout>(R.id.bottom_container).visibility = View.VISIBLE
        if (isHandRaised && getShowVideo() == 1) {
            findViewById<ImageView>(R.id.ivStudentCameraFlip).animate().alpha(1f).setDuration(500)
            findViewById<ImageView>(R.id.ivStudentCameraFlip).visibility = View.VISIBLE
        }
        if (autoShrink && runnable != null && handler != null) {
            handler.postDelayed(runnable, 2500)
        }
    }

    private fun resetChatIcon() {
        findViewById<ImageView>(R.id.ivChat).setImageResource(R.drawable.ic_chat_without_dot)
    }

    /**
     * Builds an indefinite snackbar, shown centred at the top of flSnackbarParent. Each call
     * replaces networkSnackbar and records the message in lastNetworkError for the duplicate
     * check.
     */
    private fun showNetworkSnackbar(color: Int, message: String) {
        lastNetworkError = message
        networkSnackbar = Snackbar.make(findViewById<View>(R.id.flSnackbarParent), message, Snackbar.LENGTH_INDEFINITE)
            .setBackgroundTint(ContextCompat.getColor(this, color))
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        networkSnackbar?.view?.layoutParams = lp
        networkSnackbar?.animationMode = Snackbar.ANIMATION_MODE_SLIDE
        networkSnackbar?.setSnackbarIcon(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_radio,
                null
            )
        )
        networkSnackbar?.show()
    }

    /**
     * Stats are cleared after the finish request, whichever path finishes the screen.
     */
    override fun finish() {
        super.finish()
        getStatsManager()?.clearAllData()
    }

    /**
     * Switches to broadcaster role with the local stream under uid 0. A tutor's video goes into
     * the tutor grid. A student in video mode gets the student grid, flip and video buttons;
     * otherwise local video is disabled and only audio is sent. For students, the hand is marked
     * raised and the mic button is shown.
     */
    private fun startBroadcast() {
        getRtcEngine()?.setClientRole(1)
        val videoView = createSurfaceView(0, true)
        setupRtcVideo(0, true)
        if (isTutor()) {
            tutorVideoGrid?.addUserVideoSurface(0, videoView, true)
        } else {
            if (getShowVideo() == 1) {
                studentVideoGrid?.visibility = View.VISIBLE
                studentVideoGrid?.addUserVideoSurface(0, videoView, true)
                findViewById<ImageView>(R.id.ivStudentCameraFlip).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.live_btn_mute_video).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.live_btn_mute_video).setImageResource(R.drawable.ic_unmute_video)
            } else {
                studentVideoGrid?.visibility = View.GONE
                getRtcEngine()?.enableLocalVideo(false)
                getRtcEngine()?.enableAudio()
            }
            isHandRaised = true
            findViewById<ImageView>(R.id.live_btn_raise_hand).setImageResource(R.drawable.ic_hand_raised)
            findViewById<ImageView>(R.id.live_btn_mute_audio).setImageResource(R.drawable.ic_unmute_live_audio)
            findViewById<ImageView>(R.id.live_btn_mute_audio).visibility = View.VISIBLE
        }
    }

    /**
     * Fades the controls out, closes the overflow menu, and makes the bottom bar invisible but
     * still laid out. A broadcasting student's flip button is hidden too.
     */
    private fun hideToolbar() {
        isToolbarVisible = false
        findViewById<RelativeLayout>(R.id.llToolbar).animate().alpha(0f).setDuration(500)
        findViewById<LinearLayout>(R.id.bottom_container).animate().alpha(0f).setDuration(500)
        optionsMenu?.dismiss()
        findViewById<LinearLayout>(R.id.bottom_container).visibility = View.INVISIBLE
        if (isHandRaised) {
            findViewById<ImageView>(R.id.ivStudentCameraFlip).animate().alpha(0f).setDuration(500)
            findViewById<ImageView>(R.id.ivStudentCameraFlip).visibility = View.GONE
        }
    }

    /**
     * The first of the three leading spaces is drawn as the icon through an ImageSpan. Bounds are
     * set to the drawable's intrinsic size first, because the span draws within those bounds.
     */
    private fun buildMenuTitle(drawable: Drawable, text: String): CharSequence {
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val spannable = SpannableString("   $text")
        spannable.setSpan(ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * An existing session hides the progress bar, shows the controls and calls init at once.
     * Otherwise the view model starts the session, and init runs later from onStartSessionResult
     * on "success".
     */
    private fun resumeOrStart() {
        if (isExistingSession == "1") {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            showToolbar(hideControlsHandler!!, hideControlsRunnable!!)
            init()
        } else {
            goLiveViewModel.startLiveSession(liveSessionId)
        }
    }

    /**
     * Width and height come from the configured encoder dimensions rather than from the stats, so
     * init must have set videoDimensions. Every 30 s the stored send and receive quality labels
     * are logged as an engine event.
     */
    override fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats?) {
        if (stats != null) {
            val localStats = getStatsManager()?.getStatsData(0) as LocalStatsData?
            localStats?.setWidth(videoDimensions!!.width)
            localStats?.setHeight(videoDimensions!!.height)
            localStats?.setFramerate(stats.sentFrameRate)
            if (System.currentTimeMillis() - lastLocalStatsTime > 30_000L) {
                lastLocalStatsTime = System.currentTimeMillis()
                val statsManager = if (isTutor()) getStatsManager() else getStudentStatsManager()
                val statsData = statsManager?.getStatsData(0) as LocalStatsData?
                if (statsData != null) {
                    val bundle = Bundle()
                    bundle.putString("send_network_quality", statsData.getSendQuality())
                    bundle.putString("recv_network_quality", statsData.getRecvQuality())
                    logRtcEvent(channelName, userId, "rtc_network_speed", bundle)
                }
            }
        }
    }

    /**
     * Ids 0 and 1 show the controls and then toggle auto focus or switch the camera. For id 2, the
     * stored flag and title change only when the engine returns 0 for the face-detection change.
     */
    private fun onMoreMenuItemClick(item: MenuItem, menu: PopupMenu): Boolean {
        return when (item.itemId) {
            0 -> {
                showToolbar(hideControlsHandler, hideControlsRunnable)
                toggleAutoFocus(menu)
                true
            }
            1 -> {
                showToolbar(hideControlsHandler, hideControlsRunnable)
                getRtcEngine()?.switchCamera()
                true
            }
            2 -> {
                val isEnabled = isFaceDetectionEnabled()
                if (getRtcEngine()?.enableFaceDetection(!isEnabled) == 0) {
                    toggleFaceDetection(menu)
                }
                true
            }
            else -> false
        }
    }

    /**
     * Ticks every second, showing the whole seconds left; 59500 ms shows 59. On finish the poll
     * closes to answers: new selections are refused, the label shows time over, and the button
     * becomes a close icon.
     */
    private fun startPollTimer(durationMillis: Long) {
        val timer = object : CountDownTimer(durationMillis, 1000L) {
            override fun onFinish() {
                isPollActive = false
                isPollClosed = true
                val timerView = findViewById<View>(R.id.includePollLayout).findViewById<AppCompatTextView>(R.id.timer_tv)
                if (timerView != null) {
                    timerView.text = getString(R.string.time_over_poll)
                    timerView.setTextColor(ContextCompat.getColor(this@GoLiveActivity, R.color.color_FF4058))
                    findViewById<View>(R.id.includePollLayout).findViewById<AppCompatImageView>(R.id.close_iv)
                        .setImageResource(R.drawable.ic_close)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<View>(R.id.includePollLayout)?.findViewById<AppCompatTextView>(R.id.timer_tv)?.text =
                    getString(R.string.time_left_poll, millisUntilFinished / 1000)
            }
        }
        pollCountDownTimer = timer
        isPollActive = true
        timer.start()
    }

    /**
     * Order matters here. The engine is created before initUi uses it, RTM is initialised before
     * its login, and the encoder dimensions are read before stats arrive. Tutors then show the
     * going-live banner and start either the elapsed clock (multiple-course entity with
     * expectedDuration 1) or the countdown. Students just show the controls.
     */
    fun init() {
        if (TextUtils.isEmpty(appId)) {
            finish()
            return
        }
        initRtcEngine(appId!!)
        ChatSingleton.getInstance().initRtm(appId!!, userId, this)
        initUi()
        initVideoDimensions()
        joinChannel(channelName!!, rtcToken!!, userId)
        bindChatButton(channelName!!, userId)
        ChatSingleton.getInstance().loginRtm(rtmToken!!, userId, channelName!!, false)
        loadUserName()
        loadUserImage()
        if (isTutor()) {
            findViewById<TextView>(R.id.tvName).text = tutorName
            findViewById<TextView>(R.id.tvTextShow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvName).visibility = View.GONE
            findViewById<TextView>(R.id.tvDuration).visibility = View.GONE
            findViewById<TextView>(R.id.tvTextShow).text = getString(R.string.going_live_now)
            if (entityType == AppConstants.EntityType.MULTIPLE_COURSE.value) {
                if (expectedDuration == 1L) {
                    sessionStartTime = System.currentTimeMillis()
                    startDurationTimer()
                } else {
                    startCountdown()
                }
            } else {
                startCountdown()
            }
        } else {
            showToolbar(hideControlsHandler!!, hideControlsRunnable!!)
        }
        ChatSingleton.getInstance().setRtmToken(rtmToken)
        // Tutors fetch their students, and the first list fills ChatSingleton's map only while it
        // is empty. Each fetched student meta is added to the map, and a StudentListUpdatedEvent
        // announces the change.
        if (isTutor()) {
            goLiveViewModel.fetchStudents(entityType, entityId, batchCode)
            goLiveViewModel.getStudentsLiveData().observe(this) { students ->
                if (ChatSingleton.getInstance().getStudentsMap().isEmpty()) {
                    for (student in students) {
                        ChatSingleton.getInstance().getStudentsMap().put(student.getId().toString(), student)
                    }
                }
            }
            goLiveViewModel.getStudentMetaLiveData().observe(this) { metaData ->
                if (metaData != null) {
                    val student = StudentBaseModel(metaData.getUserId(), metaData.getName(), metaData.getImageUrl())
                    ChatSingleton.getInstance().getStudentsMap().put(metaData.getUserId().toString(), student)
                    ChatSingleton.getInstance().getEventBus().send(StudentListUpdatedEvent())
                }
            }
        }
    }

    /**
     * A fixed-rate timer updates the elapsed clock every second on the main thread, showing the
     * toolbar each time. isSessionEnded and durationTimer live in the companion, so endLiveSession
     * stops the timer on its next tick.
     */
    private fun startDurationTimer() {
        isSessionEnded = false
        val timer = Timer()
        durationTimer = timer
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (isSessionEnded) {
                    durationTimer?.cancel()
                    durationTimer?.purge()
                } else {
                    runOnUiThread {
                        val elapsedTime = formatElapsedTime()
                        findViewById<TextView>(R.id.tvDuration).text = elapsedTime
                        findViewById<TextView>(R.id.tvTextShow).visibility = View.GONE
                        findViewById<TextView>(R.id.tvDuration).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvName).visibility = View.VISIBLE
                        showToolbar(hideControlsHandler, hideControlsRunnable)
                    }
                }
            }
        }, 0L, 1000L)
    }

    /**
     * Deep-link path. Copies the fetched session into the same fields the intent path fills, using
     * defaults for missing values. A web-hosted session sends students to LiveSessionActivity and
     * finishes. Otherwise the parameters are checked, then setupUi runs, then the permission
     * check.
     */
    private fun applySessionData(sessionId: Int, session: LiveSession?) {
        appId = session?.getAppId()
        userId = session?.getUid() ?: -1
        channelName = session?.getChannelName()
        rtcToken = session?.getAgoraId()
        rtmToken = session?.getChatId()
        liveSessionId = sessionId
        sessionTitle = session?.getTitle()
        tutorName = session?.getTutorName()
        expectedDuration = session?.getExpectedDuration()
        isHostedOnWeb = session?.isHostedOnWeb() == 1
        if (isHostedOnWeb && !isTutor()) {
            // a class hosted on the web is the student's WebRTC session, not the Agora class
            startActivity(LiveSessionActivity.createIntent(this, sessionId.toString(), userId.toString()))
            finish()
            return
        }
        setShowVideo(session?.getShowVideo() ?: AppConstants.YesNo.NO.value)
        setShowAspectRatio(session?.getShowAspectRatio() ?: AppConstants.YesNo.YES.value)
        setShowFaceDetection(session?.getShowFaceDetection() ?: AppConstants.YesNo.YES.value)
        setCameraProfileMobile(session?.getCameraProfileMobile())
        remoteStreamType = session?.getLowQuality() ?: AppConstants.YesNo.YES.value
        orientationMode = session?.getOrientationMode() ?: 0
        entityId = session?.getEntityId() ?: -1
        entityType = session?.getEntityType() ?: -1
        batchCode = session?.getBatchCode()
        ChatSingleton.getInstance().setTutorUid(session?.getTutorUserId() ?: -1)
        setSessionInfo()
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(rtcToken) && !TextUtils.isEmpty(rtmToken) && userId != -1 && liveSessionId != -1) {
            if (setupUi()) {
                checkPermissionsAndStart()
            }
        } else {
            finish()
        }
    }

    /**
     * Counts down from expectedDuration once per second on a background thread and posts each
     * value to the UI. For example, 3600 first shows 00:59:59. The loop only ends when the thread
     * is interrupted.
     */
    private fun startCountdown() {
        var count: Long = expectedDuration!!
        val thread = Thread {
            try {
                while (true) {
                    Thread.sleep(1000L)
                    runOnUiThread { updateDurationDisplay(--count) }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        durationThread = thread
        thread.start()
    }

    /**
     * The engine config must exist here, because the index from it selects the entry in
     * LiveConfig.VIDEO_DIMENSIONS.
     */
    private fun initVideoDimensions() {
        videoDimensions = LiveConfig.VIDEO_DIMENSIONS[getEngineConfig()!!.getVideoDimenIndex()]
    }

    // 185: a poll was created, 186: poll results arrived
    private fun setPollCallback() {
        // Stored in the companion, so callers reach this instance through pollResultCallback. Both
        // payloads are parsed with Gson, and a new poll is ignored while one is active.
        pollResultCallback = { type, result ->
            if (type == 185) {
                if (!isPollActive) {
                    isPollSubmitted = false
                    currentPoll = Gson().fromJson(result, CreatedPollData::class.java)
                    var alphabet = 'A'
                    currentPoll?.getOptionList()?.let { optionList ->
                        for (option in optionList) {
                            // Options with empty text get the letter of their position, so "",
                            // "Yes", "" become "A", "Yes", "C".
                            if (option.getText() == "") {
                                option.setText(alphabet.toString())
                            }
                            alphabet++
                        }
                    }
                    runOnUiThread {
                        val pollRootView = findViewById<View>(R.id.includePollLayout)
                        // When a poll is already on screen, the new one is flagged for reshow and
                        // the old one is hidden. hidePoll then shows the new poll, and the old
                        // results are dropped.
                        if (pollRootView != null && pollRootView.visibility == View.VISIBLE) {
                            findViewById<View>(R.id.includePollLayout).findViewById<AppCompatImageView>(R.id.close_iv)
                                .setImageResource(R.drawable.ic_poll_down)
                            isPollPendingReshow = true
                            findViewById<View>(R.id.includePollLayout)?.postDelayed(hidePollRunnable, 0L)
                            pollResults = ArrayList()
                        } else {
                            isPollPendingReshow = false
                            showPoll()
                        }
                    }
                }
            } else if (type == 186) {
                runOnUiThread {
                    // Results replace the list and are rendered on the main thread.
                    pollResults = Gson().fromJson(result, object : TypeToken<ArrayList<PollResultData>>() {}.type)
                    renderPollResults(pollResults)
                }
            }
        }
    }

    /**
     * Only logs the join and notifies ChatSingleton. The video view is created later, in
     * onFirstRemoteVideoDecoded.
     */
    override fun onUserJoined(uid: Int, elapsed: Int) {
        Log.d("GO_LIVE_ACTIVITY", "User with uid $uid joined")
        ChatSingleton.getInstance().onRemoteUserJoined()
    }

    /**
     * Each video grid gets its own stats manager. Students start muted in audience role, and
     * tutors start broadcasting at once.
     */
    private fun initUi() {
        getRtcEngine()?.setBeautyEffectOptions(false, LiveConfig.BEAUTY_OPTIONS)
        tutorVideoGrid = findViewById(R.id.live_video_grid_layout_tutor)
        tutorVideoGrid?.setIsTutorLayout(true)
        tutorVideoGrid?.setStatsManager(getStatsManager())
        studentVideoGrid = findViewById(R.id.live_video_grid_layout_students)
        studentVideoGrid?.setIsTutorLayout(false)
        studentVideoGrid?.setStatsManager(getStudentStatsManager())
        if (!isTutor()) {
            networkSpeedImage?.visibility = View.GONE
            getRtcEngine()?.muteLocalAudioStream(true)
            stopBroadcast()
        } else {
            startBroadcast()
        }
    }

    /**
     * Switches to audience role and removes the local view. For students it also resets the
     * raise-hand state, tells ChatSingleton the request ended and hides the media buttons.
     * Students go through this in initUi at start-up too, so endRaiseHand is also sent then.
     */
    private fun stopBroadcast() {
        getRtcEngine()?.setClientRole(2)
        removeRtcVideo(0, true)
        if (isTutor()) {
            tutorVideoGrid?.removeUserVideo(0, true)
        } else {
            if (getShowVideo() == 1) {
                studentVideoGrid?.removeUserVideo(0, true)
            } else {
                studentVideoGrid?.visibility = View.GONE
            }
            isHandRaised = false
            findViewById<ImageView>(R.id.live_btn_raise_hand).setImageResource(R.drawable.ic_hand_raise)
            ChatSingleton.getInstance().endRaiseHand(userId)
            findViewById<ImageView>(R.id.live_btn_mute_audio).visibility = View.GONE
            findViewById<ImageView>(R.id.live_btn_mute_video).visibility = View.GONE
            findViewById<ImageView>(R.id.ivStudentCameraFlip).visibility = View.GONE
        }
    }

    /**
     * Only the listed error codes end the class. The code is logged, then a SessionEndedEvent with
     * the reason "RTC (code)" is sent, which the bus subscriber turns into the ended dialog.
     */
    override fun onRtcError(error: Int) {
        if (error == 17 || error == 123 || error == 134 || error == 101 || error == 102 || error == 109 || error == 110) {
            val eventData = Bundle()
            eventData.putInt("error_code", error)
            logRtcEvent(channelName, userId, "rtc_error", eventData)
            ChatSingleton.getInstance().getEventBus().send(SessionEndedEvent("RTC ($error)"))
        }
    }

    /**
     * OK logs the end click, marks a tutor's own end so the ended-by-tutor dialog is skipped, then
     * ends the session. CANCEL only closes the dialog.
     */
    private fun createEndSessionDialog(message: String): AlertDialog {
        return AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ ->
                sendLiveEvent("Live class end click", liveSessionId, batchCode)
                if (isTutor()) {
                    isEndedByTutor = true
                }
                dialog.dismiss()
                endLiveSession()
            }
            .setNegativeButton("CANCEL") { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
    }

    /**
     * Hides the poll and resets its state, cancelling the timer. currentPoll survives only when a
     * newer poll is waiting, and that poll is shown at the end with a fresh timer.
     */
    private fun hidePoll() {
        findViewById<View>(R.id.includePollLayout)?.visibility = View.GONE
        findViewById<TextView>(R.id.tvDuration)?.visibility = View.VISIBLE
        pollOptionAdapter = null
        if (!isPollPendingReshow)
            currentPoll = null
        selectedPollOption = null
        pollCountDownTimer?.cancel()
        isPollActive = false
        isPollClosed = false
        isPollResultShown = false
        if (isPollPendingReshow) {
            isPollPendingReshow = false
            showPoll()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1313 is the request code used by openChat. RESULT_OK restores the chat icon and banner
        // margins. RESULT_CANCELED asks the server to end the session, and its result reaches
        // onSessionEnded.
        if (requestCode == 1313) {
            when (resultCode) {
                RESULT_OK -> {
                    resetChatIcon()
                    resetTextMargins()
                    isLiveScreenActive = true
                }
                RESULT_CANCELED -> {
                    goLiveViewModel.endLiveSession(liveSessionId)
                }
            }
        }
    }

    /**
     * Back never closes the screen directly; it opens the leave dialog. Before setupUi creates
     * that dialog, back does nothing.
     */
    override fun onBackPressed() {
        leaveDialog?.show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        println(newConfig.orientation)
        val orientation = newConfig.orientation
        when (orientation) {
            // The listed orientation values get the side-by-side layout, and portrait gets the
            // stacked one. Other values leave the layout unchanged.
            Configuration.ORIENTATION_UNDEFINED, Configuration.ORIENTATION_LANDSCAPE, 6 -> applyLandscapeLayout()
            Configuration.ORIENTATION_PORTRAIT -> applyPortraitLayout()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the live content out of screenshots and the recent-apps preview, while
        // the other flags go full screen and keep the display on.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_go_live)
        injectActivity()
        // On devices whose brand contains this string, the recording check starts before the
        // access check.
        if (Build.BRAND.contains("Gionee", ignoreCase = true)) {
            startRecordingCheck()
        }
        // When access is restricted, setup stops here, so the fields, observers and poll callback
        // below stay unset.
        if (isAccessRestricted()) {
            onAccessRestricted()
            return
        }
        hideControlsHandler = Handler()
        hideControlsRunnable = Runnable { hideToolbar() }
        networkSpeedImage = findViewById(R.id.image_view_network_speed)
        goLiveViewModel = ViewModelProviders.of(
            this,
            GoLiveViewModelFactory(dataManager, compositeDisposable, schedulerProvider)
        ).get(GoLiveViewModel::class.java)
        errorDialog = createExitDialog()
        // Observers are attached before any request is made, so every status, start and end result
        // reaches its handler.
        goLiveViewModel.getSessionStatusLiveData().observe(this) { status ->
            onSessionStatus(status)
        }
        goLiveViewModel.getStartSessionLiveData().observe(this) { message ->
            onStartSessionResult(message)
        }
        goLiveViewModel.getAppSharingLiveData().observe(this) { data ->
            if (data != null) {
                (application as ValmeraApplication).getRxBus().send(data)
            }
        }
        goLiveViewModel.getEndSessionLiveData().observe(this) {
            onSessionEnded()
        }
        appId = intent.getStringExtra("EXTRA_APP_ID")
        userId = intent.getIntExtra("EXTRA_USER_ID", -1)
        channelName = intent.getStringExtra("EXTRA_CHANNEL_NAME")
        rtcToken = intent.getStringExtra("EXTRA_RTC_TOKEN")
        rtmToken = intent.getStringExtra("EXTRA_RTM_TOKEN")
        liveSessionId = intent.getIntExtra("EXTRA_LIVE_SESSION_ID", -1)
        setTutor(intent.getBooleanExtra("EXTRA_IS_TUTOR", false))
        sessionTitle = intent.getStringExtra("EXTRA_TITLE")
        tutorName = intent.getStringExtra("EXTRA_NAME")
        // The default of -1 means this path never leaves expectedDuration null; a missing extra
        // leads to the session-ended dialog in setupUi.
        expectedDuration = intent.getLongExtra("EXTRA_DURATION", -1L)
        isExistingSession = intent.getStringExtra("PARAM_IS_EXISTING_SESSION")
        setShowVideo(intent.getIntExtra("EXTRA_IS_LIVE_PRO", AppConstants.YesNo.NO.value))
        setShowAspectRatio(intent.getIntExtra("EXTRA_SHOW_ASPECT_RATIO", AppConstants.YesNo.YES.value))
        setShowFaceDetection(intent.getIntExtra("EXTRA_SHOW_FACE_DETECTION", AppConstants.YesNo.YES.value))
        setCameraProfileMobile(intent.getStringExtra("EXTRA_CAMERA_PROFILE_MOBILE"))
        remoteStreamType = intent.getIntExtra("EXTRA_LOW_QUALITY", AppConstants.YesNo.YES.value)
        orientationMode = intent.getIntExtra("EXTRA_ORIENTATION_MODE", 0)
        isDeeplink = intent.getBooleanExtra("PARAM_IS_DEEPLINK", false)
        val sessionIdParam = intent.getIntExtra("PARAM_SESSION_ID", -1)
        setTutor(intent.getBooleanExtra("EXTRA_IS_TUTOR", false))
        isTrialClass = intent.getBooleanExtra("PARAM_IS_TRIAL_CLASS", false)
        entityId = intent.getIntExtra("EXTRA_ENTITY_ID", -1)
        entityType = intent.getIntExtra("EXTRA_ENTITY_TYPE", -1)
        batchCode = intent.getStringExtra("EXTRA_BATCH_CODE")

        if (!isTutor()) {
            networkSpeedImage?.visibility = View.GONE
        }
        // Extras already hold the session, so setupUi runs directly. With a deep link and a
        // session id, the session is taken from the view model's cached value, or fetched when
        // there is none.
        if (!isDeeplink) {
            if (setupUi()) {
                checkPermissionsAndStart()
            }
        } else if (sessionIdParam != -1) {
            if (goLiveViewModel.getLiveSessionLiveData().value != null) {
                val response = goLiveViewModel.getLiveSessionLiveData().value
                applySessionData(sessionIdParam, response?.getData())
            } else {
                goLiveViewModel.fetchLiveSession(sessionIdParam, isTutor(), isExistingSession)
                goLiveViewModel.getLiveSessionLiveData().observe(this) { response ->
                    val session = response.getData()
                    isHostedOnWeb = session?.isHostedOnWeb() == 1
                    applySessionData(sessionIdParam, session)
                }
            }
        }
        // The poll callback is registered on every path that gets past the access check, even if
        // setupUi has just finished the activity.
        setPollCallback()
    }

    /**
     * Every branch hides the progress bar and shows errorDialog, whose OK finishes the activity.
     * The two known error strings get fixed messages, and any other status is shown as is.
     */
    private fun onSessionStatus(status: String?) {
        Log.d("GO_LIVE_ACTIVITY", status!!)
        if (status == goLiveViewModel.getTutorNotStartedError()) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            errorDialog?.setMessage(getString(R.string.tutor_not_started_session))
            errorDialog?.show()
        } else if (status == goLiveViewModel.getStartSessionError()) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            errorDialog?.setMessage("Unable to start live session!!")
            errorDialog?.show()
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            errorDialog?.setMessage(status)
            errorDialog?.show()
        }
    }

    /**
     * "success" hides the progress bar and calls init. Any other result is shown in errorDialog,
     * the known start error with a fixed message.
     */
    private fun onStartSessionResult(message: String?) {
        if (message!! == "success") {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            init()
        } else if (message == goLiveViewModel.getStartSessionError()) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            errorDialog?.setMessage("Unable to start live session!!")
            errorDialog?.show()
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            errorDialog?.setMessage(message)
            errorDialog?.show()
        }
    }

    /**
     * Dismisses every dialog and hides the video. After 2 s, LiveClassEndedEvent with the trial
     * flag goes out on the application bus and the activity finishes.
     */
    private fun onSessionEnded() {
        tutorEndedDialog?.dismiss()
        leaveDialog?.dismiss()
        errorDialog?.dismiss()
        endSessionDialog?.dismiss()
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.live_video_parent_layout).visibility = View.GONE
        Handler(Looper.getMainLooper()).postDelayed({
            (application as ValmeraApplication).getRxBus().send(LiveClassEndedEvent(isTrialClass))
            finish()
        }, 2000L)
    }

    /**
     * Stops every scheduled piece of work: the recording and auto-hide callbacks, the duration
     * timer, the coroutine scope and the countdown thread.
     */
    override fun onDestroy() {
        recordCheckRunnable?.let { recordCheckHandler?.removeCallbacks(it) }
        hideControlsRunnable?.let { hideControlsHandler?.removeCallbacks(it) }
        durationTimer?.cancel()
        coroutineScope.cancel()
        durationThread?.let { thread ->
            if (thread.isAlive) {
                thread.interrupt()
            }
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 16 comes from requestLivePermissions. A permission that needs a rationale, or one
        // still denied, shows a toast and finishes. resumeOrStart runs only when every permission
        // passes. An empty permissions array leaves allGranted false, so nothing happens.
        if (requestCode == 16) {
            var allGranted = false
            for (permission in permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showPermissionRequiredAndFinish()
                    allGranted = false
                    break
                }
                if (!hasPermission(permission)) {
                    showSettingsPermissionExit()
                    allGranted = false
                    break
                }
                allGranted = true
            }
            if (allGranted) {
                resumeOrStart()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checks access on every resume and calls the matching base-class handler.
        if (isAccessRestricted()) {
            onAccessRestricted()
        } else {
            onAccessGranted()
        }
    }

    override fun onJoinChannelSuccess(channelName: String, uid: Int, elapsed: Int) {
        Log.d("GO_LIVE_ACTIVITY", "User with uid $uid joined channel $channelName")
    }

    /**
     * In audio-only mode (show video 0), participants are recorded when their audio appears, since
     * no video will be decoded.
     */
    override fun onAudioUserAdded(uid: Int) {
        if (getShowVideo() == 0)
            addParticipantUid(uid)
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds, so 3725 becomes "01:02:05".
     */
    private fun formatDuration(totalSeconds: Long): String {
        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        val hours = (totalSeconds / 60) / 60
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * Splits the milliseconds since sessionStartTime into hours, minutes and seconds and pads
     * single digits. For example, 3,725,000 ms gives "01 : 02: 05". Three-digit hours return an
     * empty string.
     */
    fun formatElapsedTime(): String {
        val elapsed = System.currentTimeMillis() - sessionStartTime
        val hours = (elapsed / 3600000).toInt()
        if (hours.toString().length > 2) return ""
        val remainder = elapsed - 3600000 * hours
        val minutes = remainder.toInt() / 60000
        val seconds = (remainder - 60000 * minutes).toInt() / 1000
        val formatter = DecimalFormat("00")
        var secondsStr = seconds.toString()
        var minutesStr = minutes.toString()
        var hoursStr = hours.toString()
        if (seconds.toString().length == 1) {
            secondsStr = formatter.format(seconds.toLong())
        }
        if (minutes.toString().length == 1) {
            minutesStr = formatter.format(minutes.toLong())
        }
        if (hours.toString().length == 1) {
            hoursStr = formatter.format(hours.toLong())
        }
        return "$hoursStr : $minutesStr: $secondsStr"
    }

    /**
     * The message is supplied later by onSessionStatus or onStartSessionResult. OK finishes the
     * activity.
     */
    private fun createExitDialog(): AlertDialog {
        return AlertDialog.Builder(this)
            .setPositiveButton("OK") { _, _ ->
                finish()
            }
            .setCancelable(false)
            .create()
    }

    private fun showPermissionRequiredAndFinish() {
        Toast.makeText(this, "Permission Required to Go Live.", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * While the poll is open, only the option with the tapped index is marked selected, and the
     * answer is submitted. Each new choice submits again. Once closed, the time-over message is
     * shown instead.
     */
    fun onOptionSelected(option: OptionData) {
        if (!isPollClosed) {
            pollOptionAdapter?.currentList?.forEach { it.setSelected(it.getIndex() == option.getIndex()) }
            pollOptionAdapter?.notifyDataSetChanged()
            currentPoll?.let { submitPollAnswer(it, option) }
        } else {
            showMessage(R.string.time_over_poll)
        }
    }

    private fun showSettingsPermissionExit() {
        Toast.makeText(
            this,
            "Please enable permissions from Settings.",
            Toast.LENGTH_SHORT
        ).show()
        finish()
    }

    /**
     * Confirming a raise only sends the request; broadcasting starts on RaiseHandAcceptedEvent.
     * Confirming a stop ends the broadcast locally.
     */
    private fun createRaiseHandDialog(message: String, toRaise: Boolean, userId: Int): AlertDialog {
        return AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                if (toRaise) {
                    ChatSingleton.getInstance().requestRaiseHand()
                } else {
                    showToast("Raise hand request ended!")
                    stopBroadcast()
                }
            }
            .setNegativeButton("CANCEL") { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
    }

    /**
     * Applies the mode to the local view or to the remote uid from the base class. The mode is
     * saved only when the engine returns 0, and the icon then reflects the saved mode, whether or
     * not the change succeeded.
     */
    private fun applyRenderMode(renderMode: Int, mirrorMode: Int) {
        if (isLocalRender()) {
            if (getRtcEngine()?.setLocalRenderMode(renderMode, mirrorMode) == 0) {
                saveRenderMode(renderMode, mirrorMode)
            }
        } else {
            val remoteUid = getRemoteUid()
            if (getRtcEngine()?.setRemoteRenderMode(remoteUid, renderMode, mirrorMode) == 0) {
                saveRenderMode(renderMode, mirrorMode)
            }
        }
        if (getRenderMode() == 2) {
            findViewById<ImageView>(R.id.ivAspectRatio).setImageDrawable(AppUtils.getDrawable(R.drawable.ic_fit_ratio, this))
        } else {
            findViewById<ImageView>(R.id.ivAspectRatio).setImageDrawable(AppUtils.getDrawable(R.drawable.ic_fill_ratio, this))
        }
    }

    /**
     * When online, sends the poll id, session id, user id and option index (empty when missing)
     * through ChatSingleton and marks the answer submitted. When offline, it keeps the option so
     * the CONNECTED handler can resend it.
     */
    fun submitPollAnswer(currentPoll: CreatedPollData, selectedPollOption: OptionData) {
        if (isNetworkConnected()) {
            val submitPollData = SubmitPollData(
                currentPoll.getPollId(),
                currentPoll.getSessionId(),
                dataManager.getUserId().toString(),
                selectedPollOption.getIndex() ?: ""
            )
            ChatSingleton.getInstance().submitPoll(submitPollData)
            isPollSubmitted = true
        } else {
            // kept until the connection is back
            this.selectedPollOption = selectedPollOption
            isPollSubmitted = false
        }
    }

    /**
     * Flips the stored face-detection flag and relabels menu item 2 to offer the opposite action.
     */
    fun toggleFaceDetection(popupMenu: PopupMenu) {
        setFaceDetectionEnabled(!isFaceDetectionEnabled())
        val title = if (isFaceDetectionEnabled()) {
            "Turn OFF Face Detection"
        } else {
            "Turn ON Face Detection"
        }
        popupMenu.menu.getItem(2).title = ContextCompat.getDrawable(this, R.drawable.ic_face_detection)?.let { buildMenuTitle(it, title) }
    }

    /**
     * One less than viewerCount is shown, never below zero, so 5 shows 4 and 0 shows 0.
     */
    private fun updateViewerCount() {
        findViewById<TextView>(R.id.tvAttendiesCount).text = maxOf(0, viewerCount - 1).toString()
    }

    /**
     * Runs the check at once and then every 20 s. The finally block re-posts even after an
     * exception, so the loop continues until onDestroy removes it.
     */
    private fun startRecordingCheck() {
        recordCheckHandler = Handler()
        val runnable = object : Runnable {
            override fun run() {
                try {
                    checkScreenRecording()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    recordCheckHandler?.postDelayed(this, 20_000)
                }
            }
        }
        recordCheckRunnable = runnable
        recordCheckHandler?.post(runnable)
    }

    private fun setSessionInfo() {
        // Passes the title, the organisation id from resources and the session id to ChatSingleton
        // as strings.
        ChatSingleton.getInstance().setSessionInfo(
            sessionTitle.toString(),
            resources.getString(R.string.valmera_org_id),
            liveSessionId.toString()
        )
    }

    /**
     * Tutors drop the uid from the participant list. For students, the tutor's video leaves the
     * tutor grid. Other videos leave the student grid in video mode; otherwise that grid is
     * hidden.
     */
    private fun removeRemoteUser(id: Int) {
        println("User id remove remote user $id")
        if (isTutor()) {
            val participantIds = ChatSingleton.getInstance().getParticipants()
            participantIds.firstOrNull { it.getUid() == id.toString() }?.let { ChatSingleton.getInstance().getParticipants().remove(it) }
        }
        removeRtcVideo(id, false)
        if (!isTutor() && id == ChatSingleton.getInstance().getTutorUid()) {
            tutorVideoGrid?.removeUserVideo(id, false)
        } else if (getShowVideo() == 1) {
            studentVideoGrid?.removeUserVideo(id, false)
        } else {
            studentVideoGrid?.visibility = View.GONE
        }
    }

    /**
     * Updates the countdown label and switches banners at fixed points. With 3600: at 3595 the
     * name and time show, at 300 the end warning stays pinned, at 295 auto-hide resumes, and at 0
     * the time-exceeded dialog opens.
     */
    private fun updateDurationDisplay(duration: Long) {
        findViewById<TextView>(R.id.tvDuration).text = formatDuration(duration)
        val expected = expectedDuration
        if (expected != null && duration == expected - 5L) {
            findViewById<TextView>(R.id.tvTextShow).visibility = View.GONE
            findViewById<TextView>(R.id.tvName).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDuration).visibility = View.VISIBLE
            showToolbar(hideControlsHandler!!, hideControlsRunnable!!)
        } else if (duration == 300L) {
            showToolbar(hideControlsHandler!!, hideControlsRunnable!!, false)
            findViewById<TextView>(R.id.tvTextShow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvName).visibility = View.GONE
            findViewById<TextView>(R.id.tvDuration).visibility = View.GONE
            findViewById<TextView>(R.id.tvTextShow).text = getString(R.string.live_class_end)
        } else if (duration == 295L) {
            showToolbar(hideControlsHandler!!, hideControlsRunnable!!)
            findViewById<TextView>(R.id.tvTextShow).visibility = View.GONE
            findViewById<TextView>(R.id.tvName).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDuration).visibility = View.VISIBLE
        } else if (duration == 0L) {
            findViewById<TextView>(R.id.tvName).visibility = View.GONE
            findViewById<TextView>(R.id.tvDuration).visibility = View.GONE
            try {
                showTimeExceededDialog()
            } catch (e: Exception) {
                AppUtils.logException(e)
            }
        }
    }

    /**
     * Opens the chat with request code 1313 and marks the live screen inactive. onActivityResult
     * handles the return.
     */
    private fun openChat(channelName: String, uid: Int) {
        isLiveScreenActive = false
        val intent = Intent(this, MessageActivity::class.java)
        intent.putExtra("chatMode", false)
        intent.putExtra("targetName", channelName)
        intent.putExtra("userId", uid)
        intent.putExtra("isTutor", isTutor())
        intent.putExtra("orientationMode", orientationMode)
        intent.putExtra("rtmToken", rtmToken)
        startActivityForResult(intent, 1313)
    }

    /**
     * For students, the tutor's uid goes into the tutor grid. Any other uid gets the configured
     * stream type and is added to the student grid in video mode; otherwise that grid is hidden.
     */
    private fun setupRemoteVideo(uid: Int) {
        val videoView = createSurfaceView(uid, false)
        setupRtcVideo(uid, false)
        if (!isTutor() && uid == ChatSingleton.getInstance().getTutorUid()) {
            tutorVideoGrid?.addUserVideoSurface(uid, videoView, false)
        } else {
            getRtcEngine()?.setRemoteVideoStreamType(uid, remoteStreamType)
            if (getShowVideo() == 1) {
                studentVideoGrid?.visibility = View.VISIBLE
                studentVideoGrid?.addUserVideoSurface(uid, videoView, false)
            } else {
                studentVideoGrid?.visibility = View.GONE
            }
        }
    }

    private fun requestLivePermissions() {
        ActivityCompat.requestPermissions(this, requiredPermissions.toTypedArray(), 16)
    }

    /**
     * Restores the default banner margins after returning from chat.
     */
    private fun resetTextMargins() {
        val view = findViewById<TextView>(R.id.tvTextShow)
        setViewMargins(view, 20f, 10f, 20f, 100f)
    }

    /**
     * Picks the handler from the current state. Each handler changes the state only when the
     * camera supports the mode.
     */
    private fun toggleAutoFocus(menu: PopupMenu) {
        if (isAutoFocusEnabled)
            disableAutoFocus(menu)
        else
            enableAutoFocus(menu)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun lockOrientation() {}

    override fun onChannelMessageReceived(message: String?) {}

    override fun onRtmStatusChanged(state: Int) {}

    /**
     * Companion fields outlive any one activity instance. A new screen starts with whatever timer,
     * start time and ended flag the last one left.
     */
    companion object {
        private var durationTimer: Timer? = null
        private var sessionStartTime: Long = 0L
        private var isSessionEnded = false
        /**
         * Readable from outside but assigned only in setPollCallback. Callers invoke it with a
         * type code and a JSON string.
         */
        var pollResultCallback: ((Int, String) -> Unit)? = null
            private set

        /**
         * Where scoped storage applies, the write-storage permission is replaced by read-storage
         * before any check.
         */
        private val requiredPermissions = mutableListOf(
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).also {
            if (ScopedStorage.isRequired()) {
                it.remove(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                it.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }

        /**
         * Only these extras are set, so the connection fields stay empty. Unless isDeepLink is
         * true with a session id other than -1, setupUi finds appId empty and finishes.
         */
        fun buildLiveIntent(context: Context,
                            sessionId: Int? = -1,
                            isDeepLink: Boolean,
                            isExistingSession: String? = null,
                            isTutor: Boolean,
                            isTrialClass: Boolean? = false): Intent {
            return Intent(context, GoLiveActivity::class.java)
                .putExtra("PARAM_SESSION_ID", sessionId)
                .putExtra("PARAM_IS_DEEPLINK", isDeepLink)
                .putExtra("PARAM_IS_EXISTING_SESSION", isExistingSession)
                .putExtra("EXTRA_IS_TUTOR", isTutor)
                .putExtra("PARAM_IS_TRIAL_CLASS", isTrialClass)
        }
    }
}
