package co.valmera.app.ui.liveclass.events;

/** The messaging connection's state changed: CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED or ABORTED. */
public class ConnectionStateEvent extends LiveEvent {
    private final String state;

    public ConnectionStateEvent(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
