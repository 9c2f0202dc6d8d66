/*
 * Gives the room fragment typed access to its list of participants, found by id on the inflated
 * root when the binding is built.
 */
package app.core.main.databinding;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.valmera.kic.R;

/** The data binding of layout room_fragment. */
public class RoomFragmentBinding extends ViewDataBinding {
    public final RecyclerView rvRoom;

    /**
     * The list is null if the root's tree has no view with that id.
     */
    public RoomFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        rvRoom = root.findViewById(R.id.rvRoom);
    }
}
