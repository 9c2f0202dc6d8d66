package co.valmera.app.ui.liveclass.events;

/** The tutor accepted this student's raised hand. */
public class RaiseHandAcceptedEvent extends LiveEvent {
}
