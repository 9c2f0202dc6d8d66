/*
 * Binds the login pager fragment's root and declares no view fields, so its views are reached
 * through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout fragment_login_pager. */
public class FragmentLoginPagerBinding extends ViewDataBinding {
    public FragmentLoginPagerBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
