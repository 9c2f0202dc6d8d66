/*
 * Wires UnpaidFragment's view fields and two click handlers from a source view, and undoes that
 * wiring in unbind. The constructor looks up and casts each id, so a missing view or wrong type
 * fails at once with a message naming the field. tv_filter and layout_search get debounced
 * listeners that call onFilterClicked and onSearchClicked. Their views are kept so unbind can
 * detach those listeners. unbind may run once: it nulls every field and listener, and a second
 * call throws.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.kic.R;

// ButterKnife's binding of UnpaidFragment, written by hand as for CreditInfoActivity.
public class UnpaidFragment_ViewBinding implements Unbinder {
  private UnpaidFragment target;
  /**
   * Kept only so unbind can remove the click listeners after the fields are nulled.
   */
  private View viewLayoutSearch;
  private View viewFilter;

  public UnpaidFragment_ViewBinding(final UnpaidFragment target, View source) {
    this.target = target;

    target.recyclerUnpaid = Utils.findRequiredViewAsType(source, R.id.recycler_unpaid, "field 'recyclerUnpaid'", RecyclerView.class);
    target.tv_no_transactions = Utils.findRequiredViewAsType(source, R.id.tv_no_transactions, "field 'tv_no_transactions'", TextView.class);
    target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
    target.tv_total_label = Utils.findRequiredViewAsType(source, R.id.tv_total_label, "field 'tv_total_label'", TextView.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
    View view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tv_filter' and method 'onFilterClicked'");
    target.tv_filter = Utils.castView(view, R.id.tv_filter, "field 'tv_filter'", TextView.class);
    viewFilter = view;
    // DebouncingOnClickListener ignores further taps until the main thread has handled the first,
    // so a quick double tap reaches onFilterClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
    target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    viewLayoutSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClicked();
      }
    });
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    // No type check here: these two fields take their views as plain View.
    target.searchLayout = Utils.findRequiredView(source, R.id.search_layout, "field 'searchLayout'");
    target.llHeader = Utils.findRequiredView(source, R.id.ll_header, "field 'llHeader'");
  }

  @Override
  public void unbind() {
    UnpaidFragment target = this.target;
    // Clearing target first makes any later unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerUnpaid = null;
    target.tv_no_transactions = null;
    target.tv_total_amount = null;
    target.tv_total_label = null;
    target.swipe_refresh_layout = null;
    target.nestedScrollView = null;
    target.tv_filter = null;
    target.layout_search = null;
    target.search_view = null;
    target.tv_search = null;
    target.searchLayout = null;
    target.llHeader = null;

    // Removing the listeners stops the views holding the anonymous classes that reference the
    // fragment.
    viewFilter.setOnClickListener(null);
    viewFilter = null;
    viewLayoutSearch.setOnClickListener(null);
    viewLayoutSearch = null;
  }
}
