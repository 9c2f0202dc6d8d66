/*
 * Creates one Agora RtcEngine for a live-class screen and fans out its callbacks: engineHandler
 * forwards each engine event to every registered RtcEventHandler, including the activity itself
 * once initRtcEngine has run. Subclasses set the flags and camera profile before creating the
 * engine, then join the channel and bind each uid with createSurfaceView followed by
 * setupRtcVideo. Render and mirror choices are kept in a private preferences file, so they outlast
 * the screen. onDestroy leaves a joined channel and destroys the engine.
 */
package co.valmera.app.ui.live

import android.content.Context
import android.os.Bundle
import android.view.SurfaceView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.analytics.CleverTapEvents
import co.valmera.app.ui.liveclass.ChatSingleton
import co.valmera.app.ui.liveclass.EngineConfig
import co.valmera.app.ui.liveclass.LiveConfig
import co.valmera.app.ui.liveclass.stats.StatsManager
import co.valmera.app.utils.AppConstants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import java.util.concurrent.CopyOnWriteArrayList

/** What a live-class screen hears from the RTC engine. */
interface RtcEventHandler {
    fun onJoinChannelSuccess(channelName: String, uid: Int, elapsed: Int)
    fun onUserJoined(uid: Int, elapsed: Int)
    fun onUserOffline(uid: Int, reason: Int)
    fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int)
    fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int)
    fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats?)
    fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats?)
    fun onRtcStatsUpdate(stats: IRtcEngineEventHandler.RtcStats?)
    fun onRtcError(error: Int)
    /**
     * Called on each handler right after onUserJoined when showVideo is NO.
     */
    fun onAudioUserAdded(uid: Int)
    /**
     * engineHandler calls this with zeros for all three arguments when the connection reaches the
     * connected state.
     */
    fun onConnectionReset(roomType: Int, mediaType: Int, uid: Int)
}

/**
 * The base of the Agora live-class screen: the RTC engine (one per process) and the handlers that
 * hear it, the class's flags (tutor, video, aspect ratio, face detection, camera profile), the
 * video views and the call statistics of the tutor's and the students' grids, and the render mode
 * the user last chose. A signed-out user is turned away.
 */
abstract class AgoraBaseActivity : LiveScreenActivity(), RtcEventHandler {
    /**
     * Null until initRtcEngine runs and again after onDestroy, so every use goes through a null
     * check.
     */
    private var rtcEngine: RtcEngine? = null
    /**
     * Iteration runs over a snapshot, so a handler can register or remove itself during a callback
     * without a ConcurrentModificationException.
     */
    private val handlers = CopyOnWriteArrayList<RtcEventHandler>()
    private val engineConfig = EngineConfig()
    private val statsManager = StatsManager()
    private val studentStatsManager = StatsManager()
    /**
     * Maps each uid to its view, so that setupRtcVideo and removeRtcVideo find the view made by
     * createSurfaceView.
     */
    private val surfaces = HashMap<Int, SurfaceView>()
    private var tutor = false
    /**
     * These flags hold YesNo values as Int. With showVideo at NO, every joining user is also
     * reported through onAudioUserAdded.
     */
    private var showVideo = AppConstants.YesNo.NO.value
    private var showAspectRatio = AppConstants.YesNo.YES.value
    private var showFaceDetection = AppConstants.YesNo.YES.value
    private var faceDetectionEnabled = false
    /**
     * True until a join is accepted and again after the channel is left; onDestroy calls
     * leaveChannel only when it is false.
     */
    private var channelLeft = true

    abstract fun onChannelMessageReceived(message: String?)

    abstract fun onRtmStatusChanged(state: Int)

    fun isTutor(): Boolean = tutor
    fun setTutor(tutor: Boolean) {
        this.tutor = tutor
    }

    fun getShowVideo(): Int = showVideo
    fun setShowVideo(showVideo: Int) {
        this.showVideo = showVideo
    }

    fun getShowAspectRatio(): Int = showAspectRatio
    fun setShowAspectRatio(value: Int) {
        showAspectRatio = value
    }

    fun getShowFaceDetection(): Int = showFaceDetection
    fun setShowFaceDetection(value: Int) {
        showFaceDetection = value
    }

