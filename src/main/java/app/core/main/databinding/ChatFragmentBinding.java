/*
 * Gives the chat screen typed access to its message list, message input and send icon, all found
 * by id on the inflated root as the binding is built.
 */
package app.core.main.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.valmera.kic.R;

/** The data binding of layout chat_fragment. */
public class ChatFragmentBinding extends ViewDataBinding {
    public final RecyclerView rvChat;
    public final EditText etMessage;
    public final ImageView ivSend;

    /**
     * Each lookup returns null when the root's tree has no view with that id, and the final field
     * then keeps null.
     */
    public ChatFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        rvChat = root.findViewById(R.id.rvChat);
        etMessage = root.findViewById(R.id.etMessage);
        ivSend = root.findViewById(R.id.ivSend);
    }
}
