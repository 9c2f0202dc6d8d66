/*
 * Builds an alert dialog showing a sharing payload's title and message. Its Share button logs the
 * payload's analytics event when one is attached, then opens the system chooser with a plain-text
 * send intent carrying the message, then calls the listener. Cancel only closes the dialog.
 */
package app.core.main.ui.common.sharing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.core.main.ui.common.sharing.ResourceActionsListener;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import shared.app.core.data.analytics.EventTracker;

import java.util.HashMap;

/** Offers to share a resource's message through the apps on the device. */
public class ShareDialog {
    /**
     * The class keeps no state, so this one instance serves every caller.
     */
    public static final ShareDialog builder = new ShareDialog();

    public Dialog create(Context context, AppSharingData data, ResourceActionsListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(data.getDetails().getTitle())
                .setMessage(data.getMessage())
                .setPositiveButton("Share", (d, w) -> {
                    if (data.getCleverTapEventData() != null) {
                        EventTracker.INSTANCE.trackAction(data.getCleverTapEventData().getEventName(),
                                data.getCleverTapEventData().getProperties() == null
                                        ? new HashMap<>() : data.getCleverTapEventData().getProperties(), context);
                    }
                    context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, data.getMessage()), "Share"));
                    // Runs as soon as the chooser opens, not after an app is picked, and the
                    // listener must not be null.
                    listener.onShared();
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
