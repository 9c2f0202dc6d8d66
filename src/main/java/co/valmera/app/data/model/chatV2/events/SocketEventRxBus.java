package co.valmera.app.data.model.chatV2.events;

import app.core.main.events.bus.EventBus;

import io.reactivex.Observable;

/** The bus that socket events from the chat server are relayed on. */
public class SocketEventRxBus extends EventBus {
    public Observable<BaseSocketEvent> toObservable() {
        return getEvents().ofType(BaseSocketEvent.class);
    }
}
