package app.shared.core.utils.events;

/** A batch changed (details, students, timings): screens showing it load it again. */
public class BatchEvent {
}
