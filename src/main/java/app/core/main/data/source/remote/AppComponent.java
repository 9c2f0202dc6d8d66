package app.core.main.data.source.remote;

import app.core.main.events.bus.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The application-wide event bus that ValmeraApplication.getAppComponent() hands out. */
@Singleton
public class AppComponent extends EventBus {
    @Inject
    public AppComponent() {
    }
}
