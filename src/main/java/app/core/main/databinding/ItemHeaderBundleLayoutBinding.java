/*
 * Binds the bundle header row's root view and declares no child view fields, so its views are
 * reached only through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout item_header_bundle_layout. */
public class ItemHeaderBundleLayoutBinding extends ViewDataBinding {
    public ItemHeaderBundleLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
