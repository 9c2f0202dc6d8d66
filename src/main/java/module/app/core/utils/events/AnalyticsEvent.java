package module.app.core.utils.events;

/** The home's state for the chat connection: 1 paused or gone, 2 stopped, 3 resumed, 5 left the home tab. */
public class AnalyticsEvent {
    private final int state;

    public AnalyticsEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
