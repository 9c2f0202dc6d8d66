package app.core.main.events.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** An in-process event bus: what is sent reaches every current subscriber of getEvents(). */
public class EventBus {
    private final Subject<Object> events = PublishSubject.create().toSerialized();

    public void send(Object event) {
        events.onNext(event);
    }

    public Observable<Object> getEvents() {
        return events;
    }
}
