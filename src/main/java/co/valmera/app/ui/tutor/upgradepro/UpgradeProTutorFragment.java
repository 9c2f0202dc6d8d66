/*
 * A dialog offering the premium plan whose Upgrade button opens the Intercom message composer,
 * prefilled with the same premium text the dialog shows; Later only dismisses it.
 */
package co.valmera.app.ui.tutor.upgradepro;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.valmera.kic.R;

import io.intercom.android.sdk.Intercom;

/** Offers a tutor the premium plan: Upgrade opens the support chat with the request. */
public class UpgradeProTutorFragment extends DialogFragment {
    /**
     * The class's simple name, usable as the fragment tag.
     */
    public static final String TAG = UpgradeProTutorFragment.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message and the composer's prefill both come from str_get_premium_text_new, so
        // editing that string changes both.
        return new AlertDialog.Builder(requireContext())
                .setTitle("Upgrade to Pro")
                .setMessage(R.string.str_get_premium_text_new)
                .setPositiveButton("Upgrade", (dialog, which) -> Intercom.client().displayMessageComposer(getString(R.string.str_get_premium_text_new)))
                .setNegativeButton("Later", null)
                .create();
    }
}
