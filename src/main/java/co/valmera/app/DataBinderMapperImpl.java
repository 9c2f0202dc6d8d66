/*
 * Resolves a data-binding layout resource id and its inflated root view to the binding class that
 * wraps that view. getDataBinder looks the id up in layoutIds and requires the root view to carry
 * a tag. In the matching switch case it builds the binding only if the tag equals that layout's
 * "layout/<name>_0" string, and throws otherwise. Ids missing from layoutIds give null, which
 * leaves them to the mappers that collectDependencies returns. The View[] overload does no mapping
 * of its own: for known layouts it checks the first view's tag, and otherwise returns null.
 */
package co.valmera.app;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import co.valmera.kic.R;

import app.core.main.databinding.ActivityLiveSessionBinding;
import app.core.main.databinding.ActivityNewOnboardingBinding;
import app.core.main.databinding.ActivitySignupV2Binding;
import app.core.main.databinding.ChatFragmentBinding;
import app.core.main.databinding.DialogTitleDiscButtonBinding;
import app.core.main.databinding.FragmentLoginPagerBinding;
import app.core.main.databinding.GrowInstituteTooltipLayoutBinding;
import app.core.main.databinding.ItemHeaderBundleLayoutBinding;
import app.core.main.databinding.ItemMessageReceivedBinding;
import app.core.main.databinding.ItemMessageSentBinding;
import app.core.main.databinding.ItemPollOptionBinding;
import app.core.main.databinding.ItemPollResultBinding;
import app.core.main.databinding.ItemRaisedHandBinding;
import app.core.main.databinding.ItemRecommendCourseBinding;
import app.core.main.databinding.ItemSectionLayoutBinding;
import app.core.main.databinding.LayoutBottomsheetAppSharabilityBinding;
import app.core.main.databinding.LayoutBottomsheetUploadQuePaperBinding;
import app.core.main.databinding.LivePollingLayoutBinding;
import app.core.main.databinding.MessagePanelBinding;
import app.core.main.databinding.RoomFragmentBinding;
import app.core.main.databinding.RvChatLayoutBinding;
import app.core.main.databinding.RvRoomLayoutBinding;
import app.core.main.databinding.SessionMenuFragmentBinding;
import app.core.main.databinding.SettingsFragmentBinding;
import app.core.main.databinding.VideoBottomMenuLayoutNewBinding;
import app.core.main.databinding.VideoTopMenuLayoutBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance fields; every instance reads the one static layoutIds table, which is filled
 * when the class is initialised.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps each R.layout id to a dense key 1..26 that selects a case in getDataBinder(). A new layout needs both
   * a put here and a matching case. Keys must stay above 0, because get() returns 0 for layouts
   * not in the map.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(26);

  static {
    // Each value here must equal the case number in getDataBinder that builds that layout's
    // binding: chat_fragment is stored as 4, and case 4 checks for "layout/chat_fragment_0" and
    // builds ChatFragmentBinding. Changing a number on only one side would make a valid view throw
    // IllegalArgumentException or be built as the wrong class.
    layoutIds.put(R.layout.activity_live_session, 1);
    layoutIds.put(R.layout.activity_new_onboarding, 2);
    layoutIds.put(R.layout.activity_signup_v2, 3);
    layoutIds.put(R.layout.chat_fragment, 4);
    layoutIds.put(R.layout.dialog_title_disc_button, 5);
    layoutIds.put(R.layout.fragment_login_pager, 6);
    layoutIds.put(R.layout.grow_institute_tooltip_layout, 7);
    layoutIds.put(R.layout.item_header_bundle_layout, 8);
    layoutIds.put(R.layout.item_message_received, 9);
    layoutIds.put(R.layout.item_message_sent, 10);
    layoutIds.put(R.layout.item_poll_option, 11);
    layoutIds.put(R.layout.item_poll_result, 12);
    layoutIds.put(R.layout.item_raised_hand, 13);
    layoutIds.put(R.layout.item_recommend_course, 14);
    layoutIds.put(R.layout.item_section_layout, 15);
    layoutIds.put(R.layout.layout_bottomsheet_app_sharability, 16);
    layoutIds.put(R.layout.layout_bottomsheet_upload_que_paper, 17);
    layoutIds.put(R.layout.live_polling_layout, 18);
    layoutIds.put(R.layout.message_panel, 19);
    layoutIds.put(R.layout.room_fragment, 20);
    layoutIds.put(R.layout.rv_chat_layout, 21);
    layoutIds.put(R.layout.rv_room_layout, 22);
    layoutIds.put(R.layout.session_menu_fragment, 23);
    layoutIds.put(R.layout.settings_fragment, 24);
    layoutIds.put(R.layout.video_bottom_menu_layout_new, 25);
    // With 26 entries the map exactly fills the capacity passed to its constructor, so these puts
    // need no regrowth.
    layoutIds.put(R.layout.video_top_menu_layout, 26);
  }

  /**
   * Returns two mappers, one from the data binding base adapters library and one from the
   * com.draw.vj package; layouts for which this class returns null are left to them. Each call
   * builds a new list holding new mapper instances.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.draw.vj.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // layoutId is a raw R.layout value; for example, R.layout.message_panel becomes 19 here and
    // selects case 19 below.
    int localizedLayoutId = layoutIds.get(layoutId);
    // 0 means the layout is not one of this module's, so null is returned and the caller can try
    // the mappers from collectDependencies().
    if(localizedLayoutId > 0) {
      // The tag is read before the switch, so a registered layout whose root view has no tag fails
      // with RuntimeException whichever case would have matched.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string. A view tagged "layout/item_message_sent_0" but
      // passed with R.layout.item_message_received reaches case 9, fails the equals check, and
      // throws IllegalArgumentException naming item_message_received and the tag it received.
      switch(localizedLayoutId) {
        case  1: {
          // Calling equals on the literal means that a tag that is not a String, or a String for
          // another layout, just compares false and ends in the IllegalArgumentException below
          // rather than a ClassCastException.
          if("layout/activity_live_session_0".equals(tag)) {
            // A new binding object is created on every call; nothing is cached per view here.
            return new ActivityLiveSessionBinding(component, view);
          }
          // The tag is appended by string concatenation, so the message shows its toString()
          // whatever its type.
          throw new IllegalArgumentException("The tag for activity_live_session is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/activity_new_onboarding_0".equals(tag)) {
            return new ActivityNewOnboardingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_onboarding is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/activity_signup_v2_0".equals(tag)) {
            return new ActivitySignupV2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signup_v2 is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/chat_fragment_0".equals(tag)) {
            return new ChatFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_fragment is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/dialog_title_disc_button_0".equals(tag)) {
            return new DialogTitleDiscButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_title_disc_button is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/fragment_login_pager_0".equals(tag)) {
            return new FragmentLoginPagerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_pager is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/grow_institute_tooltip_layout_0".equals(tag)) {
            return new GrowInstituteTooltipLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for grow_institute_tooltip_layout is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/item_header_bundle_layout_0".equals(tag)) {
            return new ItemHeaderBundleLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_header_bundle_layout is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/item_message_received_0".equals(tag)) {
            return new ItemMessageReceivedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message_received is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/item_message_sent_0".equals(tag)) {
            return new ItemMessageSentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message_sent is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/item_poll_option_0".equals(tag)) {
            return new ItemPollOptionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_poll_option is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/item_poll_result_0".equals(tag)) {
            return new ItemPollResultBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_poll_result is invalid. Received: " + tag);
        }
        case  13: {
          if("layout/item_raised_hand_0".equals(tag)) {
            return new ItemRaisedHandBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_raised_hand is invalid. Received: " + tag);
        }
        case  14: {
          if("layout/item_recommend_course_0".equals(tag)) {
            return new ItemRecommendCourseBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_recommend_course is invalid. Received: " + tag);
        }
        case  15: {
          if("layout/item_section_layout_0".equals(tag)) {
            return new ItemSectionLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_section_layout is invalid. Received: " + tag);
        }
        case  16: {
          if("layout/layout_bottomsheet_app_sharability_0".equals(tag)) {
            return new LayoutBottomsheetAppSharabilityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_bottomsheet_app_sharability is invalid. Received: " + tag);
        }
        case  17: {
          if("layout/layout_bottomsheet_upload_que_paper_0".equals(tag)) {
            return new LayoutBottomsheetUploadQuePaperBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_bottomsheet_upload_que_paper is invalid. Received: " + tag);
        }
        case  18: {
          if("layout/live_polling_layout_0".equals(tag)) {
            return new LivePollingLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for live_polling_layout is invalid. Received: " + tag);
        }
        case  19: {
          if("layout/message_panel_0".equals(tag)) {
            return new MessagePanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for message_panel is invalid. Received: " + tag);
        }
        case  20: {
          if("layout/room_fragment_0".equals(tag)) {
            return new RoomFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for room_fragment is invalid. Received: " + tag);
        }
        case  21: {
          if("layout/rv_chat_layout_0".equals(tag)) {
            return new RvChatLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_chat_layout is invalid. Received: " + tag);
        }
        case  22: {
          if("layout/rv_room_layout_0".equals(tag)) {
            return new RvRoomLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_room_layout is invalid. Received: " + tag);
        }
        case  23: {
          if("layout/session_menu_fragment_0".equals(tag)) {
            return new SessionMenuFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for session_menu_fragment is invalid. Received: " + tag);
        }
        case  24: {
          if("layout/settings_fragment_0".equals(tag)) {
            return new SettingsFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_fragment is invalid. Received: " + tag);
        }
        case  25: {
          if("layout/video_bottom_menu_layout_new_0".equals(tag)) {
            return new VideoBottomMenuLayoutNewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for video_bottom_menu_layout_new is invalid. Received: " + tag);
        }
        // Key 26 is the highest in use; registering another layout means adding key 27 in the
        // static block and a case here with that layout's tag and binding class.
        case  26: {
          if("layout/video_top_menu_layout_0".equals(tag)) {
            return new VideoTopMenuLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for video_top_menu_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when localizedLayoutId is not positive: every case from 1 to 26 returns a
    // binding or throws, and the static block stores no other key.
    return null;
  }

  /**
   * Handles bindings built from several root views. Null or empty input returns null; for a layout
   * in layoutIds only the tag check runs, and null comes back either way, so none of the 26
   * layouts gets a binding through this overload.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked first so that views[0] below is never read from a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other views are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // This is also the result for layouts not in layoutIds, as in the single-view overload.
    return null;
  }
}
