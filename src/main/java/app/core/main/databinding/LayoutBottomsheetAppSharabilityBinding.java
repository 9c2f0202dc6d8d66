/*
 * Binds the app-sharing bottom sheet's root view and declares no child view fields, so its views
 * are reached only through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout layout_bottomsheet_app_sharability. */
public class LayoutBottomsheetAppSharabilityBinding extends ViewDataBinding {
    public LayoutBottomsheetAppSharabilityBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
