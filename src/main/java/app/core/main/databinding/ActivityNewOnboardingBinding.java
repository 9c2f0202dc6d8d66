/*
 * Binds the onboarding layout's root view and declares no child view fields, so its views are
 * reached only through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout activity_new_onboarding. */
public class ActivityNewOnboardingBinding extends ViewDataBinding {
    public ActivityNewOnboardingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
