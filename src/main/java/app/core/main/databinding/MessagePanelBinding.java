/*
 * Binds the message panel's root view and declares no child view fields, so its views are reached
 * through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout message_panel. */
public class MessagePanelBinding extends ViewDataBinding {
    public MessagePanelBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
