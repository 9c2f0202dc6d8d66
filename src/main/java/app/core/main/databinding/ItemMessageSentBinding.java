package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout item_message_sent. */
public class ItemMessageSentBinding extends ViewDataBinding {
    public ItemMessageSentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
