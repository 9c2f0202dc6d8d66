/*
 * Binds the settings fragment's root and declares no view fields, so its views are reached through
 * the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout settings_fragment. */
public class SettingsFragmentBinding extends ViewDataBinding {
    public SettingsFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
