package co.valmera.app.ui.liveclass.events;

/** The tutor dropped out of the class on a network problem. */
public class TutorNetworkIssueEvent extends LiveEvent {
    private final int code;

    public TutorNetworkIssueEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
