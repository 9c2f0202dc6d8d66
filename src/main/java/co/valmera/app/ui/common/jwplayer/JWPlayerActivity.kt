/*
 * Plays one video in a JW Player view, loaded from intent extras either straight from a URL or,
 * when no URL is given, by fetching the URL by key through the presenter. Player callbacks measure
 * watch time in segments: segmentStartTime opens a segment, accumulateWatchTime adds its
 * rate-scaled wall time to watchedDuration, and the caller reopens the segment at currentTime.
 * That total drives the duration-limit dialog, the sampling countdown, and the stats and
 * subscriber reports sent on completion, on stop in picture-in-picture and on destroy. Playback is
 * also gated by shouldBlockPlayback, a periodic running-service scan on some devices, and a
 * blocked-package check that can close the screen.
 */
package co.valmera.app.ui.common.jwplayer

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.util.Rational
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import app.shared.core.data.analytics.tracking.AnalyticsTracker
import app.shared.core.data.events.FinishEvent
import co.valmera.app.ui.base.ActivityComponent
import app.shared.core.ui.base.BatchResourcesPresenter
import app.shared.core.ui.common.dialogs.callbacks.DialogCallback
import app.shared.core.ui.common.dialogs.message.MessageDialog
import app.shared.core.ui.common.player.FullscreenHelper
import app.shared.core.ui.common.player.PlayerPresenter
import app.shared.core.ui.common.player.PlayerView
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import shared.app.core.utils.ErrorLogger
import co.valmera.app.utils.HarmfulAppScanner
import app.shared.core.utils.events.VideoClosedEvent

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.jwplayer.JWVideoData
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.model.jwplayer.UpdatedResponseData
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.kic.R

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.gson.Gson
import com.google.firebase.analytics.FirebaseAnalytics

import com.longtailvideo.jwplayer.core.PlayerState
import com.longtailvideo.jwplayer.events.FirstFrameEvent
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents
import com.longtailvideo.jwplayer.events.PauseEvent
import com.longtailvideo.jwplayer.events.PlayEvent
import com.longtailvideo.jwplayer.events.CompleteEvent
import com.longtailvideo.jwplayer.events.TimeEvent
import com.longtailvideo.jwplayer.configuration.LogoConfig
import com.longtailvideo.jwplayer.configuration.PlayerConfig
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_jwplayer_actvity.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Registers itself for each listener interface below in setupPlayerListeners, so the player calls
 * these overrides directly. The overload onPause(PauseEvent) is the player's pause event;
 * onPause() further down is the activity lifecycle callback.
 */
