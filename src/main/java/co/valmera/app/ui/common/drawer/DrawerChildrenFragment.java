/*
 * Shows a dialog listing the names of the children in the param_list argument. Tapping a name
 * hands that child to the pick callback, and the positive button runs the search callback.
 * Callbacks are set through setCallbacks before the dialog is shown, and each is checked for null
 * when it fires.
 */
package co.valmera.app.ui.common.drawer;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.data.model.base.StudentBaseModel;

import java.util.ArrayList;

/** A parent's children (param_list) to pick the one the app shows; or a button to link another. */
public class DrawerChildrenFragment extends DialogFragment {
    public static final String TAG = DrawerChildrenFragment.class.getSimpleName();

    public interface OnChildPicked {
        void onPick(StudentBaseModel child);
    }

    private OnChildPicked onPick;
    private Runnable onSearch;

    public void setCallbacks(OnChildPicked onPick, Runnable onSearch) {
        this.onPick = onPick;
        this.onSearch = onSearch;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // param_list must be present in the arguments; requireArguments throws when no arguments
        // were set.
        ArrayList<StudentBaseModel> children = requireArguments().getParcelableArrayList("param_list");
        String[] names = new String[children.size()];
        // names[i] mirrors children.get(i), so the tapped index which selects the matching child.
        for (int i = 0; i < names.length; i++) names[i] = children.get(i).getName();
        return new AlertDialog.Builder(requireContext())
                .setTitle("Your children")
                .setItems(names, (dialog, which) -> {
                    // AlertDialog list items dismiss the dialog after a tap, so picking a child
                    // also closes it.
                    if (onPick != null) onPick.onPick(children.get(which));
                })
                .setPositiveButton("Link a child", (dialog, which) -> {
                    if (onSearch != null) onSearch.run();
                })
                .create();
    }
}
