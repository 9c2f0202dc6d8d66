package co.valmera.app.ui.liveclass.events;

/** A raised hand ended; the user id is the student's. */
public class RaiseHandEndedEvent extends LiveEvent {
    private final String userId;

    public RaiseHandEndedEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
