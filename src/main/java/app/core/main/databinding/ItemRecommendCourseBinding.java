/*
 * Binds the recommended-course row's root and declares no view fields, so its views are reached
 * through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout item_recommend_course. */
public class ItemRecommendCourseBinding extends ViewDataBinding {
    public ItemRecommendCourseBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
