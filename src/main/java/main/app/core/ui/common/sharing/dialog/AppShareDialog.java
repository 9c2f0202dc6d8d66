/*
 * Builds the alert dialog that asks the user to share the app, with title and message taken from
 * the sharing data. Share records the data's event when there is one, passes the link to
 * ErrorLogger.shareLink, then tells the listener. Later only closes the dialog.
 */
package main.app.core.ui.common.sharing.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import co.valmera.app.data.analytics.AnalyticsHelper;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import main.app.core.ui.common.sharing.AppShareListener;
import shared.app.core.utils.ErrorLogger;

/** The prompt to share the app: Share sends its event and offers the link to the sharing apps. */
public class AppShareDialog {
    public static final Factory dialogFactory = new Factory();

    public static class Factory {
        public AlertDialog create(Activity activity, AppSharingData data, AppShareListener listener) {
            return new AlertDialog.Builder(activity)
                    .setTitle(data.getTitle())
                    .setMessage(data.getMessage())
                    .setPositiveButton("Share", (dialog, which) -> {
                        // Without event data no event is recorded, but the link is still shared.
                        if (data.getCleverTapEventData() != null) {
                            AnalyticsHelper.INSTANCE.trackEvent(activity, data.getCleverTapEventData().getEventName());
                        }
                        ErrorLogger.shareLink(activity, data.getLink());
                        // The listener is optional and is told only after the link has been handed
                        // on.
                        if (listener != null) listener.onAppShared(data.getLink());
                    })
                    .setNegativeButton("Later", null)
                    .create();
        }
    }
}
