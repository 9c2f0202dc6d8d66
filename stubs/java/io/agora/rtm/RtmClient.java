// Stand-in for the Agora RTM SDK (not served here): the members this app calls.
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A messaging client with no network: the clients logged in within this process reach each other
 * through peer messages, channels and call invitations. Callbacks are posted to the main thread.
 * A login needs a token; a second login of the same user id replaces the first.
 */
public class RtmClient {
    static final Map<String, RtmClient> ONLINE = new HashMap<>();
    static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final RtmClientListener listener;
    final RtmCallManager callManager = new RtmCallManager(this);
    String userId;
    private boolean loggedIn;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId");
        }
        return new RtmClient(listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        // A null or empty token fails here, though RTM accepts a null token for an app that has no
        // certificate.
        if (token == null || token.isEmpty() || userId == null || userId.isEmpty()) {
            fail(callback, 3, "invalid token or user id");
            return;
        }
        this.userId = userId;
        post(() -> listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING, 1));
        synchronized (ONLINE) {
            // The client this replaces stays logged in and gets no state change, whereas RTM
            // aborts the connection of the earlier login.
            ONLINE.put(userId, this);
            loggedIn = true;
        }
        succeed(callback);
        post(() -> listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED, 2));
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (ONLINE) {
            if (loggedIn && ONLINE.get(userId) == this) {
                ONLINE.remove(userId);
            }
            loggedIn = false;
        }
        succeed(callback);
        post(() -> listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED, 8));
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        return new RtmChannel(this, channelId, channelListener);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    /**
     * options is ignored, so enableOfflineMessaging never holds a message for an offline peer; the
     * send fails instead.
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        RtmClient peer = online(peerId);
        if (!isLoggedIn() || peer == null) {
            fail(callback, 4, "peer unreachable");
            return;
        }
        String text = message.getText();
        String from = userId;
        succeed(callback);
        peer.post(() -> peer.listener.onMessageReceived(new RtmMessage(text), from));
    }

    public void release() {
        logout(null);
    }

    boolean isLoggedIn() {
        synchronized (ONLINE) {
            return loggedIn;
        }
    }

    RtmClient online(String id) {
        synchronized (ONLINE) {
            return ONLINE.get(id);
        }
    }

    void post(Runnable r) {
        main.post(r);
    }

    void succeed(ResultCallback<Void> callback) {
        if (callback != null) {
            post(() -> callback.onSuccess(null));
        }
    }

    void fail(ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            post(() -> callback.onFailure(new ErrorInfo(code, description)));
        }
    }
}
