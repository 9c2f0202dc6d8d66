package co.valmera.app.utils;

import android.util.Log;

/** Logs what went wrong without stopping the screen. */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void log(Throwable e) {
        logException(e);
    }
}
