/*
 * Binds the video top menu layout's root and declares no view fields, so its views are reached
 * through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout video_top_menu_layout. */
public class VideoTopMenuLayoutBinding extends ViewDataBinding {
    public VideoTopMenuLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
