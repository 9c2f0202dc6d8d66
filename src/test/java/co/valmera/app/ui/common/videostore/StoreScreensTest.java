/*
 * Robolectric tests of the store's smaller screens, plus the navigation helpers that
 * StoreCourseTest imports. storeTab logs a user in and opens that user's home on the store tab.
 * fromStore taps a row and returns the recorded intent, algebra builds the online course screen
 * from it, and contentItem goes on through the content tab and the detail screen. Because
 * Robolectric only records started intents, each next screen is built by hand from that intent.
 * Outcomes are checked on the screens and in the TestServer's JSON collections.
 */
package co.valmera.app.ui.common.videostore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel;
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.filters.generic.FilterItem;
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity;
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity;
import co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions.StoreFacultyPermissionActivity;
import co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity;
import co.valmera.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsActivity;
import co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity;
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity;
import co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import shared.app.core.ui.base.common.adapters.HomePagerAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's smaller screens: test report, batch settings, permissions, recommending a course. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
    /**
     * Obtains the TestServer once before any test of this class.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /**
     * Also works for buttons, since they are TextViews.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A RecyclerView has no view holders until it is measured and laid out. A fixed 480 by 4000
     * pixel box gives room for many rows, so positions near the top can be found. Returns the list
     * for chaining.
     */
    static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Lays the list out first, then expects the item view itself to be a TextView.
     */
    static String row(RecyclerView list, int i) {
        return ((TextView) layOut(list).findViewHolderForAdapterPosition(i).itemView).getText().toString();
    }

    /** The user's home (tutor or student), logged in, on its store tab once the course's row is in. */
    static BaseHomeActivity storeTab(String mobile, String row) {
        // The permission flag is set on the session before the home activity is built.
        HomeSession.as(mobile).setPermissionAccepted(true);
        // Only the tutor's mobile gets the tutor home; any other mobile, such as the one in the
        // coupon test, gets the student home.
        Class<? extends BaseHomeActivity> type = HomeSession.TUTOR.equals(mobile) ? HomeActivity.class : StudentHomeActivity.class;
        BaseHomeActivity home = Robolectric.buildActivity(type).setup().get();
        BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
        // The menu is filled only after the home has loaded, so this waits for all five items
        // before the store tab can be selected.
        TestServer.waitFor(() -> nav.getMenu().size() == 5);
        // The store's ScreenType value doubles as its menu item id.
        nav.setSelectedItemId(AppConstants.ScreenType.STORE.getValue());
        HomeSession.waitForRows(home, row);
        return home;
    }

    /** What a tap on the course's row of the user's store tab opens. */
    static Intent fromStore(String mobile, String row) {
        BaseHomeActivity home = storeTab(mobile, row);
        // The list lives in the fragment of the pager's current page, which is the store tab just
        // selected.
        ListView list = home.pagerAdapter.getItem(home.viewPager.getCurrentItem()).requireView().findViewById(R.id.list_items);
        // The row's index comes from the rows read back from the home, so the click hits the row
        // that storeTab waited for.
        list.performItemClick(null, HomeSession.rows(home).indexOf(row), 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Clearing the queue keeps this intent from being read again as something a later step
        // started.
        shadowOf(home).clearNextStartedActivities();
        return opened;
    }

    /**
     * Row labels exactly as the store tab renders them: the name, two spaces, the rupee sign and
     * the price. They are used both to wait for a row and to find it.
     */
    static final String ALGEBRA = "Algebra Foundations Online  \u20B91500", BUNDLE = "Board Exam Bundle  \u20B91000";

    /** The online course 101, opened from the user's store tab. */
    static OnlineBatchDetailActivity algebra(String mobile) {
        // Builds the course screen from the intent that the ALGEBRA row started for that user.
        return Robolectric.buildActivity(OnlineBatchDetailActivity.class, fromStore(mobile, ALGEBRA)).setup().get();
    }

    /** The content item, tapped on the course's content tab and again on its detail screen: that screen. */
    static ContentActivity contentItem(OnlineBatchDetailActivity a, String name) {
        androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.view_pager);
        TestServer.waitFor(() -> pager.getAdapter() != null);
        // The content tab is the pager's page 1, after the overview.
        pager.setCurrentItem(1);
        RecyclerView content = (RecyclerView) HomePagerAdapter.findFragment(a.getSupportFragmentManager(), R.id.view_pager, 1).requireView();
        TestServer.waitFor(() -> content.getAdapter().getItemCount() > 0);
        for (int i = 0; i < content.getAdapter().getItemCount(); i++) {
            // Each row whose text matches is tapped; row also lays the list out before reading.
            if (row(content, i).equals(name)) layOut(content).findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        // Cleared so that the intents the caller reads next come from the returned content screen.
        shadowOf(a).clearNextStartedActivities();
        ContentActivity c = Robolectric.buildActivity(ContentActivity.class, detail).setup().get();
        RecyclerView item = (RecyclerView) ((android.view.ViewGroup) c.findViewById(R.id.frame_layout)).getChildAt(0);
        // The detail screen lists exactly the one item, which is then tapped.
        TestServer.waitFor(() -> item.getAdapter().getItemCount() == 1);
        layOut(item).findViewHolderForAdapterPosition(0).itemView.performClick();
        return c;
    }

    @Test
    public void studentReadsBothAttemptsOfAStoreTest() {
        OnlineBatchDetailActivity course = algebra(HomeSession.STUDENT);
        // A store test item starts the stats screen with a plain start, not for a result.
        Intent intent = shadowOf(contentItem(course, "Unit test 1")).getNextStartedActivity();
        try (ActivityScenario<StoreTestStatsActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(a -> {
                TestServer.waitFor(() -> text(a, R.id.tv_scored_marks).equals("7.50"));
                assertEquals(" /10.00", text(a, R.id.tv_max_marks));
                assertEquals("B", text(a, R.id.tv_obtained_grade));
                assertEquals("9.00", text(a, R.id.tv_scored_marks_latest));
                assertEquals("Passed", text(a, R.id.tv_label_result));
                assertEquals("You have 2 more attempts left.", text(a, R.id.tvReattemptsLeft));
                // Rank 10 first, 4 latest: six places up, shown as the projected rank.
                assertEquals("Projected Rank", text(a, R.id.last_attempt_tv_rank_label_latest));
                // Rank 10 on the first attempt and 4 on the latest: 10 − 4 = 6.
                assertEquals("6", text(a, R.id.tv_obtained_rank_projected));
                // Section rows read name, score and maximum, both with two decimals.
                assertEquals("Mechanics: 4.50 / 5.00", row(a.findViewById(R.id.rv_sections), 0));
                // No solution for the latest attempt; the first one opens its page.
                assertEquals(View.GONE, a.findViewById(R.id.btn_view_sol_latest).getVisibility());
                a.findViewById(R.id.btn_view_sol).performClick();
                Intent next = shadowOf(a).getNextStartedActivity();
                assertEquals(CMSWebviewActivity.class.getName(), next.getComponent().getClassName());
                // The first attempt's solution opens in the web page screen at its own url.
                assertEquals("http://127.0.0.1/solutions/BT1", next.getStringExtra("PARAM_CMS_URL"));
            });
        }
        // Without the required extras the screen closes at once.
        try (ActivityScenario<StoreTestStatsActivity> scenario = ActivityScenario.launch(StoreTestStatsActivity.class)) {
            // The toast comes from the screen closing itself when the extras are missing.
            assertEquals("Error loading, try again!!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void tutorReordersTabsAndDeletesAnOnlineBatch() {
        SeedLogin.as(SeedLogin.TUTOR);
        // Batch ONB3 is used here because the test deletes it at the end.
        Intent intent = new Intent(context(), OnlineBatchSettingsActivity.class).putExtra("PARAM_BATCH_CODE", "ONB3");
        try (ActivityScenario<OnlineBatchSettingsActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(a -> {
                a.findViewById(R.id.ll_reorder_tabs).performClick();
                Intent reorder = shadowOf(a).getNextStartedActivity();
                assertEquals(BatchTabsSettingsActivity.class.getName(), reorder.getComponent().getClassName());
                ActivityController<BatchTabsSettingsActivity> tabs = Robolectric.buildActivity(BatchTabsSettingsActivity.class, reorder).setup();
                // The tab screen's root is a LinearLayout: child 0 holds the tab rows and child 1
                // is the save button.
                android.widget.LinearLayout rows = (android.widget.LinearLayout) ((android.view.ViewGroup) tabs.get().findViewById(android.R.id.content)).getChildAt(0);
                android.widget.LinearLayout list = (android.widget.LinearLayout) rows.getChildAt(0);
                TestServer.waitFor(() -> list.getChildCount() == 4);
                assertEquals("CONTENT", ((TextView) list.getChildAt(0)).getText().toString());
                // Taps the second row, then saves with the button. The server's first stored tab
                // then has tabType 2 and order 1.
                list.getChildAt(1).performClick();
                ((android.widget.Button) rows.getChildAt(1)).performClick();
                TestServer.waitFor(() -> tabs.get().isFinishing());
                JsonObject first = TestServer.get().find("batch_tab_settings", "ONB3").getAsJsonObject("data").getAsJsonArray("tabs").get(0).getAsJsonObject();
                assertEquals(2, first.get("tabType").getAsInt());
                assertEquals(1, first.get("order").getAsInt());

                a.findViewById(R.id.ll_delete).performClick();
                // Drains the looper so the confirm dialog fragment is added and can be found by
                // its tag.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("RestrictionDialog");
                confirm.requireView().findViewById(R.id.b_restriction_positive).performClick();
                TestServer.waitFor(a::isFinishing);
                // Result 70 is the code that StoreCourseTest feeds to the course screen for a
                // deleted batch.
                assertEquals(70, shadowOf(a).getResultCode());
                assertNull(TestServer.get().find("online_batches", "ONB3"));
            });
        }
    }

    /**
     * A new list on each call: the first permission is selected (1), the second is not (0).
     */
    static ArrayList<ResellPermissionModel> permissions() {
        return new ArrayList<>(Arrays.asList(new ResellPermissionModel("edit", "Edit content", 1), new ResellPermissionModel("price", "Change price", 0)));
    }

    @Test
    public void resellPermissionsAreEditedOnlyInEditMode() {
        SeedLogin.as(SeedLogin.TUTOR);
        // The last argument is 1 for edit mode, where rows can be toggled and a done button
        // returns the list.
        Intent edit = CourseResellPermissionsActivity.Companion.newIntent(context(), 101, "Physics", "", permissions(), 1);
        try (ActivityScenario<CourseResellPermissionsActivity> scenario = ActivityScenario.launch(edit)) {
            scenario.onActivity(a -> {
                RecyclerView list = layOut(a.findViewById(R.id.rv_course_permissions));
                assertEquals("Edit Permissions", a.getSupportActionBar().getTitle().toString());
                list.findViewHolderForAdapterPosition(1).itemView.performClick();
                a.findViewById(R.id.btn_done).performClick();
                // Toggling row 1 and tapping done returns both permissions selected.
                assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
                ArrayList<ResellPermissionModel> back = shadowOf(a).getResultIntent().getParcelableArrayListExtra("PARAM_PERMISSIONS_LIST");
                assertEquals(1, back.get(0).isSelected());
                assertEquals(1, back.get(1).isSelected());
            });
        }
        // The last argument is 0 for view mode: there is no done button and rows cannot change.
        Intent view = CourseResellPermissionsActivity.Companion.newIntent(context(), 101, "Physics", "Permissions", permissions(), 0);
        try (ActivityScenario<CourseResellPermissionsActivity> scenario = ActivityScenario.launch(view)) {
            scenario.onActivity(a -> {
                assertEquals(View.GONE, a.findViewById(R.id.btn_done).getVisibility());
                RecyclerView list = layOut(a.findViewById(R.id.rv_course_permissions));
                CheckBox price = (CheckBox) list.findViewHolderForAdapterPosition(1).itemView;
                price.performClick();
                // Laid out again so the rebound holder shows that the box reverted.
                assertFalse(((CheckBox) layOut(list).findViewHolderForAdapterPosition(1).itemView).isChecked());
                assertEquals(a.getString(R.string.owner_change_permission_disclaimer), ShadowToast.getTextOfLatestToast());
            });
        }
    }

    @Test
    public void ownerOpensAFacultysRulesDosThenDonts() {
        OnlineBatchDetailActivity course = algebra(HomeSession.TUTOR);
        TestServer.waitFor(() -> HomePagerAdapter.findFragment(course.getSupportFragmentManager(), R.id.view_pager, 0) != null);
        android.view.ViewGroup overview = (android.view.ViewGroup) HomePagerAdapter.findFragment(course.getSupportFragmentManager(), R.id.view_pager, 0).requireView();
        // Child 5 of the overview holds the faculty rows, one per faculty.
        android.view.ViewGroup faculties = (android.view.ViewGroup) overview.getChildAt(5);
        TestServer.waitFor(() -> faculties.getChildCount() == 1);
        assertEquals("Faculty: Vikram Shah", ((TextView) faculties.getChildAt(0)).getText().toString());
        faculties.getChildAt(0).performClick();
        Intent intent = shadowOf(course).getNextStartedActivity();
        try (ActivityScenario<StoreFacultyPermissionActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(a -> {
                assertEquals("Vikram teaches this course for you", text(a, R.id.tv_faculty_permission_text));
                RecyclerView list = a.findViewById(R.id.rv_faculty_permission);
                // Rows show ✓ for an allowed action and ✗ for a refused one.
                assertEquals("\u2713 Reply to doubts", row(list, 1));
                assertEquals("\u2717 Change the price", row(list, 2));
            });
        }
    }

    @Test
    public void recipientsArePagedSearchedFilteredAndPicked() {
        SeedLogin.as(SeedLogin.TUTOR);
        Intent intent = RecommendReceiptActivity.Companion.createIntent(context(), 301, "Select Recipient", 1, new ArrayList<>());
        try (ActivityScenario<RecommendReceiptActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(a -> {
                RecyclerView list = a.findViewById(R.id.rv_data);
                // The first page holds 20 of the 25 students.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 20);
                assertEquals("Students (25)", text(a, R.id.tv_count));
                // The last row in sight asks for the next page; then there is no more.
                list.getLayoutManager().scrollToPosition(19);
                layOut(list);
                list.scrollBy(0, 10);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 25);
                // Calls the filter callback directly, as the filter screen would.
                a.onFiltersApplied(filter("grade", "12"));
                TestServer.waitFor(() -> text(a, R.id.tv_count).equals("Students (9)"));
                // The dot marks that a filter is active.
                assertEquals(View.VISIBLE, a.findViewById(R.id.dotView).getVisibility());
                ((EditText) a.findViewById(R.id.et_search)).setText("sharma");
                // The search narrows the grade-12 list from 9 to 4 and keeps the filter in force.
                TestServer.waitFor(() -> text(a, R.id.tv_count).equals("Students (4)"));
                a.findViewById(R.id.btn_done).performClick();
                assertEquals("Please Select atleast one recipient", ShadowToast.getTextOfLatestToast());
                // Picking one row makes done succeed; the pick comes back under
                // extra_selected_items.
                layOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
                a.findViewById(R.id.btn_done).performClick();
                ArrayList<RecommendUser> picked = shadowOf(a).getResultIntent().getParcelableArrayListExtra("extra_selected_items");
                assertEquals(1, picked.size());
                assertTrue(picked.get(0).getName().endsWith("Sharma"));
            });
        }
    }

    /**
     * Builds the FilterItem from JSON with Gson, then marks the value as selected, keyed by
     * itself. It is returned as a one-item list.
     */
    static ArrayList<FilterItem> filter(String key, String value) {
        FilterItem item = new com.google.gson.Gson().fromJson("{\"key\": \"" + key + "\", \"type\": \"options\"}", FilterItem.class);
        item.getSelectedOptions().put(value, value);
        return new ArrayList<>(Arrays.asList(item));
    }

    @Test
    public void tutorRecommendsACourse() {
        OnlineBatchDetailActivity course = algebra(HomeSession.TUTOR);
        // Option 8 of the owner's sheet starts the recommendation screen for course 101.
        TextView recommend = StoreCourseTest.openOptions(course).findViewById(R.id.tv_option_8);
        assertEquals("Recommend course", recommend.getText().toString());
        recommend.performClick();
        Intent intent = shadowOf(course).getNextStartedActivity();
        assertEquals(101, intent.getIntExtra("EXTRA_COURSE_ID", -1));
        try (ActivityScenario<RecommendCourseActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(a -> {
                a.findViewById(R.id.b_done).performClick();
                assertEquals("Please Select atleast one recipient", ShadowToast.getTextOfLatestToast());
                a.findViewById(R.id.iv_add_recipient).performClick();
                Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
                assertEquals(RecommendReceiptActivity.class.getName(), pick.getComponent().getClassName());
                // The pick screen is skipped: its OK result is fed straight back with two users.
                ArrayList<RecommendUser> chosen = new ArrayList<>(Arrays.asList(new RecommendUser("S1", "Aarav Iyer", null), new RecommendUser("S2", "Diya Sharma", null)));
                shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_selected_items", chosen));
                ((EditText) a.findViewById(R.id.et_recommend_title)).setText("");
                a.findViewById(R.id.b_done).performClick();
                assertEquals("Please Input title", ShadowToast.getTextOfLatestToast());
                ((EditText) a.findViewById(R.id.et_recommend_title)).setText("Try this course");
                EditText message = a.findViewById(R.id.et_recommend_text);
                // new char[250] is filled with '\0', so replacing that character gives 250 x's.
                // The field keeps only 200, and the counter shows 200.
                message.setText(new String(new char[250]).replace('\0', 'x'));
                assertEquals(200, message.getText().length());
                assertEquals("200", ((TextView) a.findViewById(R.id.donut_progress)).getText().toString());
                ((CheckBox) a.findViewById(R.id.cb_send_sms)).setChecked(true);
                a.findViewById(R.id.b_done).performClick();
                // With recipients, a title and text set, done sends and closes the screen.
                TestServer.waitFor(a::isFinishing);
            });
        }
        // The loop leaves sent as the last, newest recommendation; sent stays null if the
        // collection is empty.
        JsonObject sent = null;
        for (JsonElement e : TestServer.get().collection("course_recommendations")) {
            sent = e.getAsJsonObject();
        }
        assertEquals("Try this course", sent.get("title").getAsString());
        assertTrue(sent.get("sendSms").getAsBoolean());
        // Recipients are stored as their ids in the order they were picked.
        assertEquals("[\"S1\",\"S2\"]", sent.get("userIds").toString());
    }
}
