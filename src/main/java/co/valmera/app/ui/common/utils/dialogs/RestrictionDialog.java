/*
 * Keeps the title, message and button labels in the arguments bundle, so they survive the fragment
 * being recreated, while the listener is a plain field set by the caller. onCreateView fills both
 * texts and passes each button to bindButton, which hides it or wires its click.
 */
package co.valmera.app.ui.common.utils.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.utils.listeners.RestrictionDialogListener;
import co.valmera.kic.R;

/**
 * A title, a message and up to two buttons (an empty label hides its button). It can't be
 * cancelled from outside: only its buttons reach the listener.
 */
public class RestrictionDialog extends DialogFragment {
    public static final String TAG = "RestrictionDialog";
    private static final String NEGATIVE = "negative", POSITIVE = "positive", TITLE = "title", MESSAGE = "message";

    /**
     * This field is not kept in the arguments. After a recreation it stays null until setListener
     * is called again, and until then a button only dismisses the dialog.
     */
    private RestrictionDialogListener listener;

    public static RestrictionDialog newInstance(String negativeText, String positiveText, String title, String message) {
        Bundle args = new Bundle();
        args.putString(NEGATIVE, negativeText);
        args.putString(POSITIVE, positiveText);
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        RestrictionDialog dialog = new RestrictionDialog();
        dialog.setArguments(args);
        // Not cancelable, so back presses and taps outside the dialog do not close it.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setListener(RestrictionDialogListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_restriction, container, false);
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.tv_restriction_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.tv_restriction_message)).setText(args.getString(MESSAGE));
        bindButton(view.findViewById(R.id.b_restriction_negative), args.getString(NEGATIVE), false);
        bindButton(view.findViewById(R.id.b_restriction_positive), args.getString(POSITIVE), true);
        return view;
    }

    private void bindButton(TextView button, String label, boolean positive) {
        // TextUtils.isEmpty is true for both null and "", so a missing label also hides the
        // button.
        button.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        button.setText(label);
        // With a listener set, a click does not dismiss the dialog: onConfirm or onCancel has to
        // close it if it should close.
        button.setOnClickListener(v -> {
            if (listener == null) {
                dismiss();
            } else if (positive) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        });
    }
}
