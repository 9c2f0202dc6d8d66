// Stand-in for the Agora RTM SDK (not served here): the members this app calls.
package io.agora.rtm;

public interface RtmCallEventListener {
    void onLocalInvitationAccepted(LocalInvitation invitation, String response);

    void onLocalInvitationRefused(LocalInvitation invitation, String response);

    void onRemoteInvitationReceived(RemoteInvitation invitation);
}
