// Stand-in for the Agora RTM SDK (not served here): the members this app calls.
package io.agora.rtm;

/** A call invitation another client sent to this one. */
public class RemoteInvitation {
    private final String callerId;
    private final String content;
    final LocalInvitation origin;

    RemoteInvitation(String callerId, LocalInvitation origin) {
        this.callerId = callerId;
        this.content = origin.getContent();
        this.origin = origin;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return content;
    }
}
