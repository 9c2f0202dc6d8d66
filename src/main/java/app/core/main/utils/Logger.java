package app.core.main.utils;

import timber.log.Timber;

/** Sends the app's log lines through Timber. */
public class Logger {
    public static void init() {
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    public static void log(String message) {
        Timber.d(message);
    }
}
