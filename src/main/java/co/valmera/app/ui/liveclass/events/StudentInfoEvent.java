package co.valmera.app.ui.liveclass.events;

/** A user not yet known to the tutor's list showed up in the class. */
public class StudentInfoEvent extends LiveEvent {
    private final Integer userId;

    public StudentInfoEvent(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }
}
