/*
 * Gives a poll option row typed access to three text views, for the option's name, text and
 * percentage, each looked up by id on the row's root as the binding is built.
 */
package app.core.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.valmera.kic.R;

/** The data binding of layout item_poll_option. */
public class ItemPollOptionBinding extends ViewDataBinding {
    public final TextView tvOptionName;
    public final TextView tvOptionText;
    public final TextView tvOptionPercent;

    /**
     * Any id absent from the row's tree leaves that field null, and since the fields are final it
     * stays null.
     */
    public ItemPollOptionBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvOptionName = root.findViewById(R.id.tvOptionName);
        tvOptionText = root.findViewById(R.id.tvOptionText);
        tvOptionPercent = root.findViewById(R.id.tvOptionPercent);
    }
}
