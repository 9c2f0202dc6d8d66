package co.valmera.app.ui.liveclass.events;

/** A student raised a hand (the call invitation the tutor received). */
public class RaiseHandRequestEvent extends LiveEvent {
    private final io.agora.rtm.RemoteInvitation invitation;

    public RaiseHandRequestEvent(io.agora.rtm.RemoteInvitation invitation) {
        this.invitation = invitation;
    }

    public io.agora.rtm.RemoteInvitation getInvitation() {
        return invitation;
    }
}
