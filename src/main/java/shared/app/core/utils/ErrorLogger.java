package shared.app.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

/** Logs errors that a screen recovers from. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logError(Throwable error) {
        Log.e("ErrorLogger", String.valueOf(error), error);
    }

    public static void logException(Throwable error) {
        logError(error);
    }

    public static Drawable getDrawable(int drawableId, Context context) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    /** Amounts as India writes them: 1,23,456. */
    public static java.text.NumberFormat getNumberFormat() {
        return java.text.NumberFormat.getNumberInstance(new java.util.Locale("en", "IN"));
    }
}
