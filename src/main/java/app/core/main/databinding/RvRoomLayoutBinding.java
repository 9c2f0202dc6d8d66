/*
 * Gives a room list row typed access to its participant name text, looked up by id on the row's
 * root when the binding is built.
 */
package app.core.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.valmera.kic.R;

/** The data binding of layout rv_room_layout. */
public class RvRoomLayoutBinding extends ViewDataBinding {
    public final TextView tvParticipantName;

    /**
     * The field stays null if the row's tree has no view with that id.
     */
    public RvRoomLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvParticipantName = root.findViewById(R.id.tvParticipantName);
    }
}
