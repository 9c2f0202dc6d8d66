package shared.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

/** Logs errors that a screen recovers from; also two small view helpers the screens share. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void copyToClipboard(android.content.Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("link", text == null ? "" : text));
    }

    /** Opens the address in a browser; an empty one does nothing. */
    public static void openUrl(android.content.Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        } catch (RuntimeException e) {
            logError(e);
        }
    }

    /** Logs a caught exception locally and to the crash reporter. */
    public static void logException(Throwable error) {
        logError(error);
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(error);
    }

    public static void logError(Throwable error) {
        Log.e("ErrorLogger", String.valueOf(error), error);
    }

    /** Files sent as attachments may be up to 40 MB. */
    public static boolean isWithinSizeLimit(java.io.File file) {
        return file.length() <= 40L * 1024 * 1024;
    }

    public static Drawable getDrawable(int drawableId, Context context) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    /** Amounts as India writes them: 1,23,456. */
    public static java.text.NumberFormat getNumberFormat() {
        return java.text.NumberFormat.getNumberInstance(new java.util.Locale("en", "IN"));
    }

    /** Offers the link to the apps that share text. */
    public static void shareLink(Activity activity, String link) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
