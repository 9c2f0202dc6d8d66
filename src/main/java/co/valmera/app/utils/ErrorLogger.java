package co.valmera.app.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/** Logs a caught exception locally and to the crash reporter. */
public final class ErrorLogger {
    private ErrorLogger() {}

    public static void logException(Throwable throwable) {
        Timber.e(throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
