package co.valmera.app.ui.liveclass.events;

/** The tutor's list of students changed. */
public class StudentListUpdatedEvent extends LiveEvent {
}
