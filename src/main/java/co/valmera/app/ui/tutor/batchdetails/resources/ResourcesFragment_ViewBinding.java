/*
 * Connects a ResourcesFragment to its inflated layout for ButterKnife. The constructor looks up
 * each view by id, stores it in the matching fragment field and wires four click listeners to
 * fragment methods; unbind undoes all of it. Every lookup is required, so a layout lacking any of
 * these ids fails during binding with an exception naming the field or method. unbind must run
 * once, after the views are no longer used, because a second call throws.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.kic.R;

public class ResourcesFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is how a second unbind is detected.
   */
  public ResourcesFragment target;
  private View[] clickViews;

  public ResourcesFragment_ViewBinding(ResourcesFragment target, View source) {
    this.target = target;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class, and
    // the description string names the field in that message.
    target.iv_filter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'iv_filter'", android.widget.ImageView.class);
    target.tv_filter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'tv_filter'", android.widget.TextView.class);
    target.common_search_view = Utils.findRequiredViewAsType(source, R.id.common_search_view, "field 'common_search_view'", android.widget.LinearLayout.class);
    target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", androidx.recyclerview.widget.RecyclerView.class);
    target.ll_no_resources = Utils.findRequiredViewAsType(source, R.id.ll_no_resources, "field 'll_no_resources'", android.view.View.class);
    target.ll_resource_parent = Utils.findRequiredViewAsType(source, R.id.ll_resource_parent, "field 'll_resource_parent'", android.view.View.class);
    target.layout_section = Utils.findRequiredViewAsType(source, R.id.layout_section, "field 'layout_section'", android.view.View.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", android.widget.TextView.class);
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", androidx.appcompat.widget.SearchView.class);
    target.layout_header = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layout_header'", android.view.View.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", android.widget.LinearLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", android.widget.TextView.class);
    target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", android.widget.TextView.class);
    // The field name differs from its id here: nestedScrollView binds nested_scroll_view.
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", androidx.core.widget.NestedScrollView.class);
    target.button_add_resource = Utils.findRequiredViewAsType(source, R.id.button_add_resource, "field 'button_add_resource'", android.widget.Button.class);
    target.ll_filter = Utils.findRequiredViewAsType(source, R.id.ll_filter, "field 'll_filter'", android.widget.LinearLayout.class);
    target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", android.widget.LinearLayout.class);
    target.ll_sort_type = Utils.findRequiredViewAsType(source, R.id.ll_sort_type, "field 'll_sort_type'", android.widget.LinearLayout.class);
    target.tv_sort_type = Utils.findRequiredViewAsType(source, R.id.tv_sort_type, "field 'tv_sort_type'", android.widget.TextView.class);
    target.tv_header_text = Utils.findRequiredViewAsType(source, R.id.tv_header_text, "field 'tv_header_text'", android.widget.TextView.class);
    target.tv_heading = Utils.findRequiredViewAsType(source, R.id.tv_heading, "field 'tv_heading'", android.widget.TextView.class);
    // The lambdas call the target captured at binding. unbind removes them by clearing the
    // listeners on clickViews.
    Utils.findRequiredView(source, R.id.iv_filter, "method 'onFilterClick'").setOnClickListener(v -> target.onFilterClick());
    Utils.findRequiredView(source, R.id.tv_search, "method 'onSearchClicked'").setOnClickListener(v -> target.onSearchClicked());
    Utils.findRequiredView(source, R.id.ll_sort_type, "method 'onSortClicked'").setOnClickListener(v -> target.onSortClicked());
    Utils.findRequiredView(source, R.id.button_add_resource, "method 'onAddFolderClicked'").setOnClickListener(v -> target.onAddFolderClicked());
    // Keeps the four clickable views, in the order their listeners were set above, so unbind can
    // clear those listeners.
    clickViews = new View[]{source.findViewById(R.id.iv_filter), source.findViewById(R.id.tv_search), source.findViewById(R.id.ll_sort_type), source.findViewById(R.id.button_add_resource)};
  }

  @Override
  public void unbind() {
    ResourcesFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    for (View view : clickViews) {
      // Removing the listeners drops the lambdas that hold the fragment, so these views no longer
      // reference it.
      view.setOnClickListener(null);
    }
    // Nulling every field lets the fragment let go of its views; any later use of these fields by
    // the fragment sees null.
    target.iv_filter = null;
    target.tv_filter = null;
    target.common_search_view = null;
    target.recycler_view = null;
    target.ll_no_resources = null;
    target.ll_resource_parent = null;
    target.layout_section = null;
    target.tv_search = null;
    target.search_view = null;
    target.layout_header = null;
    target.swipe_refresh_layout = null;
    target.ll_help_videos = null;
    target.tv_title = null;
    target.tv_empty_sub_msg = null;
    target.nestedScrollView = null;
    target.button_add_resource = null;
    target.ll_filter = null;
    target.layout_search = null;
    target.ll_sort_type = null;
    target.tv_sort_type = null;
    target.tv_header_text = null;
    target.tv_heading = null;
  }
}
