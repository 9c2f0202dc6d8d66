/*
 * Builds a RestrictionDialog from the four texts that back press and outside taps cannot dismiss,
 * and routes its confirm and cancel to a DialogCallback.
 */
package app.shared.core.ui.common.dialogs.message;

import app.shared.core.ui.common.dialogs.callbacks.DialogCallback;
import co.valmera.app.ui.common.utils.dialogs.RestrictionDialog;
import co.valmera.app.ui.common.utils.listeners.RestrictionDialogListener;

/** A RestrictionDialog answered through a DialogCallback (positive: confirm, negative: cancel). */
public class MessageDialog extends RestrictionDialog {
    public static final String TAG = "MessageDialog";

    public static MessageDialog newInstance(String negativeText, String positiveText, String title, String message) {
        MessageDialog dialog = new MessageDialog();
        // The arguments come from a dialog built by RestrictionDialog's own factory, so this
        // subclass gets the same bundle without repeating its keys.
        dialog.setArguments(RestrictionDialog.newInstance(negativeText, positiveText, title, message).getArguments());
        dialog.setCancelable(false);
        return dialog;
    }

    public void setDialogCallback(DialogCallback callback) {
        setListener(new RestrictionDialogListener() {
            @Override
            public void onConfirm() {
                callback.onPositiveClick();
            }

            @Override
            public void onCancel() {
                callback.onNegativeClick();
            }
        });
    }
}
