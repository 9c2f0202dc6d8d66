/*
 * Binds the views of a tests fragment's layout to the fragment's fields by id. It also wires taps
 * on the add-test button and on the search text to onAddTestClicked and onSearchClicked. All
 * binding happens in the constructor, and each lookup is required, so a layout that lacks one of
 * these ids, or holds a view of another type under it, fails there. unbind reverses the work: it
 * removes both click listeners and sets every bound field to null, and a second call throws.
 */
package co.valmera.app.ui.tutor.batchdetails.tests;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.kic.R;

/**
 * Keeps the fragment in target and the clicked views in clickViews from construction until unbind.
 */
public class BatchDetailsTestsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target means the bindings were already cleared.
   */
  public BatchDetailsTestsFragment target;
  /**
   * The two views that get click listeners, kept so unbind can remove those listeners without
   * another lookup.
   */
  private View[] clickViews;

  public BatchDetailsTestsFragment_ViewBinding(BatchDetailsTestsFragment target, View source) {
    this.target = target;
    // findRequiredViewAsType finds the id in source and casts the view to the stated class. The
    // quoted text names the field in the error raised when the view is missing or of another type.
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class);
    target.rv_tests = Utils.findRequiredViewAsType(source, R.id.rv_tests, "field 'rv_tests'", androidx.recyclerview.widget.RecyclerView.class);
    target.ll_no_tests = Utils.findRequiredViewAsType(source, R.id.ll_no_tests, "field 'll_no_tests'", android.view.View.class);
    target.cl_header = Utils.findRequiredViewAsType(source, R.id.cl_header, "field 'cl_header'", androidx.coordinatorlayout.widget.CoordinatorLayout.class);
    target.btn_add_test = Utils.findRequiredViewAsType(source, R.id.btn_add_test, "field 'btn_add_test'", android.widget.Button.class);
    // Field and id names differ here and in several lines below, such as progressBar from
    // progress_bar and tvPoints from tv_points_pp. Renaming an id means changing the matching line
    // here.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", android.widget.ProgressBar.class);
    target.ll_win_card = Utils.findRequiredViewAsType(source, R.id.ll_win_card, "field 'll_win_card'", androidx.cardview.widget.CardView.class);
    target.ll_challenges = Utils.findRequiredViewAsType(source, R.id.ll_challenges, "field 'll_challenges'", android.widget.LinearLayout.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", android.widget.LinearLayout.class);
    target.tv_challenges = Utils.findRequiredViewAsType(source, R.id.tv_challenges, "field 'tv_challenges'", android.widget.TextView.class);
    // ivWinCardPoints is bound from iv_winning_points and tvWinCardPoints from tv_win_section.
    target.ivWinCardPoints = Utils.findRequiredViewAsType(source, R.id.iv_winning_points, "field 'ivWinCardPoints'", android.widget.ImageView.class);
    target.tvWinCardPoints = Utils.findRequiredViewAsType(source, R.id.tv_win_section, "field 'tvWinCardPoints'", android.widget.TextView.class);
    target.ivPoints = Utils.findRequiredViewAsType(source, R.id.iv_price_tag, "field 'ivPoints'", android.widget.ImageView.class);
    target.ivBottomPoints = Utils.findRequiredViewAsType(source, R.id.iv_bottom_points, "field 'ivBottomPoints'", android.widget.ImageView.class);
    target.ivRank = Utils.findRequiredViewAsType(source, R.id.iv_rank, "field 'ivRank'", android.widget.ImageView.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", android.widget.ImageView.class);
    target.tvRank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'tvRank'", android.widget.TextView.class);
    target.textRank = Utils.findRequiredViewAsType(source, R.id.text_rank, "field 'textRank'", android.widget.TextView.class);
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.tv_points_pp, "field 'tvPoints'", android.widget.TextView.class);
    target.textPoints = Utils.findRequiredViewAsType(source, R.id.text_points, "field 'textPoints'", android.widget.TextView.class);
    target.rlBackgroundImage = Utils.findRequiredViewAsType(source, R.id.rl_background_image, "field 'rlBackgroundImage'", android.widget.RelativeLayout.class);
    target.tvScoreboard = Utils.findRequiredViewAsType(source, R.id.tv_scoreboard, "field 'tvScoreboard'", android.widget.TextView.class);
    target.tvWinPoints = Utils.findRequiredViewAsType(source, R.id.tv_winner, "field 'tvWinPoints'", android.widget.TextView.class);
    target.rlWinPoints = Utils.findRequiredViewAsType(source, R.id.rl_win_points, "field 'rlWinPoints'", android.widget.RelativeLayout.class);
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", androidx.appcompat.widget.SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", android.widget.TextView.class);
    target.ll_item_batch_test_header = Utils.findRequiredViewAsType(source, R.id.ll_item_batch_test_header, "field 'll_item_batch_test_header'", android.widget.LinearLayout.class);
    target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", android.widget.TextView.class);
    target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", android.widget.LinearLayout.class);
    target.rl_tests_present = Utils.findRequiredViewAsType(source, R.id.rl_tests_present, "field 'rl_tests_present'", android.widget.RelativeLayout.class);
    target.ll_upper_data = Utils.findRequiredViewAsType(source, R.id.ll_upper_data, "field 'll_upper_data'", android.widget.LinearLayout.class);
    // rv_swipe_refresh is a second SwipeRefreshLayout, separate from swipe_refresh_layout above.
    target.rv_swipe_refresh = Utils.findRequiredViewAsType(source, R.id.rv_swipe_refresh, "field 'rv_swipe_refresh'", androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class);
    // The lambdas capture target, so taps keep reaching the fragment until unbind removes the
    // listeners.
    Utils.findRequiredView(source, R.id.btn_add_test, "method 'onAddTestClicked'").setOnClickListener(v -> target.onAddTestClicked());
    Utils.findRequiredView(source, R.id.tv_search, "method 'onSearchClicked'").setOnClickListener(v -> target.onSearchClicked());
    // Both ids already passed required lookups above, so neither entry is null when unbind loops
    // over them.
    clickViews = new View[]{source.findViewById(R.id.btn_add_test), source.findViewById(R.id.tv_search)};
  }

  @Override
  public void unbind() {
    BatchDetailsTestsFragment target = this.target;
    // Guards against a second unbind; target is cleared on the next line, so any later call lands
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Listeners are removed first because their lambdas still refer to the fragment.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    // Nulling each field lets the views be collected while the fragment object lives on. A field
    // bound in the constructor must also be cleared in this list.
    target.swipe_refresh_layout = null;
    target.rv_tests = null;
    target.ll_no_tests = null;
    target.cl_header = null;
    target.btn_add_test = null;
    target.progressBar = null;
    target.ll_win_card = null;
    target.ll_challenges = null;
    target.ll_help_videos = null;
    target.tv_challenges = null;
    target.ivWinCardPoints = null;
    target.tvWinCardPoints = null;
    target.ivPoints = null;
    target.ivBottomPoints = null;
    target.ivRank = null;
    target.ivNext = null;
    target.tvRank = null;
    target.textRank = null;
    target.tvPoints = null;
    target.textPoints = null;
    target.rlBackgroundImage = null;
    target.tvScoreboard = null;
    target.tvWinPoints = null;
    target.rlWinPoints = null;
    target.search_view = null;
    target.tv_search = null;
    target.ll_item_batch_test_header = null;
    target.tv_empty_sub_msg = null;
    target.layout_search = null;
    target.rl_tests_present = null;
    target.ll_upper_data = null;
    target.rv_swipe_refresh = null;
  }
}
