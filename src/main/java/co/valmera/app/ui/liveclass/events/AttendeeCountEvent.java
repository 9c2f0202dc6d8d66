package co.valmera.app.ui.liveclass.events;

/** The number of people in the class channel, the local user included. */
public class AttendeeCountEvent extends LiveEvent {
    private final int count;

    public AttendeeCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
