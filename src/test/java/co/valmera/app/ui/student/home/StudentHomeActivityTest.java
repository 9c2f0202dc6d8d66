/*
 * Drives the student's home screen in Robolectric against the shared test server, with HomeSession
 * choosing the student login before each launch. The tests cover the bottom navigation built from
 * server data and its badge, the FAB's join-by-code dialog, opening the chats tab from a deeplink,
 * and a push intent that routes on to a batch's tests tab. Each test waits on the server-driven UI
 * with TestServer.waitFor rather than asserting at once, since loads finish after the activity is
 * shown. The join test changes shared server data, so it empties the joined batch's students again
 * before it ends.
 */
package co.valmera.app.ui.student.home;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import co.valmera.app.TestServer;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's home: its tabs (the NEW badge on its own tab), joining a batch by code, push routing, the chats tab. */
@RunWith(RobolectricTestRunner.class)
public class StudentHomeActivityTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void homeShowsTheServersCardsAndTheNewBadgeOnItsTab() {
        HomeSession.as(HomeSession.STUDENT);
        try (ActivityScenario<StudentHomeActivity> scenario = ActivityScenario.launch(StudentHomeActivity.class)) {
            scenario.onActivity(home -> {
                BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
                // The menu is filled from the server, so its five items appear only after the
                // load.
                TestServer.waitFor(() -> nav.getMenu().size() == 5);
                assertEquals("Reports", nav.getMenu().getItem(3).getTitle().toString());
                // The navigation's first child holds one view per menu item in menu order, so
                // child 3 is the Reports item.
                android.view.ViewGroup items = (android.view.ViewGroup) nav.getChildAt(0);
                // Reports is new: its item has the badge, no other has.
                TestServer.waitFor(() -> HomeSession.texts(items.getChildAt(3)).contains("NEW"));
                for (int i : new int[]{0, 1, 2, 4}) assertFalse(HomeSession.texts(items.getChildAt(i)).contains("NEW"));
                // Each page has its menu item: swiping through them all badges no missing item.
                for (int i = 0; i < home.pagerAdapter.getCount(); i++) home.viewPager.setCurrentItem(i);
                // Back on the first page, whose rows hold the server's card.
                home.viewPager.setCurrentItem(0);
                HomeSession.waitForRows(home, "Algebra test on Friday\nRevise chapters 3 and 4");
            });
        }
    }

    @Test
    public void fabJoinsABatchByItsCodeAndShowsTheCodesMessage() {
        HomeSession.as(HomeSession.STUDENT);
        try (ActivityScenario<StudentHomeActivity> scenario = ActivityScenario.launch(StudentHomeActivity.class)) {
            scenario.onActivity(home -> {
                BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
                TestServer.waitFor(() -> nav.getMenu().size() == 5);
                nav.setSelectedItemId(AppConstants.ScreenType.BATCHES.getValue());
                HomeSession.waitForRows(home, "Maths Class 10 A\nCode: MATH10A");
                home.findViewById(R.id.fabHome).performClick();
                // The latest shown dialog, which is the one the FAB opened.
                AlertDialog dialog = (AlertDialog) HomeSession.dialog();
                EditText code = dialog.findViewById(R.id.topic_input);

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Pressing positive with an empty code leaves the dialog open.
                assertTrue(dialog.isShowing());

                code.setText("NOPE42");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // The code is typed as NOPE42 and reported as nope42, so it reaches the message
                // lower-cased.
                TestServer.waitFor(() -> "No batch has the code nope42".equals(ShadowToast.getTextOfLatestToast()));

                // Opens a new join dialog directly with an empty string; the next line takes it as
                // the latest dialog.
                home.showBatchCodeDialog("");
                dialog = (AlertDialog) HomeSession.dialog();
                ((EditText) dialog.findViewById(R.id.topic_input)).setText("PHY12");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(() -> "You joined Physics Class 12".equals(ShadowToast.getTextOfLatestToast()));
                // The joined batch shows in the batches list without the test reloading it.
                HomeSession.waitForRows(home, "Physics Class 12\nCode: PHY12");
                // Sets batch 102's students to an empty array in the shared data, so later tests
                // do not see the join made here.
                TestServer.get().find("batches", "102").add("students", new com.google.gson.JsonArray());
            });
        }
    }

    @Test
    public void chatsDeeplinkShowsTheStudentsOwnChatsAsHeSeesThem() {
        HomeSession.as(HomeSession.STUDENT);
        // The deeplink intent comes from HomeSession with argument 2 and lands on the chats tab,
        // as the next assertion checks.
        try (ActivityScenario<StudentHomeActivity> scenario = ActivityScenario.launch(HomeSession.chatsDeeplink(2))) {
            scenario.onActivity(home -> {
                ChatsListFragment chats = HomeSession.chatsTab(home);
                assertEquals(AppConstants.ScreenType.CHATS.getValue(), ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
                // Three conversations come back for the student.
                TestServer.waitFor(() -> chats.conversationsAdapter.getItemCount() == 3);
                // His chat with the tutor under the tutor's name, with his own unread count; his study group too.
                assertEquals("Asha Rao", chats.conversationsAdapter.getItems().get(0).getConversationName());
                // The unread count is the student's own count for that chat, zero here.
                assertEquals(0, chats.conversationsAdapter.getItems().get(0).getUnreadMessageCount());
                assertEquals("Maths study group", chats.conversationsAdapter.getItems().get(2).getConversationName());
            });
        }
    }

    @Test
    public void testPushOpensTheBatchsTestsTab() {
        HomeSession.as(HomeSession.STUDENT);
        Intent push = new Intent(ApplicationProvider.getApplicationContext(), StudentHomeActivity.class)
                .putExtra("type", "BATCH_TEST").putExtra("param_json_object", "{\"batchCode\":\"MATH10A\"}");
        // One-slot array: the lambda can't assign a local variable, so the started intent is
        // carried out through it.
        Intent[] opened = new Intent[1];
        try (ActivityScenario<StudentHomeActivity> scenario = ActivityScenario.launch(push)) {
            scenario.onActivity(home -> {
                // The push is handled after launch, so the test waits for the started intent
                // before taking it.
                TestServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
                opened[0] = shadowOf(home).getNextStartedActivity();
                assertEquals(BatchDetailsActivity.class.getName(), opened[0].getComponent().getClassName());
                assertEquals("MATH10A", opened[0].getStringExtra("PARAM_BATCH_CODE"));
            });
        }
        // Robolectric only records started intents without running them, so this one is launched
        // in its own scenario.
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(opened[0])) {
            scenario.onActivity(batch -> {
                TestServer.waitFor(() -> batch.getSupportFragmentManager().findFragmentByTag(BatchDetailsTestsFragment.TAG) != null);
                // Tab position 2 is the one selected once the tests fragment is attached.
                assertEquals(2, ((TabLayout) batch.findViewById(R.id.tl_batch_tabs)).getSelectedTabPosition());
            });
        }
    }
}
