/*
 * Binds the second signup layout's root and declares no view fields, so its views are reached
 * through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout activity_signup_v2. */
public class ActivitySignupV2Binding extends ViewDataBinding {
    public ActivitySignupV2Binding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
