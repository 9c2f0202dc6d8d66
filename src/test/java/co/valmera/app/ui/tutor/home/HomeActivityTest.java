/*
 * Checks the tutor's HomeActivity under Robolectric against the shared TestServer. It covers the
 * declaration that gates the tabs, the tabs built from the server's home data, adding a batch from
 * the batches tab, deeplinks and push extras that route to other screens, the notification bell
 * and the toolbar icons. HomeSession.as logs in and returns the DataManager whose permission flag
 * decides whether the declaration shows; every test except the first sets it to accepted before
 * launch. The sixth-tab and new-batch tests change server collections and undo the change in
 * finally blocks, because other tests read the same data.
 */
package co.valmera.app.ui.tutor.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.core.main.data.DataManager;
import co.valmera.app.TestServer;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchOverviewTest;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.ui.tutor.signups.SignUpsActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutor's home: the declaration, the server's tabs, the FAB, search, the bell and push routing. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Collects the bottom navigation titles in menu order so they can be compared with an expected
     * list.
     */
    private static List<String> menu(BottomNavigationView nav) {
        List<String> names = new ArrayList<>();
        Menu menu = nav.getMenu();
        for (int i = 0; i < menu.size(); i++) names.add(menu.getItem(i).getTitle().toString());
        return names;
    }

    @Test
    public void tabsLoadOnlyAfterTheForcedDeclarationIsAccepted() {
        // The permission is not set before launch, so the declaration dialog comes up first.
        DataManager dataManager = HomeSession.as(HomeSession.TUTOR);
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeActivity.class)) {
            scenario.onActivity(home -> {
                Dialog declaration = HomeSession.dialog();
                assertEquals("Declaration", ((android.widget.TextView) declaration.findViewById(R.id.tv_title)).getText().toString());
                BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
                // Done with the box unchecked is refused with a toast. The dialog stays open and
                // no tab has loaded, so the menu is still empty.
                declaration.findViewById(R.id.tv_done).performClick();
                assertEquals("Please accept the declaration", ShadowToast.getTextOfLatestToast());
                assertTrue(declaration.isShowing());
                assertEquals(0, nav.getMenu().size());

                ((CheckBox) declaration.findViewById(R.id.cb_accept)).setChecked(true);
                // Once the box is checked, Done closes the dialog and saves the flag in
                // DataManager, and only then do the five tabs load from the server.
                declaration.findViewById(R.id.tv_done).performClick();
                assertFalse(declaration.isShowing());
                assertTrue(dataManager.isPermissionAccepted());
                TestServer.waitFor(() -> nav.getMenu().size() == 5);
                assertEquals(List.of("Batches", "Grow", "Chats", "Timetable", "Store"), menu(nav));
                // Each page has its menu item: swiping through them all badges no missing item.
                for (int i = 0; i < home.pagerAdapter.getCount(); i++) home.viewPager.setCurrentItem(i);
                // Returns to the first page so the batches list is the one checked for its row.
                home.viewPager.setCurrentItem(0);
                HomeSession.waitForRows(home, "Algebra Morning\nCode: BT001");
            });
        }
    }

    /** A sixth tab, marked new, gets a page but no menu item: the home opens and swipes to it. */
    @Test
    public void sixthTabHasAPageButNoMenuItem() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        // Edits the server's home data in place before launch, so the activity reads six tabs.
        com.google.gson.JsonArray tabs = TestServer.get().find("home_data", "1").getAsJsonArray("tabs");
        // The copy is a deep copy, so setting its screen, name and isNew flag leaves the first tab
        // unchanged.
        JsonObject sixth = tabs.get(0).getAsJsonObject().deepCopy();
        sixth.addProperty("screen", "SCREEN_PROFILE");
        sixth.addProperty("name", "Profile");
        sixth.addProperty("isNew", 1);
        tabs.add(sixth);
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeActivity.class)) {
            scenario.onActivity(home -> {
                BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
                // The menu still stops at five items while the pager holds six pages, and index 5
                // is the extra page.
                TestServer.waitFor(() -> nav.getMenu().size() == 5);
                assertEquals(6, home.pagerAdapter.getCount());
                home.viewPager.setCurrentItem(5);
                assertEquals(5, home.viewPager.getCurrentItem());
            });
        } finally {
            // Removes the added tab so that other tests see the seeded five.
            tabs.remove(sixth);
        }
    }

    /** Once the tutor has batches the home hides its FAB on the batches tab; the tab's own header adds one. */
    @Test
    public void batchesTabAddsAnotherBatchWhileTheFabIsHidden() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeActivity.class)) {
            scenario.onActivity(home -> {
                HomeSession.waitForRows(home, "Algebra Morning\nCode: BT001");
                BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
                // Selecting another tab first makes the BATCHES selection a change of tab rather
                // than a reselection, so the home handles it as it would a real tap.
                nav.setSelectedItemId(AppConstants.ScreenType.TIMETABLE.getValue());
                nav.setSelectedItemId(AppConstants.ScreenType.BATCHES.getValue());
                // The FAB is hidden once batches exist, possibly after the switch settles, hence
                // the wait.
                TestServer.waitFor(() -> home.findViewById(R.id.fabHome).getVisibility() != android.view.View.VISIBLE);
                // The list header of the fragment on the current page opens the new-batch dialog.
                home.pagerAdapter.getItem(home.viewPager.getCurrentItem()).requireView().findViewById(R.id.list_header).performClick();
                AlertDialog dialog = (AlertDialog) HomeSession.dialog();
                ((EditText) dialog.findViewById(R.id.topic_input)).setText("Chemistry Lab 11");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // The row shows a code made from the name, upper-cased with the spaces removed:
                // "Chemistry Lab 11" becomes CHEMISTRYLAB11.
                HomeSession.waitForRows(home, "Chemistry Lab 11\nCode: CHEMISTRYLAB11");
                assertFalse(dialog.isShowing());
                JsonObject created = null;
                for (JsonElement e : TestServer.get().collection("batches")) {
                    if ("CHEMISTRYLAB11".equals(e.getAsJsonObject().get("batchCode").getAsString())) created = e.getAsJsonObject();
                }
                // Read with getAsString, so a numeric 1 on the record passes as well as the
                // string.
                assertEquals("1", created.get("ownerId").getAsString());
            });
        }
        // The new batch opens. With no course and no subject yet, "Add timings" asks for the subjects taught in it, then opens the class; its tests tab too (none yet).
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.TUTOR, "Chemistry Lab 11\nCode: CHEMISTRYLAB11"))) {
            scenario.onActivity(batch -> {
                // The batch screen builds its tabs after it loads, so the test waits for more than
                // two tabs before it uses index 2.
                TestServer.waitFor(() -> batch.findViewById(R.id.tl_batch_tabs) != null && ((TabLayout) batch.findViewById(R.id.tl_batch_tabs)).getTabCount() > 2);
                TestServer.waitFor(() -> batch.findViewById(R.id.ctwib_add_batch_timings) != null);
                batch.findViewById(R.id.ctwib_add_batch_timings).performClick();
                ((AlertDialog) HomeSession.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                BatchOverviewTest.addSubject(batch, "Organic chemistry");
                BatchOverviewTest.addClass(batch, "Organic chemistry");
                ((TabLayout) batch.findViewById(R.id.tl_batch_tabs)).getTabAt(2).select();
                TestServer.waitFor(() -> batch.findViewById(R.id.ll_no_tests) != null && batch.findViewById(R.id.ll_no_tests).getVisibility() == android.view.View.VISIBLE);
            });
        } finally {
            // Other areas' tests count the tutor's batches.
            for (JsonElement e : TestServer.get().collection("batches").deepCopy()) {
                // Loops over a deep copy so that removing from the live collection cannot break
                // the iteration. JsonArray.remove matches by equality, so the copied element still
                // finds its original.
                if ("CHEMISTRYLAB11".equals(e.getAsJsonObject().get("batchCode").getAsString())) TestServer.get().collection("batches").remove(e);
            }
        }
    }

    @Test
    public void chatsDeeplinkSelectsTheChatsTab() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        // The deeplink opens the home already on the chats tab.
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeSession.chatsDeeplink(1))) {
            scenario.onActivity(home -> {
                ChatsListFragment chats = HomeSession.chatsTab(home);
                assertEquals(AppConstants.ScreenType.CHATS.getValue(), ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
                // Conversations arrive from the server after launch; the first must show one
                // unread message.
                TestServer.waitFor(() -> chats.conversationsAdapter.getItemCount() == 3);
                assertEquals("Rohan Mehta", chats.conversationsAdapter.getItems().get(0).getConversationName());
                assertEquals(1, chats.conversationsAdapter.getItems().get(0).getUnreadMessageCount());
            });
        }
    }

    @Test
    public void bellMarksNotificationsSeenAndOpensThePanel() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        // Marks n1 unseen on the server before launch so that the bell starts in its
        // new-notification state.
        TestServer.get().find("notifications", "n1").addProperty("seen", false);
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeActivity.class)) {
            scenario.onActivity(home -> {
                android.widget.ImageView bell = home.findViewById(R.id.iv_notification_panel);
                // Also waits for the pager adapter, so the home has finished loading before the
                // bell is clicked.
                TestServer.waitFor(() -> bell.getVisibility() == android.view.View.VISIBLE && home.pagerAdapter != null);
                assertEquals(R.drawable.ic_notification_bell_new, shadowOf(bell.getDrawable()).getCreatedFromResId());
                // One click swaps the icon back at once and opens the panel; n1 becomes seen only
                // after a server round trip, while n3 stays unseen.
                bell.performClick();
                assertEquals(R.drawable.ic_notification_bell, shadowOf(bell.getDrawable()).getCreatedFromResId());
                assertEquals(NotificationPanelActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
                TestServer.waitFor(() -> TestServer.get().find("notifications", "n1").get("seen").getAsBoolean());
                assertFalse(TestServer.get().find("notifications", "n3").get("seen").getAsBoolean());
            });
        }
    }

    @Test
    public void pushesOpenTheirScreens() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        // A push is simulated by the type extra on the home intent; for sign-ups the screen opens
        // during launch with view type 69.
        Intent signUp = new Intent(ApplicationProvider.getApplicationContext(), HomeActivity.class).putExtra("type", "NEW_SIGN_UP");
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(signUp)) {
            scenario.onActivity(home -> {
                Intent opened = shadowOf(home).getNextStartedActivity();
                assertEquals(SignUpsActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(69, opened.getIntExtra("PARAM_VIEW_TYPE", 0));
            });
        }
        // A batch request carries its batch code inside a JSON string extra, and the home opens
        // that batch on its students tab.
        Intent batchRequest = new Intent(ApplicationProvider.getApplicationContext(), HomeActivity.class)
                .putExtra("type", "BATCH_REQUEST").putExtra("param_json_object", "{\"batchCode\":\"BT002\"}");
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(batchRequest)) {
            scenario.onActivity(home -> {
                // Unlike the sign-up push, this screen is not started during launch, so the test
                // waits until a start is recorded.
                TestServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
                Intent opened = shadowOf(home).getNextStartedActivity();
                assertEquals(BatchDetailsActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals("BT002", opened.getStringExtra("PARAM_BATCH_CODE"));
                assertEquals("STUDENTS", opened.getStringExtra("PARAM_BATCH_TAB_NAME"));
            });
        }
    }

    @Test
    public void toolbarIconOpensItsDeeplinkWithItsCoachMarkOncePerDay() {
        DataManager dataManager = HomeSession.as(HomeSession.TUTOR);
        dataManager.setPermissionAccepted(true);
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeActivity.class)) {
            scenario.onActivity(home -> {
                android.widget.LinearLayout icons = home.findViewById(R.id.dynamic_icon);
                // One icon comes from the server, and showing it counts one coach mark.
                TestServer.waitFor(() -> icons.getChildCount() == 1);
                assertEquals(1, dataManager.getCoachMarkShownCount());
                icons.getChildAt(0).findViewById(R.id.toolbarImage).performClick();
                assertEquals(NotificationPanelActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
                // Shown today already: the same items again show no second coach mark today.
                home.onToolbarItemsLoaded(new ArrayList<>(List.of(new com.google.gson.Gson().fromJson(
                        TestServer.get().find("toolbar_items", "t1"), co.valmera.app.data.model.base.ToolbarItem.class))));
                // Loaded items are appended to the icons already shown, so one plus one makes two.
                assertEquals(2, icons.getChildCount());
                assertEquals(1, dataManager.getCoachMarkShownCount());
            });
        }
    }
}
