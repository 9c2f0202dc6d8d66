/*
 * Simulates a second participant in a live class for the tests. The constructor creates an RTM
 * client, logs in under the given user id, registers a call listener for raised hands and joins
 * the named RTM channel. broadcast optionally adds an RTC engine that joins the video call.
 * Incoming messages, invitations, joined uids and accepted hands are collected in fields that
 * tests poll with waitFor. leave undoes the setup, and it leaves the RTC call only if broadcast
 * was called.
 */
package co.valmera.app.ui.live;

import android.Manifest;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Another device in a live class, through the Agora stand-ins: its RTC engine and its RTM client. */
final class LivePeers {
    /**
     * Texts of messages sent straight to this peer and texts posted on the channel, in arrival
     * order. Both listeners add to this one list, so a test cannot tell the two sources apart from
     * it.
     */
    final List<String> received = new ArrayList<>();
    /**
     * Caller ids of invitations this peer receives. An id is recorded before any auto-accept.
     */
    final List<String> invitations = new ArrayList<>();
    /**
     * Remote uids that joined the RTC call. The list stays empty until broadcast creates the
     * engine.
     */
    final List<Integer> joinedUids = new ArrayList<>();
    /**
     * Counts this peer's own outgoing invitations that the other side accepted. A test waits for
     * it to reach 1 after the tutor accepts a raised hand.
     */
    int handsAccepted;
    final RtmClient rtm;
    final RtmChannel channel;
    /**
     * Null until broadcast runs, which is why leave checks it.
     */
    RtcEngine rtc;
    /**
     * When true, incoming invitations are accepted at once. It defaults to false, so invitations
     * are only recorded.
     */
    boolean acceptHands;

    LivePeers(String userId, String channelName) throws Exception {
        rtm = RtmClient.createInstance(ApplicationProvider.getApplicationContext(), "valmera-live", new RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
            }

            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
                received.add(message.getText());
            }
        });
        // Login comes before the call manager and channel are used. The callback is null, so a
        // failed login is not reported here.
        rtm.login("peer-token", userId, null);
        // Accepted invitations raise handsAccepted, and refused ones are ignored.
        rtm.getRtmCallManager().setEventListener(new RtmCallEventListener() {
            @Override
            public void onLocalInvitationAccepted(LocalInvitation invitation, String response) {
                handsAccepted++;
            }

            @Override
            public void onLocalInvitationRefused(LocalInvitation invitation, String response) {
            }

            @Override
            public void onRemoteInvitationReceived(RemoteInvitation invitation) {
                invitations.add(invitation.getCallerId());
                if (acceptHands) {
                    // The accept is issued with no callback, so its outcome is only seen on the
                    // caller's side.
                    rtm.getRtmCallManager().acceptRemoteInvitation(invitation, null);
                }
            }
        });
        channel = rtm.createChannel(channelName, new RtmChannelListener() {
            @Override
            public void onMemberCountUpdated(int memberCount) {
            }

            @Override
            public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
                received.add(message.getText());
            }

            @Override
            public void onMemberJoined(RtmChannelMember member) {
            }

            @Override
            public void onMemberLeft(RtmChannelMember member) {
            }
        });
        // No callback is passed, so the constructor neither waits for nor checks the join.
        channel.join(null);
    }

    /** Joins the call as a broadcaster with video, as the tutor's device does. */
    void broadcast(String channelName, int uid) {
        rtc = RtcEngine.createPeer(new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int remoteUid, int elapsed) {
                joinedUids.add(remoteUid);
            }
        });
        rtc.enableVideo();
        // The role is set before joinChannel, so the peer enters the call as a broadcaster.
        rtc.setClientRole(RtcEngine.CLIENT_ROLE_BROADCASTER);
        rtc.joinChannel("peer-rtc-token", channelName, "", uid);
    }

    void say(String json) {
        // Posts the text as-is. Callers pass JSON in the app's message shape, for example a CHAT
        // object with type, text and name.
        channel.sendMessage(rtm.createMessage(json), null);
    }

    void leave() {
        if (rtc != null) {
            rtc.leaveChannel();
        }
        // The channel is released before logout, and the other members see this peer leave.
        channel.release();
        rtm.logout(null);
    }

    static void grantLivePermissions() {
        // Grants the camera, microphone and storage permissions on Robolectric's shadow
        // application, so permission checks made by the live screens succeed.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
