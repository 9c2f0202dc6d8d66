package co.valmera.app.ui.liveclass.events;

/** The class ended; the reason may be empty. */
public class SessionEndedEvent extends LiveEvent {
    private final String reason;

    public SessionEndedEvent(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
