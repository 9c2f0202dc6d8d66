/*
 * Gives a received-message row typed access to its sender and message text views, both looked up
 * by id on the row's root when the binding is built.
 */
package app.core.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.valmera.kic.R;

/** The data binding of layout item_message_received. */
public class ItemMessageReceivedBinding extends ViewDataBinding {
    public final TextView tvSender;
    public final TextView tvMessage;

    /**
     * A view missing from the row's tree leaves its field null.
     */
    public ItemMessageReceivedBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvSender = root.findViewById(R.id.tvSender);
        tvMessage = root.findViewById(R.id.tvMessage);
    }
}
