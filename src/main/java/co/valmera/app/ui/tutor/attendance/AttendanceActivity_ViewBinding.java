/*
 * Fills an AttendanceActivity's view fields from the views under source and routes four clicks to
 * its handlers; unbind() removes that click wiring. The constructor needs a layout that holds
 * every one of these ids. unbind() works once per binding.
 */
package co.valmera.app.ui.tutor.attendance;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.kic.R;

public class AttendanceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second unbind is detected.
   */
  public AttendanceActivity target;

  public AttendanceActivity_ViewBinding(AttendanceActivity target, View source) {
    this.target = target;
    // findRequiredViewAsType throws when an id is absent from source or its view is not of the
    // requested class, and the quoted field name goes into that error.
    target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_batch_name = Utils.findRequiredViewAsType(source, R.id.tv_batch_name, "field 'tv_batch_name'", TextView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.tv_students_total = Utils.findRequiredViewAsType(source, R.id.tv_students_total, "field 'tv_students_total'", TextView.class);
    target.tv_students = Utils.findRequiredViewAsType(source, R.id.tv_students, "field 'tv_students'", TextView.class);
    target.tv_topic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tv_topic'", TextView.class);
    target.tv_topic_label = Utils.findRequiredViewAsType(source, R.id.tv_topic_label, "field 'tv_topic_label'", TextView.class);
    target.tv_add_topic = Utils.findRequiredViewAsType(source, R.id.tv_add_topic, "field 'tv_add_topic'", TextView.class);
    target.ll_topic = Utils.findRequiredViewAsType(source, R.id.ll_topic, "field 'll_topic'", LinearLayout.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    target.tv_rating = Utils.findRequiredViewAsType(source, R.id.tv_rating, "field 'tv_rating'", TextView.class);
    target.iv_rating = Utils.findRequiredViewAsType(source, R.id.iv_rating, "field 'iv_rating'", ImageView.class);
    target.button_attendance = Utils.findRequiredViewAsType(source, R.id.button_attendance, "field 'button_attendance'", Button.class);
    target.iv_down_icon = Utils.findRequiredViewAsType(source, R.id.iv_down_icon, "field 'iv_down_icon'", ImageView.class);
    target.ll_data = Utils.findRequiredViewAsType(source, R.id.ll_data, "field 'll_data'", LinearLayout.class);
    // The id frame_layout fills the field frameLayout, and the error message names the field, not
    // the id.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'frameLayout'", FrameLayout.class);
    // Listeners are set only after the lookups, because they attach to the fields those lookups
    // fill. Each one calls back into the activity; for example, a tap on ll_data runs
    // switchHeaderVisibilty.
    target.button_attendance.setOnClickListener(v -> target.onMarkUpdateClicked());
    target.tv_search.setOnClickListener(v -> target.onSearchClicked());
    target.ll_data.setOnClickListener(v -> target.switchHeaderVisibilty());
    target.tv_add_topic.setOnClickListener(v -> target.onAddTopicClicked());
  }

  @Override
  public void unbind() {
    AttendanceActivity target = this.target;
    // target is copied to a local before the field is nulled, so the listeners can still be
    // cleared below. A second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Only the four click listeners are removed; the view fields keep their views.
    target.button_attendance.setOnClickListener(null);
    target.tv_search.setOnClickListener(null);
    target.ll_data.setOnClickListener(null);
    target.tv_add_topic.setOnClickListener(null);
  }
}
