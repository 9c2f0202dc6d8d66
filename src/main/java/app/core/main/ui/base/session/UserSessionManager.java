package app.core.main.ui.base.session;

import app.core.main.events.bus.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Session events (login, logout, expiry) go out on this bus. */
@Singleton
public class UserSessionManager extends EventBus {
    @Inject
    public UserSessionManager() {
    }
}
