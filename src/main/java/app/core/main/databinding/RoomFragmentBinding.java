package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout room_fragment. */
public class RoomFragmentBinding extends ViewDataBinding {
    public RoomFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
