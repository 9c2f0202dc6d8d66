package shared.app.core.utils;

import android.util.Log;

/** Logs errors that a screen recovers from. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logError(Throwable error) {
        Log.e("ErrorLogger", String.valueOf(error), error);
    }
}
