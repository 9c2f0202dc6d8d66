/*
 * Plays one online video, an HLS stream or a progressive MP4 when the intent's format is "mp4", in
 * an ExoPlayer screen with FLAG_SECURE set, custom seek controls, quality and speed popups,
 * fullscreen and picture-in-picture. loadContent builds the track selector and player from the
 * intent, then bindControlViews, setupControls and startSamplingTimer wire the controls and start
 * a one-second RxJava tick. That tick adds to elapsedSeconds only while samplingRunning is true,
 * which onIsPlayingChanged, pauseSampling and resumeSampling keep in step with playback, and it
 * uses the count to enforce the content's duration limit and to report one view count. A
 * PositionSyncTimer, rebuilt on each player state change, polls the position every 200 ms to end a
 * free-sampling session at its cutoff. finishPlayback ends a session: it reports watched time,
 * disposes the tick, releases the player and returns the sampling extras as the activity result.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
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
import androidx.core.widget.ImageViewCompat
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.RevolveTextView
import co.valmera.kic.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import co.valmera.app.utils.AppConstants
import shared.app.core.utils.ErrorLogger
import co.valmera.app.utils.HarmfulAppScanner
import co.valmera.app.ui.base.ActivityComponent
import main.app.core.ui.base.CouponShareView
import co.valmera.app.ui.common.offline.speed.SpeedMenuItemHandler
import co.valmera.app.ui.common.offline.speed.SpeedOption
import main.app.core.ui.common.player.menu.SubscriberPresenter
import main.app.core.ui.common.player.menu.TrackOption
import main.app.core.ui.common.player.tracks.TrackSelectionUtils
import co.valmera.app.ui.common.utils.dialogs.RestrictionDialog
import co.valmera.app.ui.common.utils.hasText
import co.valmera.app.ui.common.utils.isValidId
import co.valmera.app.ui.common.utils.listeners.RestrictionDialogListener
import co.valmera.app.ui.common.utils.toTimeString
import co.valmera.app.ui.common.utils.toVisibility
import timber.log.Timber

class OnlineExoPlayerActivity : BaseActivity(), Player.EventListener, CouponShareView, View.OnTouchListener {

    companion object {
        /**
         * Builds the launch intent read by loadContent and bindControlViews. The format extra is
         * added only when it has text, so a null or blank format leads loadContent to the HLS
         * branch. showDecoration defaults to true, but bindControlViews still forces it off in
         * sampling mode.
         */
        fun createIntent(
            context: Context,
            content: ContentBaseModel,
            type: Int? = -1,
            format: String? = null,
            showDecoration: Boolean = true
        ): Intent {
            val intent = Intent(context, OnlineExoPlayerActivity::class.java)
                .putExtra("PARAM_CONTENT", content)
                .putExtra("PARAM_VIDEO_TYPE", type)
                .putExtra("PARAM_SHOW_DECORATION", showDecoration)
            if (format.hasText()) {
                intent.putExtra("PARAM_FORMAT", format)
            }
            return intent
        }
    }

    /**
     * Runs from onTouch on ACTION_UP, just before the click is performed. The animator fades the
     * matching step label in and out over 1.5 s through eight keyframes (0, 0.3, 0.7, 1, 1, 0.7,
     * 0.3, 0). Forward animates only while position is below duration, and rewind only while
     * position is above zero, so there is no feedback at either end of the media.
     */
    fun playTapAnimation(view: View) {
        val animator = ValueAnimator()
        animator.setFloatValues(0f, 0.3f, 0.7f, 1f, 1f, 0.7f, 0.3f, 0f)
        animator.duration = 1500L
        val id = view.id
        if (id == forwardButton?.id) {
            // With no player the defaults give Long.MAX_VALUE < Long.MIN_VALUE, which is false, so
            // nothing animates.
            if ((player?.currentPosition ?: Long.MAX_VALUE) < (player?.duration ?: Long.MIN_VALUE)) {
                // Shows the blank icon while the button turns. createRotateAnimation puts
                // ic_fforward back only after the rotate-back has finished.
                forwardButton?.setImageResource(R.drawable.ic_fforward_blank)
                forwardButton?.let {
                    it.startAnimation(createRotateAnimation(it, R.drawable.ic_fforward, to = 45f))
                }
                animator.addUpdateListener { valueAnimator ->
                    controlView?.findViewById<TextView>(R.id.tv_incr_val)?.alpha =
                        (valueAnimator.animatedValue as? Float) ?: 0f
                }
                animator.start()
            }
        } else if (id == rewindButton?.id) {
            if ((player?.currentPosition ?: Long.MAX_VALUE) > 0L) {
                rewindButton?.setImageResource(R.drawable.ic_rewind_blank)
                rewindButton?.let {
                    it.startAnimation(createRotateAnimation(it, R.drawable.ic_rewind, to = -45f))
                }
                animator.addUpdateListener { valueAnimator ->
                    controlView?.findViewById<TextView>(R.id.tv_dcr_val)?.alpha =
                        (valueAnimator.animatedValue as? Float) ?: 0f
                }
                animator.start()
            }
        }
    }

    /**
     * Keeps the tick's counting in line with real playback, so buffering, the player's own pause
     * button or the end of the media stop elapsedSeconds from growing.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        this.samplingRunning = isPlaying
    }

    /**
     * Runs on the main thread. finishPlayback cancels it, and a scanner callback that arrives
     * later then sees its scope as inactive.
     */
    private val scope = MainScope()

    private var player: SimpleExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null

    /**
     * Set in startSamplingTimer when videoMaxCount is not -1. It gates the single
     * reportSubscriberCount call.
     */
    private var hasMaxCount = false
    /**
     * Set when videoMaxDuration is not -1. It enables the restriction dialog and makes
     * reportSubscriberView send the real watched milliseconds instead of -1.
     */
    private var hasMaxDuration = false
    /**
     * Seconds counted by the tick, scaled by the integer part of the speed. reportSubscriberView
     * resets it to 0 after each report.
     */
    private var elapsedSeconds = 0L
    /**
     * Allowed viewing time in milliseconds. It is compared with elapsedSeconds converted to
     * milliseconds.
     */
    private var availableDuration = 0L
    private var fullscreen: Boolean = false
    /**
     * Set to true before entering picture-in-picture, so the onPause that follows keeps playing
     * and onStop reports the view.
     */
    private var inPictureInPicture = false

    /**
     * Free-preview mode, read from the intent extras, which parseDeepLink may write. It hides the
     * seek UI, greys the seek buttons and turns seek taps into no-ops.
     */
    private var samplingEnabled: Boolean = false
    /**
     * Cutoff compared directly with the player position in milliseconds in onPositionChanged.
     */
    private var samplingDuration = 0L
    private var presenter: SubscriberPresenter<CouponShareView>? = null

    private var content: ContentBaseModel? = null
    /**
     * True while the tick may count. Only pauseSampling, resumeSampling and onIsPlayingChanged
     * change it.
     */
    private var samplingRunning: Boolean = false
    /**
     * The one-second tick. It is disposed before a new tick starts, in showRestrictionDialog and
     * in finishPlayback.
     */
    private var countdownSubscription: io.reactivex.disposables.Disposable? = null
    /**
     * Exists only while the player is ready. Each state change cancels it.
     */
    private var positionTimer: PositionSyncTimer? = null

    /**
     * Set when onResume finds playback blocked. The next resume without a block rebuilds the
     * player through loadContent.
     */
    private var pendingReload: Boolean = false
    private var selectedTrackLabel: String? = null
    /**
     * Maps a view id to whether an ACTION_DOWN has been seen without its matching ACTION_UP.
     * onTouch performs a click only when this is true.
     */
    private var touchStates: MutableMap<Int, Boolean> = mutableMapOf()

    /**
     * Whether the quality and speed buttons are shown. It is read from the intent only in
     * onCreate, and once sampling turns it off it stays off for later reloads.
     */
    private var showDecoration: Boolean = true

    private var controlView: PlayerControlView? = null
    private var titleView: TextView? = null
    private var playButton: ImageView? = null
    private var pauseButton: ImageView? = null
    private var rewindButton: ImageView? = null
    private var forwardButton: ImageView? = null
    private var timeBar: DefaultTimeBar? = null

    private var backButton: View? = null
    private var qualityButton: View? = null
    private var speedButton: View? = null
    private var fullscreenButton: View? = null
    private var leftTimeView: TextView? = null
    private var fullscreenStateView: TextView? = null
    private var speedView: TextView? = null
    private var positionView: View? = null
    private var durationView: View? = null
    private var qualityPopup: PopupWindow? = null
    private var speedPopup: PopupWindow? = null

    private var restrictionDialog: RestrictionDialog? = null
    private var harmfulAppDialog: AlertDialog? = null

    private var speedOptions = arrayListOf<SpeedOption>()
    private var trackOptions = arrayListOf<TrackOption>()
    /**
     * Speed used for counting watched seconds. applySpeed keeps it at 1 or above.
     */
    private var playbackSpeed = 1f
    private var selectedSpeed: SpeedOption? = null
    private var selectedTrack: TrackOption? = null

    /**
     * True until the first ready state. That first ready state hides the blank cover and builds
     * the quality menu.
     */
    private var blankVisible = true

    /**
     * Called by the injector when initPresenter runs getActivityComponent().inject(this).
     */
    @Inject
    fun injectPresenter(presenter: SubscriberPresenter<CouponShareView>) {
        this.presenter = presenter
    }

    /**
     * Reads the cached blocked-package list, a JSON string array under key "packages" in the
     * "blocked_packages" preferences, and passes it to onBlockedPackagesFetched. A missing or
     * empty value does nothing. A parse failure is only logged to Crashlytics, with a fixed text
     * when the exception has no message.
     */
    fun loadBlockedPackages() {
        val blockedPackagesListStr = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
            .getString("packages", null)
        if (blockedPackagesListStr.hasText()) {
            try {
                // Gson needs the full generic type, because ArrayList<String> alone loses String
                // to erasure at runtime.
                val type = object : TypeToken<ArrayList<String>>() {}.type
                val blockedPackages: ArrayList<String> = Gson().fromJson(blockedPackagesListStr, type)
                onBlockedPackagesFetched(blockedPackages)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance()
                    .log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

    /**
     * Runs the scanner inside the main scope. When matches come back and the scope is still
     * active, it logs an analytics event naming the apps, pauses playback and shows a
     * non-cancelable warning whose only button finishes the activity. onResume calls
     * loadBlockedPackages each time, so the scan repeats on every resume.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        super.onBlockedPackagesFetched(blockedPackages)
        scope.launch {
            // Keeps a reference to the launching coroutine, so the callback can test isActive
            // after finishPlayback has cancelled the scope.
            val coroutineScope = this
            HarmfulAppScanner(this@OnlineExoPlayerActivity).checkPackages(
                blockedPackages,
                object : HarmfulAppScanner.HarmfulAppCallback {
                    override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
                        // After scope.cancel, or when the list is empty, control falls to the else
                        // branch and only logs.
                        if (coroutineScope.isActive && harmfulPackageNames.isNotEmpty()) {
                            FirebaseAnalytics.getInstance(this@OnlineExoPlayerActivity).logEvent(
                                "recording",
                                Bundle().apply { putString("app_name", harmfulPackageNames.joinToString()) }
                            )
                            pauseSampling()
                            // The dialog is kept in a field so onResume can see that it is showing
                            // and not resume playback behind it.
                            harmfulAppDialog = AlertDialog.Builder(this@OnlineExoPlayerActivity)
                                .setTitle("Warning")
                                .setMessage(
                                    "Please uninstall following app(s) to use this feature:\n" +
                                            harmfulPackageNames.joinToString("\n")
                                )
                                .setCancelable(false)
                                .setPositiveButton("Okay") { dialog, _ ->
                                    dialog?.dismiss()
                                    finish()
                                }
                                .show()
                        } else {
                            Timber.e("No harmful Package Found!")
                        }
                    }
                })
        }
    }

    /**
     * Rebuilds trackOptions from the current mapped track info. Every supported track in each
     * video renderer becomes an option labelled "width x height", with a SelectionOverride(group,
     * track) on that renderer index. Example: renderer 0 is video, with group 0 holding three
     * tracks of which tracks 0 and 2 are supported; this gives two options with overrides (0,0)
     * and (0,2). With null mapped info the loop runs zero times and the list stays empty.
     */
    fun populateTrackOptions(trackSelector: DefaultTrackSelector) {
        trackOptions.clear()
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        val length = mappedTrackInfo?.rendererCount ?: 0
        for (i in 0 until length) {
            // When track info is unavailable every iteration is skipped, so the list ends empty
            // and showTrackMenu hides the quality button.
            if (mappedTrackInfo == null || !TrackSelectionUtils.isTrackInfoAvailable(mappedTrackInfo)) continue
            val type = mappedTrackInfo.getRendererType(i)
            val track = mappedTrackInfo.getTrackGroups(i)
            // 2 is the video renderer type
            if (type == 2) {
                // Each group may hold several formats. All of them are listed, not only the first.
                for (j in 0 until track.length) {
                    val vr = track.get(j).length
                    for (k in 0 until vr) {
                        // 4 marks a track the renderer can play
                        if (mappedTrackInfo.getTrackSupport(i, j, k) == 4) {
                            val option = TrackOption(
                                "${track.get(j).getFormat(k).width} x ${track.get(j).getFormat(k).height}",
                                i,
                                DefaultTrackSelector.SelectionOverride(j, k),
                                type
                            )
                            trackOptions.add(option)
                        }
                    }
                }
            }
        }
    }

    // Random base for the ids of the popup menu items
    fun randomOffset(): Int = (Math.random() * 100 + 7).toInt()

    /**
     * Returns a rotation about the view's centre from `from` to `to`, with fillAfter holding the
     * end angle. When it ends, a second rotation back from `to` to `from` starts, and when that
     * one finishes the view's image is set to resId. Example with the defaults for forward: 0 to
     * 45 degrees in 200 ms, 45 to 0 in 100 ms, then ic_fforward replaces the blank icon. The
     * caller must start the returned animation on the same view that is passed in.
     */
    fun createRotateAnimation(
        view: ImageView?,
        resId: Int,
        duration: Long = 200L,
        durationForRotating: Long = 100L,
        from: Float = 0f,
        to: Float
    ): Animation {
        return RotateAnimation(
            from,
            to,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            this.duration = duration
            fillAfter = true
            interpolator = AccelerateInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(p0: Animation?) {
                    val animation = RotateAnimation(
                        to,
                        from,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                    ).apply {
                        this.duration = durationForRotating
                        fillAfter = true
                        interpolator = AccelerateInterpolator()

                        setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {

                            }

                            override fun onAnimationEnd(p0: Animation?) {
                                // Setting the image only after the return turn keeps the blank
                                // icon visible during both rotations.
                                view?.setImageResource(resId)
                            }

                            override fun onAnimationRepeat(p0: Animation?) {

                            }

                        })
                    }
                    view?.startAnimation(animation)
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

            })
        }

    }

    /**
     * Stops the player and does nothing else. If the error comes before the first ready state, the
     * blank cover stays.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        player?.stop()
    }

    /**
     * Runs its steps in a required order. parseDeepLink may rewrite the intent extras before
     * anything reads them and may finish the activity. initSpeedOptions must run before
     * loadContent, because setupControls builds the speed menu from speedOptions and
     * selectedSpeed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before any content is shown, so the window is left out of screenshots and screen
        // recordings from the start.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        setContentView(R.layout.exoplayer_activity)

        // Returning here leaves no player. Later, only onResume's pendingReload path or
        // onNewIntent builds one.
        if (shouldBlockPlayback()) {
            showPlaybackBlocked()
            return
        }

        initPresenter()
        parseDeepLink()
        // showLoadError has already called finish() on a bad link, and finish() does not stop this
        // method, so it returns here explicitly.
        if (isFinishing) return

        showDecoration = intent?.getBooleanExtra("PARAM_SHOW_DECORATION", true) ?: true

        // The cover stays until onPlayerStateChanged sees the first ready state.
        findViewById<View>(R.id.blank_view).visibility = View.VISIBLE

        // Created once and reused. showRestrictionDialog shows it only when it is not already
        // visible.
        restrictionDialog = RestrictionDialog.newInstance(
            "",
            "OK",
            resources.getString(R.string.video_restriction_title),
            resources.getString(R.string.video_restriction_text)
        )

        initSpeedOptions()
        applyImmersiveMode()
        loadContent(intent)
    }

    /**
     * Injection must come before onAttach, since injection is what sets presenter.
     */
    fun initPresenter() {
        getActivityComponent().inject(this)
        presenter?.onAttach(this)
    }

    /**
     * The default speed is index 1, "1X NORMAL". showSpeedMenu later clicks its item to apply it.
     */
    fun initSpeedOptions() {
        speedOptions = arrayListOf(
            SpeedOption(0.5f, "0.5X"),
            SpeedOption(1f, "1X NORMAL"),
            SpeedOption(1.25f, "1.25X"),
            SpeedOption(1.5f, "1.5X"),
            SpeedOption(2f, "2X"),
            SpeedOption(2.25f, "2.25X"),
            SpeedOption(2.5f, "2.5X")
        )
        selectedSpeed = speedOptions.getOrNull(1)
    }

    /**
     * When playback is blocked, it pauses, shows the block and marks a reload. Otherwise it hides
     * the block and rebuilds once if a reload is pending. It resumes only when neither the
     * restriction dialog nor the harmful-app dialog is up, so leaving the app and coming back
     * cannot get past either dialog.
     */
    override fun onResume() {
        super.onResume()

        if (shouldBlockPlayback()) {
            pendingReload = true
            pauseSampling()
            showPlaybackBlocked()
        } else {
            hidePlaybackBlocked()
            if (pendingReload) {
                pendingReload = false
                loadContent(intent)
            }
            if (restrictionDialog?.isAdded != true && harmfulAppDialog?.isShowing != true) resumeSampling()
        }
        // Both the presenter fetch and the cached preference list are checked on every resume.
        presenter?.fetchBlockedPackages()

        loadBlockedPackages()

    }

    /**
     * In picture-in-picture, onPause does not pause, so onStop is where playback halts and the
     * watched time is sent.
     */
    override fun onStop() {
        super.onStop()
        pauseSampling()
        if (inPictureInPicture) reportSubscriberView()
    }

    /**
     * Applies sticky immersive flags on KitKat and later, and only the fullscreen flag on older
     * versions.
     */
    fun applyImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setImmersiveFlags()
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    /**
     * Hides the status and navigation bars and lays the content out beneath them. Sticky immersive
     * lets a swipe show the bars briefly without clearing the flags.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun setImmersiveFlags() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * The system reports the real mode here, which corrects the flag that onUserLeaveHint set
     * early. The controller is hidden while in the small window and shown again on return.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        inPictureInPicture = isInPictureInPictureMode
        findViewById<PlayerView>(R.id.player_view).useController = !isInPictureInPictureMode
    }

    /**
     * Runs when the user leaves with Home. It enters a 2:1 picture-in-picture window on API 26 and
     * later, when the device has the feature and the presenter's isPipEnabled allows it. With no
     * presenter there is no picture-in-picture.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        presenter?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(
                    PackageManager.FEATURE_PICTURE_IN_PICTURE
                ) && it.isPipEnabled()
            ) {
                val params = PictureInPictureParams.Builder()
                    .setAspectRatio(Rational(2, 1))
                    .build()
                // Set before entering, because onPause follows right away and checks this flag to
                // keep playing.
                inPictureInPicture = true
                enterPictureInPictureMode(params)
            }
        }
    }

    /**
     * Reads the content from the extras and picks the ABR factory from "abr_algorithm": a missing
     * value gives adaptive, "random" gives random, and any other value shows a toast and finishes.
     * It then builds the renderers, track selector and a new player, prepares an MP4 or HLS source
     * and seeks to content.lastSeek, or to 0 when that is null. It runs from onCreate, from
     * onResume after a block and from onNewIntent.
     */
    fun loadContent(intent: Intent?) {
        content = intent?.getSerializableExtra("PARAM_CONTENT") as ContentBaseModel?
        val abrAlgorithm = intent?.getStringExtra("abr_algorithm")
        val tsFactory: TrackSelection.Factory =
            when (abrAlgorithm ?: "default") {
                "default" -> {
                    com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()
                }
                "random" -> {
                    com.google.android.exoplayer2.trackselection.RandomTrackSelection.Factory()
                }
                else -> {
                    showToast(R.string.error_unrecognized_abr_algorithm)
                    finish()
                    return
                }
            }
        val preferExtensionDecoders: Boolean =
            intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false

        val renderersFactory = (application as ValmeraApplication).createRenderersFactory(preferExtensionDecoders)

        trackSelector = DefaultTrackSelector(this, tsFactory)

        val playerBuilder = SimpleExoPlayer.Builder(
            this, renderersFactory
        )
            .setTrackSelector(trackSelector!!)

        // Releases the previous player on a reload before replacing it, so only one player holds
        // decoders.
        player?.release()
        player = playerBuilder.build()
        // Playback starts as soon as the source is prepared.
        player?.playWhenReady = true
        findViewById<PlayerView>(R.id.player_view).player = player

        val dataSourceFactory = (application as ValmeraApplication).createHttpDataSourceFactory()

        // The null-safe equals returns false for a missing format. So "MP4" gives a progressive
        // source, while null or "m3u8" gives HLS.
        val mediaSource = if (intent?.getStringExtra("PARAM_FORMAT").equals("mp4", ignoreCase = true)) {
            val progressiveMediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            progressiveMediaSource.createMediaSource(Uri.parse(content?.url))
        } else {
            val hlsMediaSource = HlsMediaSource.Factory(dataSourceFactory)
            hlsMediaSource.createMediaSource(Uri.parse(content?.url))
        }

        // Resets only the flag. Orientation and layout keep whatever setFullscreen last applied.
        fullscreen = false

        if (mediaSource != null) {
            player?.prepare(mediaSource)

            player?.seekTo(content?.lastSeek ?: 0L)
        }

        // bindControlViews reads the sampling extras and looks up the views that setupControls and
        // the timer rely on, so it runs first.
        bindControlViews()
        setupControls()
        startSamplingTimer()
    }

    /**
     * Records the chosen option as selectedTrack and its label. It then applies the option's
     * override for that renderer's track groups through buildUponParameters and setParameters. A
     * null option is ignored. When no track info is mapped, only the bookkeeping changes. It runs
     * from the quality menu and from showTrackMenu's click on the previously selected item.
     */
    fun applyTrack(trackOption: TrackOption?) {
        if (trackOption == null) return
        val selectionBuilder = trackSelector?.parameters?.buildUpon()
        val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
        selectedTrackLabel = trackOption.label
        selectionBuilder?.clearSelectionOverrides(trackOption.rendererIndex)?.setRendererDisabled(trackOption.rendererIndex, false)
        val trackGroups = mappedTrackInfo?.getTrackGroups(trackOption.rendererIndex)
        if (trackGroups != null) {
            selectionBuilder?.setSelectionOverride(trackOption.rendererIndex, trackGroups, trackOption.selectionOverride)
            if (trackOption.selectionOverride == null) {
                trackSelector?.buildUponParameters()?.clearSelectionOverride(trackOption.rendererIndex, trackGroups)
            } else {
                // This setParameters call is where the new resolution takes effect in the track
                // selector.
                trackSelector?.buildUponParameters()?.setSelectionOverride(trackOption.rendererIndex, trackGroups, trackOption.selectionOverride)
                    ?.let { trackSelector?.setParameters(it) }
            }
        }
        selectedTrack = trackOption
    }

    /**
     * Reads the sampling extras and finds the controller's views. In sampling mode it shows the
     * remaining-time label, hides position, duration and the time bar, tints the seek buttons grey
     * at half alpha and gives them no-op click listeners. The quality and speed buttons follow
     * showDecoration.
     */
    fun bindControlViews() {

        samplingEnabled = intent?.getBooleanExtra("PARAM_SAMPLING_ENABLED", false) ?: false
        samplingDuration = intent?.getLongExtra("PARAM_SAMPLING_DURATION", 0L) ?: 0L
        controlView = findViewById<PlayerView>(R.id.player_view)
            .findViewById<PlayerControlView>(R.id.exo_controller)

        playButton = controlView?.findViewById<ImageButton>(R.id.exo_play)
        pauseButton = controlView?.findViewById<ImageButton>(R.id.exo_pause)
        rewindButton = controlView?.findViewById<ImageView>(R.id.exo_rew)
        forwardButton = controlView?.findViewById<ImageView>(R.id.exo_ffwd)
        fullscreenButton = controlView?.findViewById<LinearLayout>(R.id.ll_fullscreen)
        timeBar = controlView?.findViewById<DefaultTimeBar>(R.id.exo_progress)
        backButton = controlView?.findViewById<ImageView>(R.id.iv_back)
        qualityButton = controlView?.findViewById<LinearLayout>(R.id.ll_quality)
        speedButton = controlView?.findViewById<LinearLayout>(R.id.ll_speed)
        titleView = controlView?.findViewById(R.id.tv_video_title)
        leftTimeView = controlView?.findViewById(R.id.tv_left_time)
        fullscreenStateView = controlView?.findViewById(R.id.tv_fullscreen_state)
        speedView = controlView?.findViewById(R.id.tv_speed)
        positionView = controlView?.findViewById<TextView>(R.id.exo_position)
        durationView = controlView?.findViewById<TextView>(R.id.exo_duration)
        // Sampling always forces decoration off, whatever the intent asked for.
        showDecoration = showDecoration && !samplingEnabled
        titleView?.text = content?.name
        speedView?.text = getString(R.string.speed, "1X")

        leftTimeView?.visibility = samplingEnabled.toVisibility()

        if (samplingEnabled) {

            // Grey 160,160,160 with alpha 128, about 50% opacity.
            val timeColor = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.rgb(160, 160, 160), 128)

            rewindButton?.let {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(timeColor))
                it.setOnClickListener { view -> ignoreClickRewind(view) }
            }

            forwardButton?.let {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(timeColor))
                it.setOnClickListener { view -> ignoreClickForward(view) }
            }
        }

        positionView?.visibility = (!samplingEnabled).toVisibility()
        durationView?.visibility = (!samplingEnabled).toVisibility()
        timeBar?.visibility = (!samplingEnabled).toVisibility()
        findViewById<TextView>(R.id.tv_1)?.visibility = (!samplingEnabled).toVisibility()

        qualityButton?.visibility = showDecoration.toVisibility()
        speedButton?.visibility = showDecoration.toVisibility()

        // The controller may re-enable the time bar each time it shows, so this disables it again
        // on every visibility change during sampling.
        findViewById<PlayerView>(R.id.player_view).setControllerVisibilityListener { _ ->
            timeBar?.isEnabled = !samplingEnabled
        }
        findViewById<PlayerView>(R.id.player_view).useController = true
    }

    // Swallows seek clicks while sampling
    private fun ignoreClickForward(it: View) {

    }

    private fun ignoreClickRewind(it: View) {

    }

    /**
     * Every state change cancels the position poll. Only the ready state starts a new one, so
     * buffering or ended states stop onPositionChanged. The first ready state builds the track
     * list and quality menu and removes the blank cover.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        positionTimer?.cancel()
        // 3 is the ready state
        if (playbackState == 3) {
            if (blankVisible) {
                blankVisible = false
                trackSelector?.let { populateTrackOptions(it) }
                showTrackMenu()
                findViewById<View>(R.id.blank_view).visibility = View.GONE
            }
            player?.let {
                // The timer runs for the remaining media time, measured from the position at the
                // moment of readiness.
                positionTimer = PositionSyncTimer(it.currentPosition, it.duration)
            }
        }
        // Applied again on each state change, because the controller can turn the bar back on.
        if (samplingEnabled) {
            timeBar?.isEnabled = false
        }
    }

    /**
     * Called every 200 ms by PositionSyncTimer, and acts only in sampling mode with a known
     * position. Example: samplingDuration 60000 and position 45000 show 15000 as remaining free
     * time. At position 60000 or later, finishPlayback ends the session.
     */
    fun onPositionChanged(position: Long) {
        if (position != AppConstants.PLAYER_POSITION_UNKNOWN && samplingEnabled) {
            timeBar?.isEnabled = false
            leftTimeView?.text = getString(R.string.free_time, (samplingDuration - position).toTimeString())
            if (position >= samplingDuration) {
                finishPlayback()
            }
        }
    }

    /**
     * Handles only ACTION_VIEW links. Path segment 2 is a Base64 URL decoded as UTF-8, segment 3
     * is an optional name, and segment 4 is an optional sampling duration. Example: segments [a,
     * b, encodedUrl, Title, 60000] give that URL, the name "Title", and sampling enabled at 60000.
     * With fewer than three segments, or on any exception, the error is logged and the activity
     * finishes.
     */
    fun parseDeepLink() {
        if (intent?.action == Intent.ACTION_VIEW) {
            try {
                val path = intent.data?.pathSegments
                if (path != null && path.size > 2) {
                    val content = ContentBaseModel()
                    val data = Base64.decode(path[2], Base64.DEFAULT)
                    content.url = String(data, Charset.forName("UTF-8"))
                    if (path.size > 3) content.name = path[3]
                    // A non-numeric value throws and ends in showLoadError. Zero or a negative
                    // value is dropped, and sampling stays off.
                    if (path.size > 4) path[4]?.toLong()?.takeIf { it > 0L }?.let {
                        intent.apply {
                            putExtra("PARAM_SAMPLING_DURATION", it)
                            putExtra("PARAM_SAMPLING_ENABLED", true)
                        }
                    }
                    // The built content goes into the same extra that loadContent reads, so links
                    // and normal launches share one path.
                    intent.putExtra("PARAM_CONTENT", content)
                } else {
                    showLoadError()
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
                showLoadError()
            }
        }
    }

    /**
     * Callers must return afterwards, because finish() only schedules the activity's end.
     */
    fun showLoadError() {
        showMessage("Error loading!!")
        finish()
    }

    /**
     * Stops the revolving label and playback, and clears samplingRunning so the tick stops
     * counting at once, without waiting for onIsPlayingChanged.
     */
    fun pauseSampling() {
        findViewById<RevolveTextView>(R.id.rotationView).stopRevolving()
        player?.playWhenReady = false
        samplingRunning = false
    }

    /**
     * Derives the limits from the content. A value of -1 means no limit, and null content gives no
     * limits and 0 available. It then starts a fresh one-second tick on the main thread.
     */
    fun startSamplingTimer() {
        hasMaxCount = content?.videoMaxCount?.let { it != -1 } ?: false
        hasMaxDuration = content?.videoMaxDuration?.let { it != -1L } ?: false
        availableDuration = content?.videoDurationAvailable ?: 0L
        // Local to this tick. It rises 1 to 6 on running ticks and then stops, so count reaches 5
        // exactly once, on the fifth counted second, and reportSubscriberCount fires once per
        // call.
        var count = 0
        // Ticks once a second for as long as the subscription lives. It is disposed in
        // showRestrictionDialog, finishPlayback and here before a new one starts.
        countdownSubscription?.dispose()
        countdownSubscription = io.reactivex.Observable.timer(1L, TimeUnit.SECONDS)
            .repeat()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                if (shouldBlockPlayback()) {
                    pauseSampling()
                }
                if (samplingRunning) {
                    // The integer speed scales the count: 1.5X and 1.25X add 1 per tick, 2X and
                    // 2.25X add 2, and 0.5X is raised to 1.
                    elapsedSeconds += playbackSpeed.toInt()
                    if (count <= 5) {
                        count++
                    }
                }
                // Example: availableDuration 300000 with 1X playback reaches 0 after 300 counted
                // seconds and shows the dialog. The dialog disposes this tick, so it fires once.
                // With 0 available and a duration limit, it fires on the first tick.
                if (hasMaxDuration && (availableDuration - TimeUnit.SECONDS.toMillis(elapsedSeconds)) <= 0L) {
                    showRestrictionDialog()
                }

                // samplingRunning is tested here as well, because count sits at 5 while paused.
                // The next running tick moves it to 6 before this check runs.
                if (samplingRunning && count == 5 && hasMaxCount) {
                    reportSubscriberCount()
                }
            }
    }

    /**
     * Registers this activity as a listener on the newly built player, builds the speed menu and
     * wires the custom buttons. The quality menu waits until tracks are known at the first ready
     * state. Seek buttons get touch listeners, so onTouch decides whether a click goes through.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupControls() {
        player?.addListener(this)
        val playerView = findViewById<PlayerView>(R.id.player_view)
        playerView.visibility = View.VISIBLE
        playerView.resizeMode = 0

        showSpeedMenu()

        qualityButton?.setOnClickListener { showQualityPopup(it) }
        speedButton?.setOnClickListener { showSpeedPopup(it) }
        fullscreenButton?.setOnClickListener { toggleFullscreen(it) }
        backButton?.setOnClickListener { onBackClicked(it) }

        rewindButton?.setOnTouchListener(this)
        forwardButton?.setOnTouchListener(this)
    }

    private fun onBackClicked(it: View) {
        finishPlayback()
    }

    private fun toggleFullscreen(it: View) {
        setFullscreen(!fullscreen)
    }

    /**
     * Uses the time bar only for its window and shows the popup at the bottom. It hides the
     * controller so the popup is not covered. Before showTrackMenu has run, qualityPopup is null
     * and the tap does nothing.
     */
    private fun showQualityPopup(it: View) {
        qualityPopup?.showAtLocation(controlView?.findViewById<DefaultTimeBar>(R.id.exo_progress), Gravity.BOTTOM, 0, 0)
        controlView?.hide()
    }

    private fun showSpeedPopup(it: View) {
        speedPopup?.showAtLocation(controlView?.findViewById<DefaultTimeBar>(R.id.exo_progress), Gravity.BOTTOM, 0, 0)
        controlView?.hide()
    }

    /**
     * Counterpart of pauseSampling. It sets samplingRunning at once, so the next tick counts.
     */
    fun resumeSampling() {
        findViewById<RevolveTextView>(R.id.rotationView).startRevolving()
        player?.playWhenReady = true
        samplingRunning = true
    }

    /**
     * Orientation drives fullscreen: landscape enters it and portrait leaves it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        fullscreen = landscape
        setFullscreen(landscape)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Swaps the icon and label, hides or shows the action bar, sets window flags and locks the
     * orientation to landscape or portrait. Both branches use the same match-parent layout params,
     * so the player view's size comes from the window and orientation changes.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun setFullscreen(full: Boolean) {
        fullscreen = full
        val button = controlView?.findViewById<ImageView>(R.id.iv_fullscreen)
        if (fullscreen) {
            button?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_exit))
            val params = ConstraintLayout.LayoutParams(-1, -1)
            supportActionBar?.hide()
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            findViewById<PlayerView>(R.id.player_view).layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            fullscreenStateView?.text = getString(R.string.exit_fullscreen)
        } else {
            button?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_enter))
            val params = ConstraintLayout.LayoutParams(-1, -1)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )
            supportActionBar?.show()
            findViewById<PlayerView>(R.id.player_view).layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            fullscreenStateView?.text = getString(R.string.fullscreen)
        }
    }

    /**
     * Dialogs, popups and picture-in-picture can bring the system bars back, so immersive mode is
     * applied again each time focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) applyImmersiveMode()
    }

    /**
     * Builds a horizontal popup with one item per speed. Item ids are idBase plus the list index,
     * and the handler receives the same idBase and an index lookup. Example: idBase 42 gives ids
     * 42 to 48, with "1X NORMAL" at 43. It then clicks the item for selectedSpeed, so the default
     * or previous speed is applied after each reload.
     */
    fun showSpeedMenu() {
        if (speedButton == null) return
        val menuInflater = LayoutInflater.from(this)
        val popupMenuView = menuInflater.inflate(R.layout.horizontal_popup_menu, null)
        speedPopup = PopupWindow(popupMenuView, -1, -2, true)
        speedPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Between 7 and 106 inclusive.
        val idBase = randomOffset()

        val listener = SpeedMenuItemHandler(
            indexToElement = { index: Int -> speedOptions.getOrNull(index) },
            selectItem = { speedOption: SpeedOption? -> applySpeed(speedOption) },
            idBase = idBase,
            popup = speedPopup
        )

        var firstElement: View? = null

        var index = 0
        popupMenuView.findViewById<LinearLayout>(R.id.menu_container)?.also { it.removeAllViews() }
        speedOptions.forEach { option ->
            menuInflater.inflate(R.layout.menu_item_simple_tv, popupMenuView.findViewById(R.id.menu_container), false).apply {
                id = index + idBase
                (this as? TextView)?.text = option.label
                this.setOnClickListener(listener)
                popupMenuView.findViewById<LinearLayout>(R.id.menu_container)?.addView(this)

                if (option == selectedSpeed) {
                    firstElement = this
                }
            }
            index++
        }

        // No click happens when no option equals selectedSpeed, and the player keeps its current
        // speed.
        firstElement?.performClick()
    }

    /**
     * Shows the quality button only with more than one option and decoration on. For example, a
     * stream with a single 1280 x 720 track hides it. It then builds the popup the same way as the
     * speed menu and clicks the item matching selectedTrack, if any.
     */
    fun showTrackMenu() {
        qualityButton?.visibility = (trackOptions.size > 1 && showDecoration).toVisibility()
        if (qualityButton == null || !showDecoration) return
        val menuInflater = LayoutInflater.from(this)
        val popupMenuView = menuInflater.inflate(R.layout.horizontal_popup_menu, null)
        qualityPopup = PopupWindow(popupMenuView, -1, -2, true)
        qualityPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val idBase = randomOffset()

        val listener = SpeedMenuItemHandler(
            indexToElement = { index: Int -> trackOptions.getOrNull(index) },
            selectItem = { trackOption: TrackOption? -> applyTrack(trackOption) },
            idBase = idBase,
            popup = qualityPopup
        )

        var firstElement: View? = null

        var index = 0
        popupMenuView.findViewById<LinearLayout>(R.id.menu_container)?.also { it.removeAllViews() }
        trackOptions.forEach { option ->
            menuInflater.inflate(R.layout.menu_item_simple_tv, popupMenuView.findViewById(R.id.menu_container), false).apply {
                id = index + idBase
                (this as? TextView)?.text = option.label
                this.setOnClickListener(listener)
                popupMenuView.findViewById<LinearLayout>(R.id.menu_container)?.addView(this)

                if (option == selectedTrack) {
                    firstElement = this
                }
            }
            index++
        }

        firstElement?.performClick()
    }

    /**
     * Sets the player's speed and the counting speed, and shows the first word of the label, so
     * "1X NORMAL" becomes "1X". A null option is ignored.
     */
    fun applySpeed(speed: SpeedOption?) {
        if (speed == null) return
        player?.playbackParameters = speed.speed?.let { PlaybackParameters(it) }
        // Slow speeds still count one second per tick, so the limit is never stretched by playing
        // slower.
        playbackSpeed = (speed.speed ?: 1f).coerceAtLeast(1f)
        speedView?.text = getString(R.string.speed, speed.label?.split(" ")?.getOrNull(0))
        selectedSpeed = speed

    }

    /**
     * Replaces the current player with one built for the new intent's content.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        loadContent(intent)
    }

    /**
     * In picture-in-picture, playback continues.
     */
    override fun onPause() {
        super.onPause()
        if (!inPictureInPicture) pauseSampling()
    }

    /**
     * Stops playback, the tick and the position poll before showing the dialog, so no more time is
     * counted. Confirming ends the session through finishPlayback, and cancelling does nothing.
     * While the dialog is added, onResume will not resume.
     */
    fun showRestrictionDialog() {
        pauseSampling()
        countdownSubscription?.dispose()
        positionTimer?.cancel()
        val dialog = restrictionDialog
        if (dialog != null && !dialog.isVisible) {
            dialog.setListener(object : RestrictionDialogListener {

                override fun onConfirm() {
                    dialog.dismiss()
                    finishPlayback()
                }

                override fun onCancel() {}

            })
            dialog.show(supportFragmentManager, RestrictionDialog.TAG)
        }
    }

    /**
     * Sends a view report only when both course and topic ids are valid. It sends the current
     * position, or 0 when the player is null or the position is unknown, together with the counted
     * time. Example: elapsedSeconds 90 with a duration limit sends 90000 as watched time. Without
     * a limit it sends -1, while SubscriberData still carries 90000. elapsedSeconds is then reset
     * so a later report does not count the same seconds again.
     */
    fun reportSubscriberView() {
        val courseId = content?.courseId ?: AppConstants.IdValue.INVALID.value
        val topicId = content?.id ?: AppConstants.IdValue.INVALID.value
        if (courseId.isValidId() && topicId.isValidId()) {
            val position = if (player?.currentPosition == AppConstants.PLAYER_POSITION_UNKNOWN || player == null) 0L else player!!.currentPosition
            val watchedTime =
                if (hasMaxDuration) TimeUnit.SECONDS.toMillis(elapsedSeconds) else -1L

            presenter?.updateVideoStats(topicId.toString(), watchedTime, -1, position, 2)
            presenter?.sendSubscriberData(
                SubscriberData(
                    content?.courseId!!,
                    content?.id!!,
                    content?.type ?: -1,
                    AppConstants.VideoEventType.VIEW.value,
                    content?.sourceType,
                    TimeUnit.SECONDS.toMillis(elapsedSeconds),
                    position,
                    !hasMaxDuration
                )
            )
            elapsedSeconds = 0L
        }
    }

    /**
     * Sends a count event once per timer, from the tick on the fifth counted second. Watched time
     * is passed as -1, and the position falls back to 0 when unknown.
     */
    fun reportSubscriberCount() {
        val courseId = content?.courseId ?: AppConstants.IdValue.INVALID.value
        val topicId = content?.id ?: AppConstants.IdValue.INVALID.value
        if (courseId.isValidId() && topicId.isValidId()) {
            val position =
                if (player?.currentPosition == AppConstants.PLAYER_POSITION_UNKNOWN) 0L else player?.currentPosition ?: 0L
            presenter?.updateVideoStats(
                topicId.toString(),
                -1L,
                1,
                position,
                1
            )

            presenter?.sendSubscriberData(
                SubscriberData(
                    courseId,
                    topicId,
                    content?.type ?: -1,
                    AppConstants.VideoEventType.COUNT.value,
                    content?.sourceType
                )
            )
        }
    }

    /**
     * The order matters. Pausing first stops the counting, and the report reads the player's
     * position, so it must come before release. After that the timers and scope are torn down and
     * the sampling extras are returned to the caller. Back, the back icon, the restriction dialog,
     * the sampling cutoff and onDestroy all come here.
     */
    fun finishPlayback() {
        pauseSampling()
        reportSubscriberView()
        countdownSubscription?.dispose()
        positionTimer?.cancel()
        player?.release()
        scope.cancel()
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("PARAM_SAMPLING_DURATION", samplingDuration)
            putExtra("PARAM_SAMPLING_ENABLED", samplingEnabled)
        })
        finish()
    }

    /**
     * Routes exits that called finish() directly, such as the harmful-app dialog, through the same
     * reporting and release.
     */
    override fun onDestroy() {
        finishPlayback()
        super.onDestroy()
    }

    override fun provideActivityComponent(): ActivityComponent? = null

    /**
     * Does not call super, because finishPlayback calls finish itself after reporting.
     */
    override fun onBackPressed() {
        finishPlayback()
    }

    /**
     * Gives the rewind and forward buttons a press-then-release click with the tap animation.
     * ACTION_DOWN is consumed, so the view does not click on its own, and ACTION_UP after a
     * recorded down plays the animation and performs the click.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {

        var isTouchEventHandled = false

        // Returning false leaves the view's normal handling in place, so a tap reaches the no-op
        // click listeners set in bindControlViews.
        if (samplingEnabled)
            return isTouchEventHandled

        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                view?.let { touchStates[it.id] = true }
                isTouchEventHandled = true
            }

            MotionEvent.ACTION_UP -> {
                view?.let {
                    if (touchStates[it.id] == true) {
                        touchStates[it.id] = false
                        playTapAnimation(it)
                        it.performClick()
                        isTouchEventHandled = true
                    }
                }
            }
        }

        return isTouchEventHandled
    }

    /**
     * A countdown over the remaining media time that starts as soon as it is constructed and ticks
     * every 200 ms. Example: position 10000 and duration 70000 give a 60 s run of about 300 ticks.
     */
    inner class PositionSyncTimer constructor(startValue: Long, endValue: Long) : CountDownTimer(endValue - startValue, 200L) {
        init {
            start()
        }

        override fun onTick(millisUntilFinished: Long) {
            // A null player is reported as an unknown position, which onPositionChanged ignores.
            onPositionChanged(player?.currentPosition ?: AppConstants.PLAYER_POSITION_UNKNOWN)
        }

        override fun onFinish() {

        }
    }
}
