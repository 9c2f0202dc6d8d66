/*
 * Gives a raised-hand row typed access to the name text and the accept and end buttons, each found
 * by id on the row's root when the binding is built.
 */
package app.core.main.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.valmera.kic.R;

/** The data binding of layout item_raised_hand. */
public class ItemRaisedHandBinding extends ViewDataBinding {
    public final TextView tvRaisedName;
    public final Button bAcceptHand;
    public final Button bEndHand;

    /**
     * The two buttons are only looked up here; any click handling must be attached by whoever
     * holds this binding.
     */
    public ItemRaisedHandBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvRaisedName = root.findViewById(R.id.tvRaisedName);
        bAcceptHand = root.findViewById(R.id.bAcceptHand);
        bEndHand = root.findViewById(R.id.bEndHand);
    }
}
