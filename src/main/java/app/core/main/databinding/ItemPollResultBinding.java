/*
 * Binds the poll result row's root view and declares no child view fields, so its views are
 * reached through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout item_poll_result. */
public class ItemPollResultBinding extends ViewDataBinding {
    public ItemPollResultBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
