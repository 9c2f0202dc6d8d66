package co.valmera.app.ui.liveclass.events;

/** An event of the live class, sent on the class's event bus. */
public abstract class LiveEvent {
}
