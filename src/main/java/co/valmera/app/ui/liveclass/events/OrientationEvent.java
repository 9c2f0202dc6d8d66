package co.valmera.app.ui.liveclass.events;

/** The tutor asked for the screen orientation to be locked. */
public class OrientationEvent extends LiveEvent {
}
