/*
 * newInstance stores every text in the arguments, which onCreateDialog reads back, so they survive
 * re-creation of the dialog. The listener and the input are plain fields and are not restored.
 * After a re-creation, OK does nothing and Cancel only closes the dialog until setListener is
 * called again.
 */
package module.app.core.ui.common.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.valmera.kic.R;

import module.app.core.ui.common.widgets.listener.TopicDialogListener;

/**
 * A dialog that asks for one line of text: a title, the input with a hint (prefilled), and cancel
 * and OK buttons. OK hands the text to the listener and leaves closing to it.
 */
public class TopicDialogFragment extends DialogFragment {
    /**
     * Used by callers as the fragment tag when showing the dialog.
     */
    public static final String TAG = TopicDialogFragment.class.getSimpleName();

    private TopicDialogListener listener;
    private EditText input;

    public static TopicDialogFragment newInstance(String title, String cancelText, String okText, String hint, boolean multiLine, String prefill) {
        TopicDialogFragment fragment = new TopicDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("cancel", cancelText);
        args.putString("ok", okText);
        args.putString("hint", hint);
        args.putBoolean("multiLine", multiLine);
        args.putString("prefill", prefill);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(TopicDialogListener listener) {
        this.listener = listener;
    }

    public void setInputText(String text) {
        // Works only after onCreateDialog has built the input; an earlier call is dropped.
        if (input != null) input.setText(text);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        input = new EditText(requireContext());
        input.setId(R.id.topic_input);
        input.setHint(args.getString("hint"));
        // When multiLine is false the input stays a single-line text field.
        input.setInputType(InputType.TYPE_CLASS_TEXT | (args.getBoolean("multiLine") ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        input.setText(args.getString("prefill"));
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setView(input)
                .setNegativeButton(args.getString("cancel"), null)
                .setPositiveButton(args.getString("ok"), null)
                .create();
        // The buttons' own listeners, so that OK with an empty text leaves the dialog open.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                // The text is trimmed before it is handed over. The dialog does not close itself
                // here, so the listener decides when to call dismiss.
                if (listener != null) listener.onSubmit(input.getText().toString().trim());
            });
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                // With a listener, closing is left to onCancel, which receives the cancel label.
                // Without one, the dialog closes itself.
                if (listener != null) listener.onCancel(args.getString("cancel"));
                else dismiss();
            });
        });
        return dialog;
    }
}
