// Stand-in for the Agora RTM SDK (not served here): the members this app calls.
package io.agora.rtm;

/** Call invitations between logged-in clients of the stand-in. */
public class RtmCallManager {
    private final RtmClient client;
    RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        RtmClient callee = client.online(invitation.getCalleeId());
        if (callee == null) {
            client.fail(callback, 2, "callee offline");
            return;
        }
        RemoteInvitation remote = new RemoteInvitation(client.userId, invitation);
        client.succeed(callback);
        callee.post(() -> {
            if (callee.callManager.listener != null) {
                callee.callManager.listener.onRemoteInvitationReceived(remote);
            }
        });
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, true, callback);
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, false, callback);
    }

    private void answer(RemoteInvitation invitation, boolean accepted, ResultCallback<Void> callback) {
        RtmClient caller = client.online(invitation.getCallerId());
        if (caller == null) {
            client.fail(callback, 2, "caller offline");
            return;
        }
        client.succeed(callback);
        caller.post(() -> {
            RtmCallEventListener l = caller.callManager.listener;
            if (l != null && accepted) {
                // The response is always empty here, and the callee's own listener hears nothing
                // of its answer, whereas RTM passes the invitee's response and fires
                // onRemoteInvitationAccepted or onRemoteInvitationRefused on the callee.
                l.onLocalInvitationAccepted(invitation.origin, "");
            } else if (l != null) {
                l.onLocalInvitationRefused(invitation.origin, "");
            }
        });
    }
}
