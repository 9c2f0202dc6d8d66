/*
 * Binds the chat list layout's root and declares no view fields, so its views are reached through
 * the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout rv_chat_layout. */
public class RvChatLayoutBinding extends ViewDataBinding {
    public RvChatLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
