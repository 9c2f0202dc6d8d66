package co.valmera.app.ui.liveclass

import co.valmera.app.ui.liveclass.events.LiveEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The live class's events: what is sent reaches every current subscriber. */
class LiveEventBus {
    private val subject = PublishSubject.create<LiveEvent>().toSerialized()

    fun send(event: LiveEvent) = subject.onNext(event)

    fun toObservable(): Observable<LiveEvent> = subject
}
