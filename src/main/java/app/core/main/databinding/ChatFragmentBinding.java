package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout chat_fragment. */
public class ChatFragmentBinding extends ViewDataBinding {
    public ChatFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
