/*
 * Four constructors chain into the last one, filling in a "CANCEL" negative label and cancelable
 * true where the caller leaves them out. That constructor sets the content, then wires each button
 * to dismiss first and then call the listener with the dialogId, so one listener can tell several
 * dialogs apart.
 */
package co.valmera.app.ui.base.common.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with an icon, a title, a message and a positive button, and a negative button when
 * showNegative is set. Each button closes it and tells the listener, with the dialog's id.
 */
public class ConfirmationDialog extends AlertDialog {
    public interface ConfirmDialogListener {
        void onPositiveClick(int dialogId);

        void onNegativeClick(int dialogId);
    }

    /** With a Cancel button. */
    public ConfirmationDialog(Context context, int dialogId, int iconRes, String title, String message,
                              String positiveText, ConfirmDialogListener listener) {
        // Passes showNegative true, so this form always has a negative button.
        this(context, dialogId, iconRes, title, message, positiveText, listener, true, "CANCEL");
    }

    public ConfirmationDialog(Context context, int dialogId, int iconRes, String title, String message,
                              String positiveText, ConfirmDialogListener listener, boolean showNegative) {
        this(context, dialogId, iconRes, title, message, positiveText, listener, showNegative, "CANCEL", true);
    }

    public ConfirmationDialog(Context context, int dialogId, int iconRes, String title, String message,
                              String positiveText, ConfirmDialogListener listener, boolean showNegative,
                              String negativeText) {
        this(context, dialogId, iconRes, title, message, positiveText, listener, showNegative, negativeText, true);
    }

    public ConfirmationDialog(Context context, int dialogId, int iconRes, String title, String message,
                              String positiveText, ConfirmDialogListener listener, boolean showNegative,
                              String negativeText, boolean cancelable) {
        super(context);
        setIcon(iconRes);
        setTitle(title);
        setMessage(message);
        // Cancelling the dialog, when cancelable, calls neither listener method.
        setCancelable(cancelable);
        setButton(DialogInterface.BUTTON_POSITIVE, positiveText, (dialog, which) -> {
            dialog.dismiss();
            // The listener is called without a null check, so it must be set whenever the positive
            // button can be pressed.
            listener.onPositiveClick(dialogId);
        });
        // Without the negative button onNegativeClick is never called.
        if (showNegative) {
            setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, (dialog, which) -> {
                dialog.dismiss();
                listener.onNegativeClick(dialogId);
            });
        }
    }
}