class JWPlayerActivity : BaseActivity(), PlayerView, VideoPlayerEvents.OnPauseListener, VideoPlayerEvents.OnPlayListener,
    VideoPlayerEvents.OnTimeListener, VideoPlayerEvents.OnCompleteListener, VideoPlayerEvents.OnFirstFrameListener,
    VideoPlayerEvents.OnPlaybackRateChangedListener {

    /**
     * One map shared by every analytics event. trackEvent overwrites only "videoAction", so keys
     * added once, such as loadTime or playBackRate, are carried into every later event.
     */
    val analyticsParams = HashMap<String, Any>()

    private var videoUrl: String? = null
    private var videoKey: String? = null
    private var videoTitle: String? = null
    private var videoDescription: String? = null
    private var thumbnailUrl: String? = null
    private var watermarkUrl: String? = null
    /**
     * Milliseconds. setupPlayer converts it to whole seconds before seeking. The fetched-details
     * path resets it to 0.
     */
    private var lastSeek: Long? = null
    /**
     * The value "1" keeps the player out of fullscreen when loaded from a URL; any other value,
     * including null, enters fullscreen. putModelExtras always writes "1".
     */
    private var videoOrientation: String? = null

    private var playlistItem: PlaylistItem? = null
    private var playerConfig: PlayerConfig? = null
    private var watermarkConfig: LogoConfig? = null

    /**
     * These start at 0 but are overwritten with the -1 default of getIntExtra when an extra is
     * missing. They are force-unwrapped wherever SubscriberData is built.
     */
    private var courseId: Int? = 0
    private var contentId: Int? = 0
    private var contentType: Int? = 0

    private var subscription: Disposable? = null
    /**
     * Raw JSON of a ContentBaseModel. When present, putModelExtras parses it into the standard
     * extras.
     */
    private var contentBaseModel: String? = null

    /**
     * Set to true in onUserLeaveHint before the mode change arrives, then kept in step by
     * onPictureInPictureModeChanged. onPause reads it to let playback continue, and onStop reads
     * it to decide whether to send a report.
     */
    private var inPictureInPicture = false
    private var firstCountTimer: Timer? = null
    /**
     * Rate-scaled watch time in milliseconds. It is reset to 0 after each SubscriberUpdateService
     * report and when a VIEW subscriber response arrives.
     */
    private var watchedDuration: Long = 0L
    /**
     * Duration limit in milliseconds, compared against watchedDuration. It is replaced by
     * durationAvailable from each VIEW subscriber response.
     */
    var restrictDuration: Long = 0L
    /**
     * Wall-clock start, in milliseconds, of the open watch segment. A value of 0 means no segment
     * is open, so accumulateWatchTime adds nothing.
     */
    private var segmentStartTime: Long = 0
    private var currentTime: Long = 0
    /**
     * Never below 1: onPlaybackRateChanged stores slower rates as 1, so slow playback counts as
     * normal speed.
     */
    private var playbackRate = 1.0f
    var countRestricted = true
    var durationRestricted = true
    /**
     * Makes applyQualityLevels run only for the first non-empty levels event. Nothing resets it,
     * so a video loaded later through onNewIntent keeps the quality the player chooses.
     */
    var qualityLevelsLoaded = false

    var sourceType: Int = -1

    private var samplingEnabled: Boolean = false
    /**
     * Free preview budget in milliseconds. onTime compares it against watchedDuration.
     */
    private var samplingDuration: Long = 0

    /**
     * Created on first use and cancelled in onDestroy. PackageCheckCallback checks the activeness
     * of the scope it is given before showing anything.
     */
    private val coroutineScope by lazy {
        MainScope()
    }

    /**
     * Set by initPresenter through injection. It is nullable, so every call site uses a safe call.
     */
    @set:Inject
    var presenter: PlayerPresenter<PlayerView>? = null
    /**
     * Set when onResume finds playback blocked. The next unblocked onResume clears it and reloads
     * the video from the current intent.
     */
    private var pendingReload = false

    /**
     * Created only by startRecordingMonitor. The runnable reposts itself every 20000 ms until
     * onStop removes it.
     */
    var handler: Handler? = null
    private var heartbeatRunnable: Runnable? = null

    var packageChecker: HarmfulAppScanner? = null

    /**
     * Intent extra keys. PARAM_SAMPLING_DURATION and PARAM_SAMPLING_ENABLED are also the keys of
     * the result intent built by finishWithSamplingResult.
     */
    companion object {
        const val PARAM_KEY = "PARAM_KEY"
        const val PARAM_TITLE = "PARAM_TITLE"
        const val PARAM_DESC = "PARAM_DESC"
        const val PARAM_THUMBNAIL = "PARAM_THUMBNAIL"
        const val PARAM_WATERMARK_LOGO = "PARAM_WATERMARK_LOGO"
        const val PARAM_URL = "PARAM_URL"
        const val PARAM_VIDEO_ORIENTATION = "PARAM_VIDEO_ORIENTATION"
        const val PARAM_LAST_SEEK = "PARAM_LAST_SEEK"
        const val PARAM_CONTENT_ID = "PARAM_CONTENT_ID"
        const val PARAM_CONTENT_TYPE = "PARAM_CONTENT_TYPE"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_IS_COUNT_RESTRICTED = "PARAM_IS_COUNT_RESTRICTED"
        const val PARAM_IS_DURATION_RESTRICTED = "PARAM_IS_DURATION_RESTRICTED"
        const val PARAM_RESTRICT_DURATION = "PARAM_RESTRICT_DURATION"
        const val PARAM_FROM_COURSE = "PARAM_FROM_COURSE"
        const val PARAM_CONTINUE_LEARNING_DETAIL = "PARAM_CONTINUE_LEARNING_DETAIL"
        const val PARAM_SAMPLING_ENABLED = "PARAM_SAMPLING_ENABLED"
        const val PARAM_SAMPLING_DURATION = "PARAM_SAMPLING_DURATION"
        const val PARAM_SOURCE_TYPE = "PARAM_SOURCE_TYPE"
    }

    /**
     * Called right after setupPlayer on both load paths. The listeners read state that setupPlayer
     * and loadVideoFromIntent have just filled in.
     */
    private fun setupPlayerListeners() {
        jwplayer.addOnPlayListener(this)
        jwplayer.addOnPauseListener(this)
        jwplayer.addOnTimeListener(this)
        jwplayer.addOnCompleteListener(this)
        jwplayer.addOnFirstFrameListener(this)
        jwplayer.addOnPlayListener(this)

        jwplayer.addOnPlaybackRateChangedListener(this)
        // Entering fullscreen hides the action bar, stretches the player to MATCH_PARENT and
        // requests orientation 0 (landscape). Exiting shows the action bar and requests
        // orientation 1 (portrait). The sampling rotation button reads requestedOrientation back
        // to choose a direction.
        jwplayer.setFullscreenHandler(object : com.longtailvideo.jwplayer.fullscreen.FullscreenHandler {
            override fun onAllowRotationChanged(flag: Boolean) {

            }

            override fun onFullscreenRequested() {
                val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                supportActionBar?.hide()
                jwplayer.layoutParams = params
                requestedOrientation = 0
            }

            override fun onFullscreenExitRequested() {
                supportActionBar?.show()
                requestedOrientation = 1
            }

            override fun updateLayoutParams(params: ViewGroup.LayoutParams) {}

            override fun setUseFullscreenLayoutFlags(flag: Boolean) {
                window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            }

            // The handler's resume and pause callbacks map directly to play and pause.
            override fun onResume() {
                jwplayer.play()
            }

            override fun onPause() {
                jwplayer.pause()
            }

            override fun onDestroy() {

            }
        })

        FullscreenHelper(jwplayer, window)
    }

    /**
     * Builds an ExoPlayer load control with buffer durations of 2000 ms minimum, 10000 ms maximum,
     * 2000 ms before playback starts and 2000 ms after a rebuffer. A target of -1 bytes leaves the
     * byte target unset, and time thresholds take priority over size.
     */
    private fun setupPlayer() {
        val defaultLoadControl = DefaultLoadControl.Builder().setAllocator(
            DefaultAllocator(true, 16)
        ).setBufferDurationsMs(2000, 10000, 2000, 2000).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl()

        // The playlist holds only this item, so videoUrl must already be set. Both load paths set
        // it before calling here.
        playlistItem = PlaylistItem.Builder().file(videoUrl).mediaId(videoKey).title(videoTitle).description(videoDescription).image(thumbnailUrl).build()

        val playlist = ArrayList<PlaylistItem>()
        playlist.add(playlistItem!!)

        jwplayer.exoPlayerSettings.setLoadControl(defaultLoadControl)
        // autostart makes playback begin as soon as setup completes, which in turn fires
        // onFirstFrame and onPlay.
        playerConfig = PlayerConfig.Builder()
            .F(f.o.a.k.d_2.a.b(true))
            .autostart(true)
            .logoConfig(watermarkConfig)
            .playlist(playlist)
            .build()

        jwplayer.setup(playerConfig)

        val activity = this
        // The levels event can arrive more than once. Only the first non-empty list is handed to
        // applyQualityLevels.
        jwplayer.addOnLevelsListener { event ->
            if (event != null && !qualityLevelsLoaded) {
                if (event.levels.isNotEmpty()) {
                    qualityLevelsLoaded = true
                    activity.applyQualityLevels(event.levels)
                }
            }
        }

        // In sampling mode the player's own controls are hidden and the activity's rotation button
        // and remaining-time label are shown instead. lastSeek is not applied in this mode.
        if (samplingEnabled) {
            ivRotation.visibility = View.VISIBLE
            tvSamplingTime.visibility = View.VISIBLE
            jwplayer.setControls(false)
            ivRotation.setOnClickListener {
                // Orientation 0 is what onFullscreenRequested sets, so the button toggles between
                // the two fullscreen states.
                if (requestedOrientation == 0) {
                    jwplayer.setFullscreen(false, true)
                } else {
                    jwplayer.setFullscreen(true, true)
                }
            }
        } else {
            lastSeek?.let {
                // TimeUnit truncates: a lastSeek of 90500 ms seeks to 90 s.
                jwplayer.seek(TimeUnit.MILLISECONDS.toSeconds(it).toDouble())
            }
        }
    }

    @SuppressLint("ServiceCast")
    @Suppress("DEPRECATION")
    private fun checkScreenRecording() {
        val manager = (getSystemService(Context.ACTIVITY_SERVICE)) as ActivityManager
        for (service in manager.getRunningServices(64)) {
            if (service.service.className.contains("record")) {
                Toast.makeText(applicationContext, "Kindly avoid recording video to continue watching", Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    /**
     * Called from onCreate and again each time the window regains focus, which re-applies the
     * flags.
     */
    private fun hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setImmersiveMode()
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setImmersiveMode() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LOW_PROFILE
    }

    /**
     * First tries to turn a PARAM_CONTINUE_LEARNING_DETAIL JSON extra into the standard extras on
     * the activity's intent. Any exception is logged, and the extras already present are used. A
     * non-empty URL sets up the player at once. Otherwise the details are fetched by key, and
     * setup waits for onVideoDetailsFetched. An empty key returns on either path without loading
     * anything.
     */
    private fun loadVideoFromIntent(intent: Intent?) {
        intent?.let {
            try {
                // putModelExtras writes into this.intent. onCreate passes that same object here,
                // and onNewIntent calls setIntent first, so the values it writes are the ones read
                // below.
                contentBaseModel = intent.getStringExtra(PARAM_CONTINUE_LEARNING_DETAIL)
                putModelExtras()
            } catch (ex: Exception) {
                ErrorLogger.logException(ex)
            }

            var hasURL = false
            if (intent.hasExtra(PARAM_URL)) {
                if (!TextUtils.isEmpty(intent.getStringExtra(PARAM_URL))) {
                    videoUrl = intent.getStringExtra(PARAM_URL)
                    hasURL = true
                }
            }

            if (hasURL) {
                videoKey = intent.getStringExtra(PARAM_KEY)
                videoOrientation = intent.getStringExtra(PARAM_VIDEO_ORIENTATION)

                // An empty key stops loading silently, with no error shown and no player set up.
                if (TextUtils.isEmpty(videoKey))
                    return
                else
                    analyticsParams["jwId"] = videoKey!!
                videoTitle = intent.getStringExtra(PARAM_TITLE)
                videoTitle?.let {
                    analyticsParams["videoTitle"] = videoTitle.toString()
                }
                videoDescription = intent.getStringExtra(PARAM_DESC)
                thumbnailUrl = intent.getStringExtra(PARAM_THUMBNAIL)
                watermarkUrl = intent.getStringExtra(PARAM_WATERMARK_LOGO)
                contentId = intent.getIntExtra(PARAM_CONTENT_ID, -1)
                // getIntExtra never returns null, so this check only filters out the -1
                // missing-extra default. An absent id stays out of analyticsParams.
                if (contentId == null || contentId != -1) {
                    analyticsParams["contentId"] = contentId.toString()
                }

                courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)
                if (courseId == null || courseId != -1) {
                    analyticsParams["courseId"] = courseId.toString()
                }
                contentType = intent.getIntExtra(PARAM_CONTENT_TYPE, -1)
                countRestricted = intent.getBooleanExtra(PARAM_IS_COUNT_RESTRICTED, false)
                durationRestricted = intent.getBooleanExtra(PARAM_IS_DURATION_RESTRICTED, false)
                lastSeek = intent.getLongExtra(PARAM_LAST_SEEK, 0)
                restrictDuration = intent.getLongExtra(PARAM_RESTRICT_DURATION, 0)
                samplingEnabled = intent.getBooleanExtra(PARAM_SAMPLING_ENABLED, false)
                samplingDuration = intent.getLongExtra(PARAM_SAMPLING_DURATION, 0)
                sourceType = intent.getIntExtra(PARAM_SOURCE_TYPE, -1)

                // Must be built before setupPlayer, which passes watermarkConfig into the player
                // config.
                watermarkConfig = LogoConfig.Builder()
                    .file(watermarkUrl)
                    .position("top-right")
                    .hide(false)
                    .build()

                setupPlayer()
                setupPlayerListeners()
                // The second fullscreen argument comes from PARAM_FROM_COURSE on the activity's
                // current intent and defaults to true.
                if (videoOrientation.equals("1")) {
                    jwplayer.setFullscreen(false, this.intent.getBooleanExtra(PARAM_FROM_COURSE, true))
                } else {
                    jwplayer.setFullscreen(true, this.intent.getBooleanExtra(PARAM_FROM_COURSE, true))
                }
            } else {
                // lastSeek is read on this path too, but onVideoDetailsFetched resets it to 0.
                videoKey = intent.getStringExtra(PARAM_KEY)
                if (TextUtils.isEmpty(videoKey)) {
                    return
                }
                videoKey?.let { analyticsParams["jwId"] = it }
                videoTitle = intent.getStringExtra(PARAM_TITLE)
                videoTitle?.let { analyticsParams["videoTitle"] = it }
                videoDescription = intent.getStringExtra(PARAM_DESC)
                thumbnailUrl = intent.getStringExtra(PARAM_THUMBNAIL)
                watermarkUrl = intent.getStringExtra(PARAM_WATERMARK_LOGO)

                contentId = intent.getIntExtra(PARAM_CONTENT_ID, -1)
                if (contentId == null || contentId != -1) {
                    analyticsParams["contentId"] = contentId.toString()
                }

                courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)
                if (courseId == null || courseId != -1) {
                    analyticsParams["courseId"] = courseId.toString()
                }
                contentType = intent.getIntExtra(PARAM_CONTENT_TYPE, -1)
                countRestricted = intent.getBooleanExtra(PARAM_IS_COUNT_RESTRICTED, false)
                durationRestricted = intent.getBooleanExtra(PARAM_IS_DURATION_RESTRICTED, false)
                lastSeek = intent.getLongExtra(PARAM_LAST_SEEK, 0)

                samplingEnabled = intent.getBooleanExtra(PARAM_SAMPLING_ENABLED, false)
                samplingDuration = intent.getLongExtra(PARAM_SAMPLING_DURATION, 0)
                sourceType = intent.getIntExtra(PARAM_SOURCE_TYPE, -1)
                restrictDuration = intent.getLongExtra(PARAM_RESTRICT_DURATION, 0)

                // The result arrives later through onVideoDetailsFetched or onVideoDetailsError.
                if (videoKey.isNullOrEmpty())
                    showErrorAndFinish()
                else
                    presenter?.fetchVideoDetails(videoKey!!)
            }
        }
    }

    /**
     * A null result or an empty URL ends the screen with an error. Otherwise the player is set up
     * from position 0 and always enters fullscreen.
     */
    override fun onVideoDetailsFetched(details: JWVideoData.JWVideoDetails?) {
        if (details != null) {
            if (TextUtils.isEmpty(details.url)) {
                showErrorAndFinish()
            } else {
                videoUrl = details.url
                lastSeek = 0
                watermarkConfig = LogoConfig.Builder()
                    .file(watermarkUrl)
                    .position("top-right")
                    .hide(false)
                    .build()

                setupPlayer()
                setupPlayerListeners()
                jwplayer.setFullscreen(true, true)
            }
        } else {
            showErrorAndFinish()
        }
    }

    override fun onVideoDetailsError(error: String?) {
        showErrorAndFinish()
    }

    /**
     * Launches on the main scope and gives the callback the launched coroutine's own scope. The
     * callback acts only while that scope is still active.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        super.onBlockedPackagesFetched(blockedPackages)
        coroutineScope.launch {
            packageChecker?.checkPackages(blockedPackages, PackageCheckCallback(this, this@JWPlayerActivity))
        }
    }

    /**
     * On a FinishEvent from the application bus, pauses the player and finishes the activity.
     * Errors are logged instead of thrown. onDestroy disposes the subscription.
     */
    private fun subscribeToEvents() {
        subscription = CompositeDisposable()
        val disposable = (applicationContext as ValmeraApplication).getRxBus().events
            .subscribe { data ->
                run {
                    if (data is FinishEvent) {
                        try {
                            jwplayer.pause()
                            finish()
                        } catch (e: Exception) {
                            ErrorLogger.logException(e)
                        }
                    }
                }
            }
        subscription = disposable
    }

    override fun refreshView() {}

    /**
     * Closes the open segment at the current rate and opens a new one at the same instant. The
     * time spent paused is not counted, because onPlay restarts the segment.
     */
    override fun onPause(event: PauseEvent?) {
        val timeMillisSeconds = System.currentTimeMillis()
        println(timeMillisSeconds)
        currentTime = System.currentTimeMillis()
        accumulateWatchTime(segmentStartTime, currentTime, playbackRate)
        segmentStartTime = currentTime
        rotationView.stopRevolving()
        trackEvent("JW Pause", analyticsParams)
    }

    /**
     * Completion reports the watched time (mode 2) only when duration is restricted; otherwise it
     * sends -1 (mode 3). The player position is in seconds and becomes milliseconds for the
     * stats and the subscriber, so 90 becomes 90000.
     */
    override fun onComplete(event: CompleteEvent?) {
        currentTime = System.currentTimeMillis()
        accumulateWatchTime(segmentStartTime, currentTime, playbackRate)
        // watchedDuration already includes the final segment added just above.
        if (durationRestricted) {
            presenter?.updateVideoStats(
                contentId.toString(), watchedDuration, -1,
                TimeUnit.SECONDS.toMillis(jwplayer.position.toLong()), 2
            )
        } else {
            presenter?.updateVideoStats(
                contentId.toString(), -1, -1,
                TimeUnit.SECONDS.toMillis(jwplayer.position.toLong()), 3
            )
        }
        presenter?.updateSubscriber(
            SubscriberData(
                courseId!!, contentId!!, contentType!!, AppConstants.VideoEventType.VIEW.value,
                sourceType, watchedDuration, TimeUnit.SECONDS.toMillis(jwplayer.position.toLong())
            )
        )
        segmentStartTime = currentTime
        trackEvent("JW Video Complete", analyticsParams)
    }

    /**
     * Called by the player periodically during playback. First pauses if shouldBlockPlayback is
     * true, so the PLAYING branch below is skipped. With a 60000 ms sampling budget and 45000 ms
     * watched, the label shows 15000 ms; once watched time reaches the budget, the screen
     * finishes. Under a duration limit, reaching restrictDuration shows the dialog instead of
     * adding time.
     */
    override fun onTime(event: TimeEvent?) {
        if (shouldBlockPlayback()) {
            if (jwplayer.state == PlayerState.PLAYING) {
                jwplayer.pause()
            }
        }

        if (jwplayer.state == PlayerState.PLAYING) {
            currentTime = System.currentTimeMillis()
            if (samplingEnabled) {
                // The countdown is updated before this tick's segment is added, so it shows the
                // total from the previous tick.
                updateSamplingTime(samplingDuration - watchedDuration)
                if (samplingDuration <= watchedDuration) {
                    finishWithSamplingResult()
                }
            }

            if (durationRestricted && watchedDuration >= restrictDuration) {
                showRestrictionDialog()
            } else {
                accumulateWatchTime(segmentStartTime, currentTime, playbackRate)
                segmentStartTime = currentTime
            }
        }

        // In sampling mode any pause or completion ends the sample and returns the result at once.
        if (jwplayer.state == PlayerState.PAUSED || jwplayer.state == PlayerState.COMPLETE) {
            if (samplingEnabled) {
                finishWithSamplingResult()
            }
        }
    }

    /**
     * The result carries the configured samplingDuration, not the time actually watched, along
     * with a true sampling flag.
     */
    private fun finishWithSamplingResult() {
        if (jwplayer.state == PlayerState.PLAYING) {
            jwplayer.pause()
        }

        val intent = Intent()
        intent.putExtra(PARAM_SAMPLING_DURATION, samplingDuration)
        intent.putExtra(PARAM_SAMPLING_ENABLED, true)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * For count-restricted videos, reports one count 5000 ms after the first frame. onBackPressed
     * cancels it when the user leaves earlier. The TimerTask runs on the Timer's own thread, not
     * the main thread. Also opens the first watch segment and requires a non-null event for
     * loadTime.
     */
    override fun onFirstFrame(event: FirstFrameEvent?) {
        val timeMillisSeconds = System.currentTimeMillis()
        println(timeMillisSeconds)

        if (countRestricted) {
            firstCountTimer = Timer("Timer_firstCount")
            firstCountTimer?.schedule(object : TimerTask() {
                override fun run() {
                    presenter?.updateVideoStats(
                        contentId.toString(), -1, 1,
                        TimeUnit.SECONDS.toMillis(jwplayer.position.toLong()), 1
                    )
                    presenter?.updateSubscriber(SubscriberData(courseId!!, contentId!!, contentType!!, AppConstants.VideoEventType.COUNT.value, sourceType))
                }
            }, 5000)
        }
        segmentStartTime = System.currentTimeMillis()

        analyticsParams["loadTime"] = event!!.loadTime
        trackEvent("JW First Frame", analyticsParams)
    }

    /**
     * Closes the segment at the old rate before switching. For example, 8 s at 2x adds 16000 ms
     * first. A new rate of 0.5 is stored as 1, while analytics still receives the raw 0.5.
     */
    override fun onPlaybackRateChanged(rate: Float) {
        currentTime = System.currentTimeMillis()
        accumulateWatchTime(segmentStartTime, currentTime, playbackRate)
        playbackRate = if (rate < 1f) {
            1f
        } else {
            rate
        }
        segmentStartTime = currentTime
        analyticsParams["playBackRate"] = rate
        trackEvent("JW Playback", analyticsParams)
    }

    /**
     * Only a cellular connection changes quality: it picks index size / 2, so 5 levels give index
     * 2 and 4 levels also give index 2. On Wi-Fi or other networks the player keeps its own
     * choice.
     */
    fun applyQualityLevels(levels: List<QualityLevel>?) {
        levels?.let {
            if (it.isEmpty()) {
                return
            }
            // On a cellular network, start from a middle quality level
            if (getNetworkType(this) == 2) {
                jwplayer.setCurrentQuality(it.size / 2)
            }
        }
    }

    // Returns 1 for Wi-Fi, 2 for cellular and -1 for anything else
    private fun getNetworkType(context: Context): Int {
        val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Wi-Fi is tested before cellular, so a network reporting both transports counts as Wi-Fi
        // (1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network: Network = connectivityManager.activeNetwork ?: return -1
            val capabilities: NetworkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return -1
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
                else -> -1
            }
        } else {
            val activeNetwork: NetworkInfo = connectivityManager.activeNetworkInfo
                ?: return -1
            if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                return 1
            }
            return if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                2
            } else -1
        }
    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * Must run before anything uses presenter. onCreate calls it before loadVideoFromIntent, which
     * may call fetchVideoDetails.
     */
    private fun initPresenter() {
        getActivityComponent().inject(this)
        presenter?.attachView(this)
    }

    /**
     * Opens a segment at play start, so paused time before this is never added.
     */
    override fun onPlay(event: PlayEvent?) {
        rotationView.startRevolving()
        segmentStartTime = System.currentTimeMillis()
    }

    /**
     * Pauses first so the next onTime tick skips the PLAYING branch. The OK button calls
     * onBackPressed, which sets RESULT_OK for a restricted video and leaves the screen.
     */
    private fun showRestrictionDialog() {
        if (jwplayer.state == PlayerState.PLAYING)
            jwplayer.pause()

        val newInstance = MessageDialog.newInstance(
            "",
            "OK",
            resources.getString(R.string.video_restriction_title),
            resources.getString(R.string.video_restriction_text)
        )

        newInstance.setDialogCallback(object : DialogCallback {
            override fun onPositiveClick() {
                newInstance.dismiss()
                onBackPressed()
            }

            override fun onNegativeClick() {
            }
        })

        trackEvent("JW Restriction Dialog", analyticsParams)
        newInstance.show(supportFragmentManager, MessageDialog.TAG)
    }


    /**
     * Acts only on VIEW responses: clears the running total and takes the server's
     * durationAvailable as the new limit. Setting segmentStartTime to 0 closes the open segment.
     * While playing, the next onTime tick adds nothing and then reopens the segment, so that one
     * tick's time is dropped. Throws if the response or durationAvailable is null.
     */
    override fun onSubscriberDataUpdated(response: UpdatedResponseData?) {
        if (response!!.activityType == AppConstants.VideoEventType.VIEW.value) {
            watchedDuration = 0L
            restrictDuration = response.durationAvailable!!
            Log.d("OKTAG", response.durationAvailable.toString())
            currentTime = 0
            segmentStartTime = 0
        }
    }

    /**
     * The remaining milliseconds are formatted with DateUtils2 and shown with the suffix "Free".
     */
    private fun updateSamplingTime(duration: Long) {
        tvSamplingTime.text = "${DateUtils2.formatTime(duration, 0)} Free"
    }

    /**
     * Adds the wall time of one segment scaled by the playback rate; for example 10 s at rate 1.5
     * adds 15000 ms. A start of 0 means no segment is open (onSubscriberDataUpdated sets this), so
     * nothing is added. Under a duration limit, nothing more is added once the total reaches
     * restrictDuration.
     */
    private fun accumulateWatchTime(start: Long, end: Long, rate: Float) {
        if (start != 0L) {
            if (durationRestricted && watchedDuration >= restrictDuration) {
                if (durationRestricted) {
                    showRestrictionDialog()
                }
            } else {
                watchedDuration += ((end - start) * rate).toLong()
            }
        }
    }

    /**
     * setIntent comes first because loadVideoFromIntent, putModelExtras and the PARAM_FROM_COURSE
     * lookup all read the activity's current intent, as does a later pending reload in onResume.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        loadVideoFromIntent(intent)
    }

    /**
     * FLAG_SECURE and fullscreen are set before the layout is inflated, and the presenter is
     * injected before any loading. When playback is blocked here, no video, immersive mode,
     * package fetch or bus subscription is set up in onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_jwplayer_actvity)
        initPresenter()

        packageChecker = HarmfulAppScanner(this)
        // Only devices whose Build.BRAND contains this text, ignoring case, run the recording
        // monitor.
        if (Build.BRAND.contains("Gionee", true)) {
            startRecordingMonitor()
        }

        if (shouldBlockPlayback()) {
            showPlaybackBlocked()
        } else {
            loadVideoFromIntent(intent)
            hideSystemUi()
            presenter?.fetchBlockedPackages()
            subscribeToEvents()
        }
    }

    // Checks for running recording services every 20 seconds
    private fun startRecordingMonitor() {
        handler = Handler()
        heartbeatRunnable = Runnable {
            try {
                checkScreenRecording()
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                // Reposting inside finally keeps the loop running even when a check throws.
                handler?.postDelayed(heartbeatRunnable!!, 20000)
            }
        }

        // The first check runs at once; each later check follows 20000 ms after the previous one.
        heartbeatRunnable?.let { handler?.post(it) }
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUi()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Exit fullscreen when the user pressed the Back button
        if (keyCode == KeyEvent.KEYCODE_BACK && jwplayer.fullscreen) {
            jwplayer.setFullscreen(false, true)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A blocked state is remembered so the video is reloaded from the intent once a later resume
     * is no longer blocked. Pending updates are synced and blocked packages fetched again on every
     * resume, blocked or not, so each resume repeats the package check.
     */
    override fun onResume() {
        super.onResume()
        Log.d("LTAG", "Resume")
        if (shouldBlockPlayback()) {
            pendingReload = true
            jwplayer.pause()
            showPlaybackBlocked()
        } else {
            hidePlaybackBlocked()
            if (pendingReload) {
                pendingReload = false
                loadVideoFromIntent(intent)
            }
            jwplayer.onResume()
        }
        presenter?.syncPendingUpdates()
        presenter?.fetchBlockedPackages()
    }

    override fun onStart() {
        super.onStart()
        Log.d("LTAG", "Start")
        jwplayer.onStart()
    }

    /**
     * Stops the recording monitor. In picture-in-picture, closes any open segment and sends the
     * stats and a "view" subscriber report through SubscriberUpdateService, then clears
     * watchedDuration so the report in onDestroy does not count the same time again. The player is
     * paused in every case.
     */
    override fun onStop() {
        super.onStop()
        heartbeatRunnable?.let { handler?.removeCallbacks(it) }
        Log.d("LTAG", "Stop")

        if (inPictureInPicture) {
            if (jwplayer.state == PlayerState.PLAYING) {
                val timeMillisSeconds = System.currentTimeMillis()
                println(timeMillisSeconds)
                currentTime = System.currentTimeMillis()
                accumulateWatchTime(segmentStartTime, currentTime, playbackRate)
            }

            if (durationRestricted) {
                presenter?.updateVideoStats(
                    contentId.toString(), watchedDuration, -1,
                    TimeUnit.SECONDS.toMillis(jwplayer.position.toLong()), 2
                )
            } else {
                presenter?.updateVideoStats(
                    contentId.toString(), -1, -1,
                    TimeUnit.SECONDS.toMillis(jwplayer.position.toLong()), 3
                )
            }

            val intent = Intent(
                this,
                SubscriberUpdateService::class.java
            )
            intent.putExtra(
                "PARAM_SUBSCRIBER_DATA",
                SubscriberData(
                    courseId!!,
                    contentId!!,
                    contentType!!,
                    "view",
                    sourceType,
                    watchedDuration,
                    TimeUnit.SECONDS.toMillis(jwplayer.position.toLong())
                )
            )

            watchedDuration = 0L
            startService(intent)
        }
        jwplayer.pause()
        jwplayer.onStop()
    }

    /**
     * Cancels the coroutine scope and the bus subscription, then announces VideoClosedEvent. If
     * still playing, the open segment is closed so the final reports include it. The subscriber
     * report goes through SubscriberUpdateService, since the presenter is detached at the end of
     * this method.
     */
    override fun onDestroy() {
        coroutineScope.cancel()
        super.onDestroy()
        Log.d("LTAG", "Destroy")
        subscription?.let { if (!it.isDisposed) it.dispose() }
        (application as ValmeraApplication).getRxBus().send(VideoClosedEvent())

        if (jwplayer.state == PlayerState.PLAYING) {
            val timeMillisSeconds = System.currentTimeMillis()
            println(timeMillisSeconds)
            currentTime = System.currentTimeMillis()
            accumulateWatchTime(segmentStartTime, currentTime, playbackRate)
        }

        if (durationRestricted) {
            presenter?.updateVideoStats(
                contentId.toString(), watchedDuration, -1,
                TimeUnit.SECONDS.toMillis(jwplayer.position.toLong()), 2
            )
        } else {
            presenter?.updateVideoStats(
                contentId.toString(), -1, -1,
                TimeUnit.SECONDS.toMillis(jwplayer.position.toLong()), 3
            )
        }

        val intent = Intent(this, SubscriberUpdateService::class.java)
        intent.putExtra(
            "PARAM_SUBSCRIBER_DATA",
            SubscriberData(
                courseId!!, contentId!!, contentType!!, AppConstants.VideoEventType.VIEW.value,
                sourceType, watchedDuration, TimeUnit.SECONDS.toMillis(jwplayer.position.toLong())
            )
        )

        watchedDuration = 0L
        startService(intent)
        jwplayer.onDestroy()
        presenter?.detachView()
    }

    /**
     * Cancels the pending 5 s count so an early exit is not counted as a view. A count- or
     * duration-restricted video closes with RESULT_OK.
     */
    override fun onBackPressed() {
        if (countRestricted) {
            firstCountTimer?.cancel()
        }
        if (countRestricted || durationRestricted) {
            setResult(Activity.RESULT_OK)
        }

        // From Android O onward, tries first to bring a launcher-rooted task forward. The default
        // Back handling runs only when no such task exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!moveToLauncherTask())
                super.onBackPressed()
        } else super.onBackPressed()
    }

    /**
     * Controls are hidden while in picture-in-picture and shown again afterwards. In sampling mode
     * they stay off, as setupPlayer left them.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        inPictureInPicture = isInPictureInPictureMode
        if (!samplingEnabled)
            jwplayer.setControls(!isInPictureInPictureMode)
    }

    /**
     * Outside picture-in-picture, the player's own onPause runs. While in picture-in-picture, it
     * is skipped so the video keeps playing in the small window.
     */
    override fun onPause() {
        super.onPause()
        Log.d("LTAG", "Pause")
        if (!inPictureInPicture) {
            jwplayer.onPause()
        }
    }

    /**
     * Enters picture-in-picture at a 2:1 aspect ratio only when the presenter exists and allows
     * it, the device supports the feature and the API level is O or higher. The flag is set before
     * entering so that the lifecycle onPause which follows does not pause the player.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val presenter: BatchResourcesPresenter? = presenter
        if (presenter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE
            ) && presenter.isPipEnabled()
        ) {
            inPictureInPicture = true
            enterPictureInPictureMode(
                PictureInPictureParams.Builder()
                    .setAspectRatio(Rational(2, 1))
                    .build()
            )
        }
    }

    /**
     * Sends a "JW Error" event before the toast and finish, for both the fetch-error and
     * missing-URL cases.
     */
    private fun showErrorAndFinish() {
        trackEvent("JW Error", analyticsParams)
        showToast("Error fetching data!!\nTry again")
        finish()
    }

    /**
     * Writes into the map it is given, which at every call site is the shared analyticsParams, so
     * "videoAction" always holds the latest event name.
     */
    private fun trackEvent(event: String, analyticsParams: HashMap<String, Any>) {
        analyticsParams["videoAction"] = event
        AnalyticsTracker.sendEvent(this, analyticsParams)
    }

    /**
     * A count or duration limit applies when the model value is present and not -1. A lastSeek
     * equal to the total duration is reset to 0, so 600000 of 600000 ms restarts from the
     * beginning. The limit itself comes from videoDurationAvailable. No URL is written, so unless
     * the intent already has one, the video is fetched by key.
     */
    private fun putModelExtras() {
        val contentModel: ContentBaseModel = Gson().fromJson(contentBaseModel, ContentBaseModel::class.java)
        val countRestricted = contentModel.videoMaxCount != null && contentModel.videoMaxCount!! != -1
        val durationRestricted =
            contentModel.videoMaxDuration != null && contentModel.videoMaxDuration != -1L
        val lastSeek = contentModel.lastSeek
        val totalDuration = contentModel.durationInMiliSecond
        if (lastSeek != null) {
            if (lastSeek == totalDuration) {
                contentModel.lastSeek = 0
            }
        }
        intent.putExtra(PARAM_KEY, contentModel.vidKey)
        intent.putExtra(PARAM_TITLE, contentModel.name)
        intent.putExtra(PARAM_DESC, contentModel.description)
        intent.putExtra(PARAM_THUMBNAIL, contentModel.thumbnailUrl)
        intent.putExtra(PARAM_WATERMARK_LOGO, contentModel.watermarkUrl)
        intent.putExtra(PARAM_CONTENT_ID, contentModel.id)
        intent.putExtra(PARAM_CONTENT_TYPE, contentModel.type)
        intent.putExtra(PARAM_COURSE_ID, contentModel.courseId)
        intent.putExtra(PARAM_IS_COUNT_RESTRICTED, countRestricted)
        intent.putExtra(PARAM_IS_DURATION_RESTRICTED, durationRestricted)
        intent.putExtra(PARAM_LAST_SEEK, contentModel.lastSeek)
        intent.putExtra(PARAM_RESTRICT_DURATION, contentModel.videoDurationAvailable)
        intent.putExtra(PARAM_SAMPLING_ENABLED, contentModel.isSamplingEnabled == 1)
        intent.putExtra(PARAM_SAMPLING_DURATION, contentModel.samplingDuration)
        intent.putExtra(PARAM_VIDEO_ORIENTATION, "1")
    }

    /**
     * Finishes this activity and brings forward the first app task whose base intent has
     * CATEGORY_LAUNCHER. Returns false when there is none.
     */
    private fun moveToLauncherTask(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (task in manager.appTasks) {
            val baseIntent = task.taskInfo.baseIntent
            if (baseIntent.categories != null && baseIntent.categories!!.contains(Intent.CATEGORY_LAUNCHER)) {
                finish()
                task.moveToFront()
                return true
            }
        }
        return false
    }

    /**
     * With a non-empty list and an active scope, logs a "recording" analytics event naming the
     * packages, pauses the player and shows a dialog that cannot be cancelled; its button finishes
     * the activity. In every other case only a log line is written.
     */
    @SuppressLint("CheckResult")
    internal class PackageCheckCallback(
        val scope: CoroutineScope,
        val activity: JWPlayerActivity
    ) : HarmfulAppScanner.HarmfulAppCallback {
        override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
            if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
                FirebaseAnalytics.getInstance(activity).logEvent("recording", Bundle().apply {
                    putString("app_name", harmfulPackageNames.joinToString(", "))
                })

                activity.jwplayer.pause()
                AlertDialog.Builder(activity)
                    .setTitle("Warning")
                    .setMessage("Please uninstall following app(s) to use this feature:\n${harmfulPackageNames.joinToString("\n")}")
                    .setCancelable(false)
                    .setPositiveButton("Okay") { dialog, which ->
                        dialog?.dismiss()
                        activity.finish()
                    }
                    .show()
            } else {
                Timber.e("No harmful Package Found!")
            }
        }
    }
}
