package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout item_raised_hand. */
public class ItemRaisedHandBinding extends ViewDataBinding {
    public ItemRaisedHandBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
