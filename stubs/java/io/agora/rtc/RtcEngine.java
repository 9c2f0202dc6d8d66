// Stand-in for the Agora RTC SDK 3.x (its native engine doesn't run on a JVM): the members this app calls.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An engine with no media. Engines that join the same channel name in this process see each other
 * as Agora reports it in live-broadcast profile: a broadcaster's join (or its switch from audience)
 * reaches the others as onUserJoined and, with local video on and unmuted, onFirstRemoteVideoDecoded;
 * leaving, or going back to audience, as onUserOffline (reason 0 quit, 2 became audience).
 * Callbacks are posted to the main thread, in the order the calls were made.
 */
public class RtcEngine {
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_REFUSED = -5;

    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static RtcEngine sInstance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler handler;
    private final List<IRtcEngineEventHandler> extraHandlers = new ArrayList<>();
    private String channel;
    private int uid;
    private int role = CLIENT_ROLE_AUDIENCE;
    private boolean videoEnabled;
    private boolean localVideoEnabled = true;
    private boolean videoMuted;
    private boolean audioMuted;
    private boolean faceDetection;
    private boolean destroyed;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** The process's engine: made once, until destroy(). */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId");
        }
        if (sInstance == null) {
            sInstance = new RtcEngine(handler);
        }
        return sInstance;
    }

    /** Stand-in only: the engine of another device in the channel stand-in. */
    public static RtcEngine createPeer(IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.leaveChannel();
            sInstance.destroyed = true;
            sInstance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void addHandler(IRtcEngineEventHandler extra) {
        extraHandlers.add(extra);
    }

    public void removeHandler(IRtcEngineEventHandler extra) {
        extraHandlers.remove(extra);
    }

    /**
     * Ignores the profile: engines here always behave as in live broadcast, whatever profile is
     * set.
     */
    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return config == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        // A null or empty token is refused here, while Agora accepts a null token for an app that
        // has no certificate.
        if (destroyed || token == null || token.isEmpty() || channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_REFUSED;
        }
        synchronized (CHANNELS) {
            List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, k -> new ArrayList<>());
            channel = channelName;
            // A uid of 0 is kept as given; Agora would assign a uid and report it in
            // onJoinChannelSuccess.
            uid = optionalUid;
            post(() -> dispatch(h -> h.onJoinChannelSuccess(channelName, optionalUid, 0)));
            for (RtcEngine other : members) {
                if (other.role == CLIENT_ROLE_BROADCASTER) {
                    announce(other, this);
                }
            }
            members.add(this);
            if (role == CLIENT_ROLE_BROADCASTER) {
                announceToOthers();
            }
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (CHANNELS) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (role == CLIENT_ROLE_BROADCASTER) {
                for (RtcEngine other : members) {
                    other.post(() -> other.dispatch(h -> h.onUserOffline(uid, 0)));
                }
            }
            channel = null;
            // RtcStats is empty here, not the session statistics Agora reports.
            post(() -> dispatch(h -> h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats())));
        }
        return 0;
    }

    public int setClientRole(int newRole) {
        synchronized (CHANNELS) {
            int old = role;
            role = newRole;
            if (channel != null && old != newRole) {
                if (newRole == CLIENT_ROLE_BROADCASTER) {
                    announceToOthers();
                } else {
                    for (RtcEngine other : CHANNELS.get(channel)) {
                        if (other != this) {
                            other.post(() -> other.dispatch(h -> h.onUserOffline(uid, 2)));
                        }
                    }
                }
            }
        }
        return 0;
    }

    public int getClientRole() {
        return role;
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        return 0;
    }

    /**
     * The flag is only stored and read at the next announce, so peers already in the channel get
     * no callback, unlike Agora, which tells remote users of the change; enableLocalVideo behaves
     * the same way.
     */
    public int muteLocalVideoStream(boolean muted) {
        videoMuted = muted;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public boolean isLocalAudioMuted() {
        return audioMuted;
    }

    public boolean isLocalVideoMuted() {
        return videoMuted;
    }

    public int switchCamera() {
        return 0;
    }

    /**
     * Always true here; Agora's answer depends on the device's camera.
     */
    public boolean isCameraAutoFocusFaceModeSupported() {
        return true;
    }

    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        return 0;
    }

    public int enableFaceDetection(boolean enabled) {
        faceDetection = enabled;
        return 0;
    }

    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        return renderMode == VideoCanvas.RENDER_MODE_HIDDEN || renderMode == VideoCanvas.RENDER_MODE_FIT ? 0 : ERR_INVALID_ARGUMENT;
    }

    public int setRemoteRenderMode(int remoteUid, int renderMode, int mirrorMode) {
        return setLocalRenderMode(renderMode, mirrorMode);
    }

    public int setRemoteVideoStreamType(int remoteUid, int streamType) {
        return 0;
    }

    private void announceToOthers() {
        for (RtcEngine other : CHANNELS.get(channel)) {
            if (other != this) {
                announce(this, other);
            }
        }
    }

    /** Tells the listener engine that the broadcaster is in the channel. */
    private static void announce(RtcEngine broadcaster, RtcEngine listener) {
        int remote = broadcaster.uid;
        boolean video = broadcaster.videoEnabled && broadcaster.localVideoEnabled && !broadcaster.videoMuted;
        listener.post(() -> {
            listener.dispatch(h -> h.onUserJoined(remote, 0));
            if (video) {
                // The size is fixed at 640x360, not the remote stream's real size.
                listener.dispatch(h -> h.onFirstRemoteVideoDecoded(remote, 640, 360, 0));
            }
        });
    }

    private interface Call {
        void on(IRtcEngineEventHandler handler);
    }

    private void dispatch(Call call) {
        if (destroyed) {
            return;
        }
        if (handler != null) {
            call.on(handler);
        }
        for (IRtcEngineEventHandler extra : new ArrayList<>(extraHandlers)) {
            call.on(extra);
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
