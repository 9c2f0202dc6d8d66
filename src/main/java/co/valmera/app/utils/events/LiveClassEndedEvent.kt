package co.valmera.app.utils.events

/** A live class screen closed after its session ended; isTrialClass tells a trial class apart. */
class LiveClassEndedEvent(val isTrialClass: Boolean?)