    /**
     * The profile is stored in engineConfig. It affects the video size only if set before
     * initRtcEngine, which reads the dimension index when it creates the engine.
     */
    fun setCameraProfileMobile(profile: String?) = engineConfig.setCameraProfile(profile)

    fun getEngineConfig(): EngineConfig? = engineConfig

    fun getRtcEngine(): RtcEngine? = rtcEngine

    fun getStatsManager(): StatsManager? = statsManager

    fun getStudentStatsManager(): StatsManager? = studentStatsManager

    fun isFaceDetectionEnabled(): Boolean = faceDetectionEnabled
    fun setFaceDetectionEnabled(enabled: Boolean) {
        faceDetectionEnabled = enabled
    }

    /** Creates the engine for live broadcast with video at the camera profile's size. */
    fun initRtcEngine(appId: String) {
        // engineHandler is passed here, so every engine event goes through it and on to handlers.
        val engine = RtcEngine.create(applicationContext, appId, engineHandler)
        engine.setChannelProfile(CHANNEL_PROFILE_LIVE_BROADCASTING)
        engine.enableVideo()
        // The dimension index from engineConfig must lie within LiveConfig.VIDEO_DIMENSIONS, or
        // the lookup throws.
        engine.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                LiveConfig.VIDEO_DIMENSIONS[engineConfig.getVideoDimenIndex()],
                VideoEncoderConfiguration.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE_ADAPTIVE
            )
        )
        // Dual-stream mode lets receivers subscribe to a lower-quality stream from this sender.
        engine.enableDualStreamMode(true)
        rtcEngine = engine
        // The activity hears its own engine events through the same list as other handlers;
        // addIfAbsent stops a second call from adding it twice.
        registerRtcEventHandler(this)
    }

    fun registerRtcEventHandler(handler: RtcEventHandler) {
        handlers.addIfAbsent(handler)
    }

    fun removeRtcEventHandler(handler: RtcEventHandler) {
        handlers.remove(handler)
    }

    fun joinChannel(channelName: String, token: String, uid: Int) {
        // joinChannel returns 0 when the join is accepted. A missing engine counts as -1, so
        // channelLeft is cleared only for an accepted join.
        if ((rtcEngine?.joinChannel(token, channelName, "", uid) ?: -1) == 0) {
            channelLeft = false
        }
    }

    /**
     * For subclasses that leave the channel themselves, so that onDestroy does not leave it again.
     */
    fun setChannelLeft(left: Boolean) {
        channelLeft = left
    }

    /**
     * A new view replaces any earlier one stored for the same uid. A local view goes into the
     * media overlay layer, so it draws above the remote video surface.
     */
    fun createSurfaceView(uid: Int, isLocal: Boolean): SurfaceView {
        val view = RtcEngine.CreateRendererView(this)
        view.setZOrderMediaOverlay(isLocal)
        surfaces[uid] = view
        return view
    }

    fun setupRtcVideo(uid: Int, isLocal: Boolean) {
        // If no view was created for this uid, surfaces[uid] is null and the canvas carries no
        // view.
        val canvas = VideoCanvas(surfaces[uid], getRenderMode(), uid)
        if (isLocal) rtcEngine?.setupLocalVideo(canvas) else rtcEngine?.setupRemoteVideo(canvas)
    }

    fun removeRtcVideo(uid: Int, isLocal: Boolean) {
        surfaces.remove(uid)
        // Local video is unbound with null. A remote uid needs a canvas with a null view so the
        // engine knows which uid to unbind.
        if (isLocal) rtcEngine?.setupLocalVideo(null) else rtcEngine?.setupRemoteVideo(VideoCanvas(null, getRenderMode(), uid))
    }

    /**
     * Render choices live in their own private preferences file, so they carry over to later live
     * classes.
     */
    private fun renderPrefs() = getSharedPreferences("live_render", Context.MODE_PRIVATE)

    /**
     * RENDER_MODE_HIDDEN is the default until saveRenderMode stores another mode.
     */
    fun getRenderMode(): Int = renderPrefs().getInt("render_mode", VideoCanvas.RENDER_MODE_HIDDEN)

    /**
     * The mirror mode is 0 until one is saved.
     */
    fun getMirrorMode(): Int = renderPrefs().getInt("mirror_mode", 0)

    fun saveRenderMode(renderMode: Int, mirrorMode: Int) {
        // Both values go in one edit; apply writes them to disk in the background.
        renderPrefs().edit().putInt("render_mode", renderMode).putInt("mirror_mode", mirrorMode).apply()
    }

    /** The tutor sets the look of the own camera; a student that of the tutor's video. */
    fun isLocalRender(): Boolean = isTutor()

    /**
     * The tutor's uid from ChatSingleton, whose video a student's render settings apply to.
     */
    fun getRemoteUid(): Int = ChatSingleton.getInstance().getTutorUid()

    fun logRtcEvent(channelName: String?, uid: Int, event: String, data: Bundle) {
        // Each bundle entry becomes a property, and null values are skipped. Because the loop runs
        // last, a data key named ACTION, channel or uid overwrites the fixed value.
        val properties = HashMap<String, Any>()
        properties["ACTION"] = event
        channelName?.let { properties["channel"] = it }
        properties["uid"] = uid
        for (key in data.keySet()) {
            data.get(key)?.let { properties[key] = it }
        }
        CleverTapEvents.logEvent(properties, this)
    }

    /** Only a signed-in user may be in a live class. */
    fun isAccessRestricted(): Boolean = !(application as ValmeraApplication).userPrefs.isLoggedIn

    /**
     * The counterpart to isAccessRestricted: it shows a message and closes the screen.
     */
    fun onAccessRestricted() {
        showMessage("Please log in to join the live class")
        finish()
    }

    fun onAccessGranted() {}

    /**
     * Looks up the string resource and passes the text to the String overload.
     */
    fun showMessage(messageId: Int) {
        showMessage(getString(messageId))
    }

    override fun onDestroy() {
        // Handlers are cleared first, so no callback reaches them while the engine leaves and is
        // destroyed.
        handlers.clear()
        if (!channelLeft) {
            // The channel is left before the engine is destroyed, while the engine still exists.
            rtcEngine?.leaveChannel()
            channelLeft = true
        }
        if (rtcEngine != null) {
            // RtcEngine.destroy is static and destroys the process-wide engine, not just this
            // screen's reference.
            RtcEngine.destroy()
            rtcEngine = null
        }
        super.onDestroy()
    }

    /**
     * Created with the activity and passed to RtcEngine.create. Each override forwards the event
     * to handlers in registration order.
     */
    private val engineHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) =
            handlers.forEach { it.onJoinChannelSuccess(channel, uid, elapsed) }

        override fun onUserJoined(uid: Int, elapsed: Int) = handlers.forEach {
            it.onUserJoined(uid, elapsed)
            // Checked per handler, so each handler gets onUserJoined and then onAudioUserAdded
            // before the next handler is called.
            if (showVideo == AppConstants.YesNo.NO.value) it.onAudioUserAdded(uid)
        }

        override fun onUserOffline(uid: Int, reason: Int) = handlers.forEach { it.onUserOffline(uid, reason) }

        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) =
            handlers.forEach { it.onFirstRemoteVideoDecoded(uid, width, height, elapsed) }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) =
            handlers.forEach { it.onNetworkQuality(uid, txQuality, rxQuality) }

        override fun onLocalVideoStats(stats: LocalVideoStats) = handlers.forEach { it.onLocalVideoStats(stats) }

        override fun onRemoteAudioStats(stats: RemoteAudioStats) = handlers.forEach { it.onRemoteAudioStats(stats) }

        // The engine's onRtcStats reaches handlers as onRtcStatsUpdate.
        override fun onRtcStats(stats: RtcStats) = handlers.forEach { it.onRtcStatsUpdate(stats) }

        // Engine errors reach handlers as onRtcError with the same code.
        override fun onError(err: Int) = handlers.forEach { it.onRtcError(err) }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            // Only the connected state is passed on, with zeros for all three arguments; other
            // states and the reason are dropped.
            if (state == CONNECTION_STATE_CONNECTED) handlers.forEach { it.onConnectionReset(0, 0, 0) }
        }
    }

    companion object {
        /**
         * Named values for the channel profile set in initRtcEngine and the connection state
         * checked in engineHandler.
         */
        const val CHANNEL_PROFILE_LIVE_BROADCASTING = 1
        const val CONNECTION_STATE_CONNECTED = 3
    }
}
