/*
 * Plays one video, either from a downloaded copy or as an HLS stream over HTTP, picked by the
 * integer type extra on the launching intent. onCreate reads the intent and prepares the speed
 * options and immersive UI, then loadContent builds the player and media source, binds the
 * controller views and starts a one-second timer that counts watched seconds, enforces the
 * duration limit and sends a start report. Lifecycle callbacks pause through pauseAndRecord and
 * resume through resumePlayback, and a resume after a blocked state rebuilds the player. Package
 * names saved in shared preferences go to HarmfulAppScanner, and any match pauses playback behind
 * a non-cancellable dialog. closePlayer sends a stop or seek report to SubscriberUpdateService,
 * releases the player and finishes.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.content.VideoContent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.core.MvpPresenter
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import app.core.main.ui.base.offline.download.DownloadManagerWrapper
import co.valmera.app.ui.common.offline.speed.SpeedMenuItemHandler
import co.valmera.app.ui.common.offline.speed.SpeedOption
import co.valmera.app.ui.common.utils.asBoolean
import co.valmera.app.ui.common.utils.dialogs.RestrictionDialog
import co.valmera.app.ui.common.utils.listeners.RestrictionDialogListener
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.HarmfulAppScanner
import co.valmera.app.utils.RevolveTextView
import co.valmera.kic.R

import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import timber.log.Timber

class ExoPlayerActivity : BaseActivity(), Player.EventListener, View.OnTouchListener {

    /**
     * Set in onCreate: true when the intent's PARAM_TYPE is -1 or absent. It selects the
     * downloaded-media source, the refresh of durationMillis, the start report and the reports
     * sent on close.
     */
    private var isOfflineMode: Boolean = true

    private var speedOptions: ArrayList<SpeedOption> = arrayListOf()
    private var playbackSpeed = 1F
    /**
     * Keyed by view id. An ACTION_DOWN records true, so onTouch treats a later ACTION_UP as a tap
     * only on a view that was pressed first.
     */
    private val touchedViews = mutableMapOf<Int, Boolean>()
    private var isFullscreen = false
    /**
     * Set to true just before entering picture-in-picture in onUserLeaveHint and kept in step by
     * onPictureInPictureModeChanged. onPause skips pausing while it is true.
     */
    private var isInPictureInPicture = false
    /**
     * Mirrors ExoPlayer's onIsPlayingChanged and is also set directly by pauseAndRecord and
     * resumePlayback. The watch timer counts a second only while it is true.
     */
    private var isPlaying = false
    /**
     * Main-thread scope for the package scan. closePlayer cancels it, so onDestroy uses its active
     * state to tell whether closePlayer has already run.
     */
    private val scope = MainScope()
    /**
     * Set when onResume finds playback blocked, so the next unblocked onResume calls loadContent
     * again.
     */
    private var restartOnResume = false

    private var downloadManager: DownloadManagerWrapper? = null
    private var content: VideoContent? = null
    /**
     * Replaced on each loadContent, which releases the previous instance first.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * The option treated as current. showSpeedMenu clicks its rebuilt menu item again so the speed
     * and label are reapplied.
     */
    private var selectedSpeed: SpeedOption? = null
    /**
     * Seconds of actual playback counted by the timer. They are converted to milliseconds and
     * subtracted from durationMillis to get the remaining allowed time.
     */
    private var watchedSeconds: Long = 0
    /**
     * Allowed viewing time in milliseconds, taken from content.durationLimit (-1 when that is
     * null) and refreshed only in offline mode. Example: 60000 ms with 60 watched seconds leaves
     * 0, which triggers the restriction dialog.
     */
    private var durationMillis: Long = 0

    //Views
    private var controlView: PlayerControlView? = null
    private var playButton: ImageButton? = null
    private var pauseButton: ImageButton? = null
    private var rewindButton: ImageView? = null
    private var forwardButton: ImageView? = null
    private var fullscreenLayout: View? = null
    private var progressBar: DefaultTimeBar? = null
    private var backButton: View? = null
    private var qualityLayout: View? = null
    private var speedLayout: View? = null
    private var titleView: TextView? = null
    private var leftTimeView: TextView? = null
    private var fullscreenStateView: TextView? = null
    private var speedView: TextView? = null

    //Restriction dialog stuff
    private var timerDisposable: Disposable? = null
    /**
     * Created once in onCreate and reused by showRestrictionDialog, which shows it only when it is
     * not already visible.
     */
    private var restrictionDialog: RestrictionDialog? = null
    private var harmfulAppDialog: AlertDialog? = null

    /**
     * Built by showSpeedMenu and shown by the speed layout's click handler.
     */
    private var speedPopup: PopupWindow? = null

    /**
     * No presenter: the activity drives the player and UI itself.
     */
    override fun getPresenter(): MvpPresenter<*>? = null

    /**
     * Returns a value from 7 to 106 inclusive (a random number in [0,1) times 100, plus 7,
     * truncated). showSpeedMenu uses it as the base id for the menu items.
     */
    private fun randomOffset(): Int {
        return (Math.random() * 100 + 7).toInt()
    }

    /**
     * Rotates the view about its centre from startDegree to endDegree, and fillAfter holds the end
     * angle. On end, RotateAnimationListener runs the reverse rotation for secondDuration ms and
     * then sets resId. Example: the forward button turns 0→45° in 200 ms, back 45→0° in 100 ms,
     * then shows ic_fforward.
     */
    private fun createRotateAnimation(
        view: ImageView,
        resId: Int,
        duration: Long = 200,
        secondDuration: Long = 100,
        startDegree: Float = 0f,
        endDegree: Float
    ): RotateAnimation {
        return RotateAnimation(
            startDegree, endDegree, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            this.duration = duration
            fillAfter = true
            interpolator = AccelerateInterpolator()
            setAnimationListener(
                RotateAnimationListener(
                    endDegree,
                    startDegree,
                    secondDuration,
                    view,
                    resId
                )
            )
        }
    }

    companion object {

        /**
         * Packs the content as a Serializable extra along with the type. The default -1 makes
         * onCreate choose offline mode, and any other integer selects HLS streaming.
         */
        fun createIntent(
            context: Context,
            content: VideoContent,
            intentType: Int? = -1,
        ): Intent {
            return Intent(context, ExoPlayerActivity::class.java)
                .putExtra("PARAM_CONTENT", content)
                .putExtra("PARAM_TYPE", intentType)
        }

    }


    // exo player listeners ===============================

    override fun onIsPlayingChanged(playing: Boolean) {
        // Keeps isPlaying in step with the player, so buffering or a natural end also stops the
        // watch-second count.
        isPlaying = playing
    }

    // exo player listeners ===============================


    // initializations ====================================

    private fun initSpeedOptions() {
        // Fixed list of seven options from 0.5x to 2.5x, rebuilt on every call.
        speedOptions = arrayListOf<SpeedOption>().apply {
            add(SpeedOption(0.5f, "0.5X"))
            add(SpeedOption(1f, "1X NORMAL"))
            add(SpeedOption(1.25f, "1.25X"))
            add(SpeedOption(1.5f, "1.5X"))
            add(SpeedOption(2f, "2X"))
            add(SpeedOption(2.25f, "2.25X"))
            add(SpeedOption(2.5f, "2.5X"))
        }
        // Index 1 is the 1x option, so playback starts at normal speed.
        selectedSpeed = speedOptions.getOrNull(1)
    }

    /**
     * Called from onCreate and on every window-focus gain, because the system bars can reappear
     * after dialogs or swipes.
     */
    private fun hideSystemUi() {
        // KitKat and later get sticky immersive mode. Older versions only hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            applyImmersiveFlags()
        else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN// hide status bar
        }
    }

    /**
     * Runs only when the duration limit or the count limit is YES. A new subscription replaces
     * timerDisposable, and loadContent disposes the old one before calling this.
     */
    private fun startWatchTimer() {
        // Counts the first played seconds. At the fifth it triggers one start report and is raised
        // to 6, so the count==5 check cannot match again. Trace: played ticks take it 1…5, the
        // fifth tick sends the report and sets it to 6.
        var count = 0
        if (content?.durationLimitEnabled != AppConstants.YesNo.YES.value &&
            content?.countLimitEnabled != AppConstants.YesNo.YES.value
        ) {
            return
        }
        // Emits roughly once a second by resubscribing after each one-shot timer. Results arrive
        // on the main thread, so the fields and views are touched only from there.
        timerDisposable = Observable.timer(1, TimeUnit.SECONDS).repeat()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // pauseAndRecord clears isPlaying before the check below, so a blocked second is
                // not counted.
                if (shouldBlockPlayback()) {
                    pauseAndRecord()
                }
                if (isPlaying) {
                    watchedSeconds += 1
                    if (count <= 5) {
                        count++
                    }
                }

                // Fires when the remaining allowed time reaches zero or below.
                // showRestrictionDialog disposes this timer, so the dialog is triggered only once.
                if (content?.durationLimitEnabled == AppConstants.YesNo.YES.value &&
                    durationMillis - TimeUnit.SECONDS.toMillis(watchedSeconds) <= 0L
                ) {
                    showRestrictionDialog()
                }
                // The start report needs the count limit on and offline mode, besides five played
                // seconds.
                if (count == 5 && content?.countLimitEnabled == AppConstants.YesNo.YES.value && isOfflineMode) {
                    sendStartUpdate()
                    count++
                }
            }
    }

    /**
     * Must run after bindControllerViews, because it reads the bound controller views. It also
     * registers the activity as the player listener and builds the speed popup.
     */
    private fun setupClickListeners() {
        player?.addListener(this)
        findViewById<PlayerView>(R.id.player_view).apply {
            visibility = View.VISIBLE
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        }

        showSpeedMenu()

        // Shows the popup along the bottom of the window, using the time bar only as the token
        // view, and hides the controller so the two do not overlap.
        speedLayout?.setOnClickListener {
            speedPopup?.showAtLocation(
                controlView?.findViewById<DefaultTimeBar>(R.id.exo_progress),
                Gravity.BOTTOM,
                0,
                0
            )
            controlView?.hide()
        }

        // Inside this block `this` is the control view, so the activity is named explicitly when
        // it is passed as the touch listener.
        with(controlView) {
            fullscreenLayout?.setOnClickListener {
                setFullscreen(!isFullscreen)
            }
            backButton?.setOnClickListener {
                closePlayer()
            }
            // Touch listeners rather than click listeners, so onTouch can play the feedback
            // animation before forwarding the tap as a click.
            rewindButton?.setOnTouchListener(this@ExoPlayerActivity)
            forwardButton?.setOnTouchListener(this@ExoPlayerActivity)
        }
    }

    /**
     * Full (re)initialisation, called from onCreate, onNewIntent and the first unblocked onResume
     * after a block. It reads the content, picks the track selection, replaces the player and
     * timer, builds the source, prepares it, seeks to lastSeek, then binds the views, listeners
     * and timer in that order.
     */
    private fun loadContent(intent: Intent?) {
        content = intent?.getSerializableExtra("PARAM_CONTENT") as VideoContent?

        if (isOfflineMode)
            durationMillis = content?.durationLimit ?: -1L

        // Identify the type of abr player
        val abrPlayer: TrackSelection.Factory
        // An absent or "default" value gives adaptive selection and "random" gives random
        // selection. Any other value shows a toast and finishes before a player is built.
        when (intent?.getStringExtra("abr_algorithm")) {
            null, "default" -> abrPlayer = AdaptiveTrackSelection.Factory()
            "random" -> abrPlayer = RandomTrackSelection.Factory()
            else -> {
                showToast(R.string.error_unrecognized_abr_algorithm)
                finish()
                return
            }
        }

        val preferExtensionDecoders = intent?.getBooleanExtra(
            "prefer_extension_decoders",
            false
        ) ?: false
        // The decoder preference comes from the intent and defaults to false when it is missing.
        val renderersFactory = (application as ValmeraApplication).createRenderersFactory(preferExtensionDecoders)
        val trackSelector = DefaultTrackSelector(this, abrPlayer)

        // The old timer and player are discarded before replacement, so repeated loads never leave
        // two players or two timers running.
        timerDisposable?.dispose()
        player?.release()
        player = SimpleExoPlayer.Builder(this, renderersFactory)
            .setTrackSelector(trackSelector)
            .build()
        // Playback starts on its own as soon as the source is prepared.
        player?.playWhenReady = true

        findViewById<PlayerView>(R.id.player_view).player = player

        (application as ValmeraApplication).setUserAgentSuffix(content?.userAgentSuffix ?: "")
        (application as ValmeraApplication).setPlayerMode(
            if (content?.playerMode?.let { asBoolean(it) } == true) 1
            else 2
        )
        (application as ValmeraApplication).setCurrentTheme(content?.themeId ?: 0)

        // The data source factories are requested only after the user-agent suffix, player mode (1
        // when playerMode reads as true, otherwise 2) and theme have been set on the application.
        val dataSourceFactory = (application as ValmeraApplication).createOfflineDataSourceFactory()
        val httpFactory = (application as ValmeraApplication).createHttpDataSourceFactory()
        var source: MediaSource? = null
        // Offline mode looks up the download request by the content URL. When none exists the
        // source stays null and the player is never prepared.
        if (isOfflineMode) {
            downloadManager?.getDownloadRequest(Uri.parse(content?.url))?.let { downloadRequest ->
                source = DownloadHelper.createMediaSource(downloadRequest, dataSourceFactory)
            }
        } else {
            source = HlsMediaSource.Factory(httpFactory)
                .createMediaSource(Uri.parse(content?.url))
        }

        // Only the flag is reset here. The layout and orientation are left as they are.
        isFullscreen = false

        // Resumes from content.lastSeek, or from the start when it is null.
        source?.let {
            player?.prepare(it)
            player?.seekTo(content?.lastSeek ?: 0L)
        }

        bindControllerViews()
        setupClickListeners()
        startWatchTimer()
    }

    /**
     * Inside apply, findViewById searches the PlayerView, and every other control is then looked
     * up inside the controller.
     */
    private fun bindControllerViews() {
        findViewById<PlayerView>(R.id.player_view).apply {
            controlView = findViewById<PlayerControlView>(R.id.exo_controller)
            playButton = controlView?.findViewById(R.id.exo_play)
            pauseButton = controlView?.findViewById(R.id.exo_pause)
            rewindButton = controlView?.findViewById(R.id.exo_rew)
            forwardButton = controlView?.findViewById(R.id.exo_ffwd)
            fullscreenLayout = controlView?.findViewById(R.id.ll_fullscreen)
            progressBar = controlView?.findViewById(R.id.exo_progress)
            backButton = controlView?.findViewById(R.id.iv_back)
            qualityLayout = controlView?.findViewById(R.id.ll_quality)
            speedLayout = controlView?.findViewById(R.id.ll_speed)
            titleView = controlView?.findViewById(R.id.tv_video_title)
            leftTimeView = controlView?.findViewById(R.id.tv_left_time)
            fullscreenStateView = controlView?.findViewById(R.id.tv_fullscreen_state)
            speedView = controlView?.findViewById(R.id.tv_speed)


            // apply the initial values for each views
            titleView?.text = content?.title
            // The label is reset to 1X here, and showSpeedMenu's re-click of the selected item
            // then sets the real selection's label, so the call order in loadContent matters.
            speedView?.text = getString(R.string.speed, "1X")
            // The remaining-time label and the quality selector are always hidden in this player.
            controlView?.findViewById<TextView>(R.id.tv_left_time)
                ?.visibility = false.toVisibility()
            qualityLayout?.visibility = false.toVisibility()

            // Enables the built-in controller. onPictureInPictureModeChanged turns it off while in
            // picture-in-picture.
            useController = true
        }
    }

    /**
     * Runs the scanner on the main scope. Once closePlayer cancels the scope, the callback's
     * isActive check ignores any late result.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        scope.launch {
            HarmfulAppScanner(this@ExoPlayerActivity).checkPackages(blockedPackages, object :
                HarmfulAppScanner.HarmfulAppCallback {
                override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {

                    // On a match: logs a "recording" analytics event with the comma-joined names,
                    // pauses, and shows a non-cancellable dialog whose only button finishes the
                    // activity.
                    if (this@launch.isActive && harmfulPackageNames.isNotEmpty()) {
                        // Harmful packages found
                        val joinedAppNames = harmfulPackageNames.joinToString()
                        val mFirebaseAnalytics: FirebaseAnalytics =
                            FirebaseAnalytics.getInstance(this@ExoPlayerActivity)
                        val bundle = Bundle().apply {
                            putString("app_name", joinedAppNames)
                        }
                        mFirebaseAnalytics.logEvent("recording", bundle)

                        pauseAndRecord()
                        harmfulAppDialog = AlertDialog.Builder(this@ExoPlayerActivity)
                            .setTitle("Warning")
                            .setMessage("Please uninstall following app(s) to use this feature:\n${harmfulPackageNames.joinToString("\n")}")
                            .setCancelable(false)
                            .setPositiveButton("Okay") { dialog, _ ->
                                dialog?.dismiss()
                                this@ExoPlayerActivity.finish()
                            }
                            .show()
                        return
                    } else {
                        Timber.e("No harmful Package Found!")
                    }
                }
            })
        }
    }

    // initializations ====================================


    // player utils stuff ===================================

    private fun pauseAndRecord() {
        // The layout must contain rotationView, or the !! throws. Its revolving stops and starts
        // together with playback.
        findViewById<RevolveTextView>(R.id.rotationView)!!.stopRevolving()
        player?.playWhenReady = false
        isPlaying = false
    }

    /**
     * Counterpart of pauseAndRecord. onResume calls it only when neither the restriction dialog
     * nor the package dialog is up.
     */
    private fun resumePlayback() {
        findViewById<RevolveTextView>(R.id.rotationView)!!.startRevolving()
        player?.playWhenReady = true
        isPlaying = true
    }

    /**
     * Type 1 report with the content id, a timestamp and content.count minus one. Example: a count
     * of 3 sends 2, and a null count sends 0.
     */
    private fun sendStartUpdate() {
        Intent(this, SubscriberUpdateService::class.java).also { service ->
            service.putExtra("PARAM_TYPE", 1)
            service.putExtra("PARAM_ID", content?.id)
            service.putExtra(
                "PARAM_TIME_STAMP",
                DateUtils.formatCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            )
            service.putExtra("PARAM_COUNT", (content?.count ?: 1) - 1)
            startService(service)
        }
    }

    /**
     * Type 2 report with the remaining allowed time and the current position. Example:
     * durationMillis 600000 with 120 watched seconds sends 480000.
     */
    private fun sendStopUpdate() {
        Intent(this, SubscriberUpdateService::class.java).also { service ->
            service.putExtra("PARAM_TYPE", 2)
            service.putExtra("PARAM_ID", content?.id)
            service.putExtra(
                "PARAM_TIME_STAMP",
                DateUtils.formatCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            )
            service.putExtra(
                "PARAM_DURATION",
                durationMillis - TimeUnit.SECONDS.toMillis(watchedSeconds)
            )
            service.putExtra("PARAM_LAST_SEEK", player?.currentPosition)
            startService(service)
        }
    }

    /**
     * Type 3 report with only the content id, a timestamp and the current position. closePlayer
     * sends it when the duration limit is off.
     */
    private fun sendSeekUpdate() {
        Intent(this, SubscriberUpdateService::class.java).also { service ->
            service.putExtra("PARAM_TYPE", 3)
            service.putExtra("PARAM_ID", content?.id)
            service.putExtra(
                "PARAM_TIME_STAMP",
                DateUtils.formatCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            )
            service.putExtra("PARAM_LAST_SEEK", player?.currentPosition)
            startService(service)
        }
    }

    /**
     * Sticky immersive mode hides the navigation and status bars. The LAYOUT_* flags lay out the
     * content as if the bars were already hidden, so the video does not jump when they reappear.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun applyImmersiveFlags() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    // player utils stuff ===================================


    // ui updates ===========================================

    private fun applySpeed(menuItem: SpeedOption?) {
        // A null option is ignored. The label shows only its first word, so "1X NORMAL" displays
        // as "1X".
        menuItem?.let {
            player?.playbackParameters =
                it.speed?.let { speed -> PlaybackParameters(speed) }
            // playbackSpeed keeps the chosen speed only above 1. Any slower or missing speed is
            // stored as 1.
            playbackSpeed = if ((menuItem.speed ?: 1f) > 1f) {
                menuItem.speed ?: 1f
            } else 1f
            speedView?.text = getString(
                R.string.speed, it.label?.split(" ")?.getOrNull(0)
            )
            selectedSpeed = it
        }
    }

    /**
     * Does nothing until bindControllerViews has found the speed layout. Each call inflates a new
     * popup and replaces speedPopup.
     */
    private fun showSpeedMenu() {
        speedLayout ?: return

        val inflater = LayoutInflater.from(this)
        val popupView = inflater.inflate(R.layout.horizontal_popup_menu, null)

        // Full-width popup that is focusable, with a transparent background so only the item views
        // are visible.
        speedPopup = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Item ids are offset plus index. Example: offset 40 gives the seven items ids 40 through
        // 46, and the handler receives the same offset.
        val idOffset = randomOffset()
        var selectedView: View? = null
        val menuHandler =
            SpeedMenuItemHandler<SpeedOption>(
            { index: Int -> speedOptions.getOrNull(index) },
            { speedItem: SpeedOption? -> applySpeed(speedItem) },
            idOffset,
            speedPopup
        )

        // Clear previous views if needed
        popupView.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()

            // Add dynamic items
        speedOptions.forEachIndexed { i, speed ->
            val itemView = inflater.inflate(
                R.layout.menu_item_simple_tv,
                popupView.findViewById<LinearLayout>(R.id.menu_container),
                false
            ).also { view ->
                // Assign unique ID based on offset + index
                val uniqueId = idOffset + i
                // Each item gets its own id, so the shared menuHandler can tell which item was
                // tapped.
                view.id = uniqueId

                (view as? TextView)?.text = speed.label

                // Set click handler
                view.setOnClickListener(menuHandler)

                // Add to layout
                popupView.findViewById<LinearLayout>(R.id.menu_container)?.addView(view)

                // Track matching selected view
                if (speed == selectedSpeed) {
                    // Compared with data-class or reference equality. selectedSpeed comes from the
                    // same speedOptions list, so it matches one item.
                    selectedView = view
                }
            }
        }

        // Re-select the previously chosen item
        (selectedView)?.performClick()
    }

    /**
     * Both branches give the PlayerView MATCH_PARENT params. They differ in window flags, action
     * bar, requested orientation, icon and label.
     */
    private fun setFullscreen(fullscreen: Boolean) {
        isFullscreen = fullscreen
        val fullscreenIcon = controlView?.findViewById<ImageView>(R.id.iv_fullscreen)
        val params: ConstraintLayout.LayoutParams

        if (isFullscreen) {
            fullscreenIcon?.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.exo_controls_fullscreen_exit
                )
            )
            params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            supportActionBar?.hide()
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            findViewById<PlayerView>(R.id.player_view).layoutParams = params
            // Changing the requested orientation leads to onConfigurationChanged, which maps the
            // new orientation back onto this method.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            isFullscreen = true
            fullscreenStateView?.text = getString(R.string.exit_fullscreen)
        } else {
            fullscreenIcon?.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.exo_controls_fullscreen_enter
                )
            )
            params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )
            supportActionBar?.show()
            findViewById<PlayerView>(R.id.player_view).layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            isFullscreen = false
            fullscreenStateView?.text = getString(R.string.fullscreen)
        }
    }

    /**
     * Pauses, stops the watch timer, and shows the dialog only when it is not already visible.
     * Cancel does nothing, so playback stays paused, and Confirm dismisses the dialog and closes
     * the player.
     */
    private fun showRestrictionDialog() {
        pauseAndRecord()
        timerDisposable?.dispose()
        restrictionDialog?.let {
            if (!it.isVisible) {
                it.setListener(object : RestrictionDialogListener {
                    override fun onCancel() {}

                    override fun onConfirm() {
                        it.dismiss()
                        closePlayer()
                    }
                })
                it.show(supportFragmentManager, RestrictionDialog.TAG)
            }
        }
    }

    // ui updates ===================================

    override fun onBackPressed() {
        // Back goes through closePlayer, so the reports are sent and the player is released before
        // finishing.
        closePlayer()
    }

    /**
     * Landscape means fullscreen and any other orientation means windowed, whatever caused the
     * change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Match fullscreen state to the orientation

        isFullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        setFullscreen(isFullscreen)

        super.onConfigurationChanged(newConfig)
    }

    // activity lifecycle ==============================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.exoplayer_activity)
        // Built once here so showRestrictionDialog can reuse the same instance.
        restrictionDialog = RestrictionDialog.newInstance(
            "", "OK",
            resources.getString(R.string.video_restriction_title),
            resources.getString(R.string.video_restriction_text)
        )

        downloadManager = (application as ValmeraApplication).getDownloadService()
        // Only the default -1 (or a missing extra) counts as offline. createIntent's default
        // supplies -1.
        isOfflineMode = intent.getIntExtra("PARAM_TYPE", -1) == -1
        initSpeedOptions()
        hideSystemUi()
        // When playback is blocked at creation, no player or timer is created; the first
        // unblocked resume loads the content.
        if (shouldBlockPlayback()) {
            showPlaybackBlocked()
            return
        }
        // The package check runs after the player exists, so a match can pause it.
        loadContent(intent)
        loadBlockedPackages()
    }

    override fun onDestroy() {
        // When the scope is still active, closePlayer has not run, so it runs here to send the
        // reports and release the player.
        if (scope.isActive) closePlayer()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Rebuilds the player for the delivered intent.
        loadContent(intent)
    }

    override fun onPause() {
        super.onPause()
        // In picture-in-picture the activity is paused but still visible, so playback continues.
        if (!isInPictureInPicture) pauseAndRecord()
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        isInPictureInPicture = isInPictureInPictureMode
        // Controls are hidden in the small window and restored when it returns to full size.
        findViewById<PlayerView>(R.id.player_view).useController =
            !isInPictureInPictureMode
    }

    override fun onResume() {
        super.onResume()

        // Blocked: mark a restart, pause and show the blocked state. Unblocked: hide it, reload
        // when a restart is pending, then resume unless a dialog is up. The package check runs on
        // every resume.
        if (shouldBlockPlayback()) {
            restartOnResume = true
            pauseAndRecord()
            showPlaybackBlocked()
        } else {
            hidePlaybackBlocked()

            if (restartOnResume) {
                restartOnResume = false
                loadContent(intent)
            }

            if (restrictionDialog?.isAdded != true && harmfulAppDialog?.isShowing != true) resumePlayback()
        }

        loadBlockedPackages()
    }

    override fun onStop() {
        super.onStop()
        // Stopping pauses in all cases. The stop report goes out only for offline content shown in
        // picture-in-picture with the duration limit on.
        pauseAndRecord()
        if (isOfflineMode && isInPictureInPicture) {
            content?.let {
                if (it.durationLimitEnabled == AppConstants.YesNo.YES.value) {
                    sendStopUpdate()
                }
            }
        }
    }

    /**
     * The event is assumed non-null. DOWN returns true to receive the UP. An UP after a recorded
     * DOWN clears the mark, animates and forwards a click to the view. Anything else returns
     * false.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                v?.let { touchedViews[it.id] = true }
                return true
            }
            MotionEvent.ACTION_UP -> {
                v?.let {
                    if (touchedViews[it.id] == true) {
                        touchedViews[it.id] = false

                        // Play the touch feedback animation
                        animateTouchFeedback(it)

                        // Forward the touch as a click
                        it.performClick()
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        // Needs API 26 and the picture-in-picture feature. The flag is set before entering, so the
        // onPause that follows does not pause playback.
        if (Build.VERSION.SDK_INT >= 26 && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            val params = PictureInPictureParams.Builder()
                .setAspectRatio(Rational(2, 1))
                .build()
            isInPictureInPicture = true
            enterPictureInPictureMode(params)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive flags are reapplied each time focus returns.
        if (hasFocus)
            hideSystemUi()
    }

    // activity lifecycle ==============================

    private fun closePlayer() {
        // Pause before exit
        pauseAndRecord()
        // Offline content sends a stop report when the duration limit is on, and a seek report
        // otherwise. Streaming content sends nothing.
        if (isOfflineMode) {
            if (content?.durationLimitEnabled == AppConstants.YesNo.YES.value) {
                sendStopUpdate()
            } else {
                sendSeekUpdate()
            }
        }

        // Cancelling the scope at close stops pending scan callbacks and makes onDestroy skip a
        // second close.
        timerDisposable?.dispose()
        player?.release()
        setResult(RESULT_OK, Intent())
        scope.cancel()
        finish()
    }

    private fun animateTouchFeedback(view: View) {
        // Fade the seek value label in and out
        val alphaAnim = ValueAnimator().apply {
            // Over 1500 ms the increment/decrement label's alpha rises 0→1, holds at 1, then falls
            // back to 0.
            setFloatValues(
                0f,
                0.3f,
                0.7f,
                1f,
                1f,
                0.7f,
                0.3f,
                0f
            )
            duration = 1500
        }

        forwardButton?.let {
            if (view.id == it.id) {
                // Forward animates only while the position is before the duration. With no player,
                // MAX_VALUE < MIN_VALUE is false and the method returns.
                if ((player?.currentPosition ?: Long.MAX_VALUE) < (player?.duration
                        ?: Long.MIN_VALUE)
                ) {
                    // Shows a blank icon while it rotates. The reverse rotation's
                    // ResetImageListener then restores ic_fforward.
                    forwardButton?.setImageResource(R.drawable.ic_fforward_blank)
                    forwardButton?.startAnimation(
                        createRotateAnimation(
                            it, R.drawable.ic_fforward,
                            endDegree = 45f
                        )
                    )
                    alphaAnim.addUpdateListener { animation ->
                        // Alpha animation
                        controlView?.findViewById<TextView>(R.id.tv_incr_val)?.alpha =
                            (animation.animatedValue as? Float) ?: 0f
                    }
                    alphaAnim.start()
                } else {
                    return
                }
            }
        }

        rewindButton?.let {
            if (view.id == it.id) {
                // Rewind animates only past position 0. With no player the fallback MAX_VALUE
                // passes this check.
                if ((player?.currentPosition ?: Long.MAX_VALUE) > 0) {
                    rewindButton?.setImageResource(R.drawable.ic_rewind_blank)
                    rewindButton?.startAnimation(
                        createRotateAnimation(
                            it, R.drawable.ic_rewind,
                            endDegree = -45f
                        )
                    )
                    alphaAnim.addUpdateListener { animation ->
                        controlView?.findViewById<TextView>(R.id.tv_dcr_val)?.alpha =
                            (animation.animatedValue as? Float) ?: 0f
                    }
                    alphaAnim.start()
                }
            }
        }
    }

    /**
     * Reads a JSON string array saved under "packages" in the private "blocked_packages"
     * preferences. A missing or empty value skips the scan, and a parse error is logged to
     * Crashlytics with no scan.
     */
    private fun loadBlockedPackages() {
        val savedList = getSharedPreferences("blocked_packages", MODE_PRIVATE)
            .getString("packages", null)

        if (!TextUtils.isEmpty(savedList)) {
            try {
                val listType =
                    object : TypeToken<ArrayList<String>>() {}.type
                val list = Gson().fromJson<ArrayList<String>>(savedList, listType)
                onBlockedPackagesFetched(list)

            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance()
                    .log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

    /**
     * Final step of the button feedback: sets the given image once the reverse rotation ends.
     */
    class ResetImageListener(
        private val targetView: ImageView?,
        private val newImageResId: Int
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation) {
            targetView?.setImageResource(newImageResId)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /**
     * When the forward rotation ends, starts the reverse rotation from endDegree back to
     * startDegree for the given duration, then hands off to ResetImageListener to restore the
     * image.
     */
    class RotateAnimationListener(
        private val endDegree: Float,
        private val startDegree: Float,
        private val duration: Long,
        private val view: ImageView,
        private val imageRes: Int
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation) {
            val reverseAnimation = RotateAnimation(
                endDegree, startDegree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                this.duration = duration
                fillAfter = true
                interpolator = AccelerateInterpolator()
                setAnimationListener(ResetImageListener(view, imageRes))
            }
            view.startAnimation(reverseAnimation)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }


}
