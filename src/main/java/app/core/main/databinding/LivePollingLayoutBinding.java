package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout live_polling_layout. */
public class LivePollingLayoutBinding extends ViewDataBinding {
    public LivePollingLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
