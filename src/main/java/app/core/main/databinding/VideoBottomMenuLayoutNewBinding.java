/*
 * Binds the video bottom menu layout's root view and declares no child view fields, so its views
 * are reached through the root.
 */
package app.core.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of layout video_bottom_menu_layout_new. */
public class VideoBottomMenuLayoutNewBinding extends ViewDataBinding {
    public VideoBottomMenuLayoutNewBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
