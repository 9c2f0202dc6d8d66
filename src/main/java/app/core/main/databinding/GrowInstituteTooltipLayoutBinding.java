/*
 * Binds the tooltip layout's root view and declares no child view fields, so its views are reached
 * only through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout grow_institute_tooltip_layout. */
public class GrowInstituteTooltipLayoutBinding extends ViewDataBinding {
    public GrowInstituteTooltipLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
