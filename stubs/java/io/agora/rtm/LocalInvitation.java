// Stand-in for the Agora RTM SDK (not served here): the members this app calls.
package io.agora.rtm;

/** A call invitation this client sends. */
public class LocalInvitation {
    private final String calleeId;
    private String content;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
