package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout rv_room_layout. */
public class RvRoomLayoutBinding extends ViewDataBinding {
    public RvRoomLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
