package common.app.core.ui.common.input.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import common.app.core.ui.common.input.listener.TopicDialogListener;

/** Asks for one line of text (a class topic); the listener decides whether it closes. */
public class TopicDialogFragment extends DialogFragment {
    public static final String TAG = "TopicDialogFragment";

    private TopicDialogListener listener;
    private EditText input;

    public static TopicDialogFragment newInstance(String title, String negative, String positive, String hint, boolean cancelable, String text) {
        Bundle args = new Bundle();
        args.putStringArray("texts", new String[]{title, negative, positive, hint, text});
        args.putBoolean("cancelable", cancelable);
        TopicDialogFragment fragment = new TopicDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(TopicDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] texts = requireArguments().getStringArray("texts");
        setCancelable(requireArguments().getBoolean("cancelable"));
        input = new EditText(requireContext());
        input.setHint(texts[3]);
        input.setText(texts[4]);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(texts[0])
                .setView(input)
                .setNegativeButton(texts[1], null)
                .setPositiveButton(texts[2], null)
                .create();
        // The buttons report to the listener instead of closing the dialog themselves.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> listener.onDone(input.getText().toString().trim()));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> listener.onCancel(input.getText().toString()));
        });
        return dialog;
    }
}
