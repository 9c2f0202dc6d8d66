package app.core.main.ui.base.offline.download;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Holds the app's socket connection for chat and live events. */
@Singleton
public class AppSocketManager {
    @Inject
    public AppSocketManager() {
    }
}
