/*
 * Binds ChatsListFragment's view fields from one source view and wires a single click: tapping
 * tvSearch calls onSearchClicked. Every lookup is required, so the constructor throws on the first
 * missing id or wrong view type, with a message naming the field. unbind reverses this once. It
 * drops the target first so a repeat call throws, removes the search listener, then nulls every
 * field so the fragment stops referencing the old views.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.kic.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** ButterKnife's binding of ChatsListFragment's @BindView fields and its @OnClick, made by hand. */
public class ChatsListFragment_ViewBinding implements Unbinder {
  private ChatsListFragment target;
  /**
   * The same view as tvSearch, kept apart so unbind can remove its listener without going through
   * the target's field.
   */
  private View searchClick;

  public ChatsListFragment_ViewBinding(final ChatsListFragment target, View source) {
    this.target = target;
    target.recyclerViewConversations = Utils.findRequiredViewAsType(source, R.id.conversationsList, "field 'recyclerViewConversations'", RecyclerView.class);
    target.rvDisappearingGroup = Utils.findRequiredViewAsType(source, R.id.disappearingGroupsList, "field 'rvDisappearingGroup'", RecyclerView.class);
    target.svBatches = Utils.findRequiredViewAsType(source, R.id.batches_search, "field 'svBatches'", SearchView.class);
    // ll_no_chat is taken as a plain View, so no cast is checked for it.
    target.ll_no_chat = Utils.findRequiredView(source, R.id.no_chat_layout, "field 'll_no_chat'");
    target.llSearchLayout = Utils.findRequiredViewAsType(source, R.id.llSearchLayout, "field 'llSearchLayout'", LinearLayout.class);
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.llHelpVideos, "field 'll_help_videos'", LinearLayout.class);
    target.tvMessages = Utils.findRequiredViewAsType(source, R.id.tvMessages, "field 'tvMessages'", TextView.class);
    target.tvStudentGroups = Utils.findRequiredViewAsType(source, R.id.tvStudentGroups, "field 'tvStudentGroups'", TextView.class);
    target.rvUnRepliedConversations = Utils.findRequiredViewAsType(source, R.id.rvUnRepliedConversations, "field 'rvUnRepliedConversations'", RecyclerView.class);
    // Field names and ids differ here and below (swipeLayout, tvUnReadConversationTitle,
    // llUnReadConversationsContainer), so a layout change must follow the id, not the field name.
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.fabChat = Utils.findRequiredViewAsType(source, R.id.fabChat, "field 'fabChat'", FloatingActionButton.class);
    target.llDisappearingGroupsContainer = Utils.findRequiredViewAsType(source, R.id.llDisappearingGroupsContainer, "field 'llDisappearingGroupsContainer'", LinearLayout.class);
    target.tvDisappearingGroupTitle = Utils.findRequiredViewAsType(source, R.id.tvDisappearingGroupTitle, "field 'tvDisappearingGroupTitle'", TextView.class);
    target.tvUnreadConversationTitle = Utils.findRequiredViewAsType(source, R.id.tvUnReadConversationTitle, "field 'tvUnreadConversationTitle'", TextView.class);
    target.llUnRepliedConversationContainer = Utils.findRequiredViewAsType(source, R.id.llUnReadConversationsContainer, "field 'llUnRepliedConversationContainer'", LinearLayout.class);
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tvHeaderTitle, "field 'tvHeaderTitle'", TextView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'llHeader'", LinearLayout.class);
    // A plain listener, not a debounced one, so every tap calls onSearchClicked.
    searchClick = target.tvSearch;
    // The lambda captures target, so unbind must remove this listener for the fragment to be
    // released.
    searchClick.setOnClickListener(v -> target.onSearchClicked());
  }

  @Override
  public void unbind() {
    ChatsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With target cleared before any other step, the null check above rejects every later call.
    this.target = null;
    searchClick.setOnClickListener(null);
    searchClick = null;
    target.recyclerViewConversations = null;
    target.rvDisappearingGroup = null;
    target.svBatches = null;
    target.ll_no_chat = null;
    target.llSearchLayout = null;
    target.tvSearch = null;
    target.ll_help_videos = null;
    target.tvMessages = null;
    target.tvStudentGroups = null;
    target.rvUnRepliedConversations = null;
    target.swipe_refresh_layout = null;
    target.fabChat = null;
    target.llDisappearingGroupsContainer = null;
    target.tvDisappearingGroupTitle = null;
    target.tvUnreadConversationTitle = null;
    target.llUnRepliedConversationContainer = null;
    target.tvHeaderTitle = null;
    target.llHeader = null;
  }
}
