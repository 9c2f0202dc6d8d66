/*
 * Binds the section row's root view and declares no child view fields, so its views are reached
 * through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout item_section_layout. */
public class ItemSectionLayoutBinding extends ViewDataBinding {
    public ItemSectionLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
