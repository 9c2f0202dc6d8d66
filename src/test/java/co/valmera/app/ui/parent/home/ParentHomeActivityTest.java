/*
 * Runs the parent's home screen under Robolectric against the shared test server, with
 * HomeSession.as choosing the signed-in user before each launch. The first test walks the bottom
 * navigation tabs and waits on row texts loaded from the server. The second deletes the parent's
 * home data from the server so the screen's load fails, then puts the data back and retries.
 * Server data is shared by every test in the run, so any change made here is undone before the
 * test ends, even when an assertion fails.
 */
package co.valmera.app.ui.parent.home;

import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import co.valmera.app.TestServer;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The parent's home: the selected child's batches and reports; the batches FAB is for students only. */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeActivityTest {
    @BeforeClass
    public static void server() {
        // The returned instance is discarded; the call only makes sure the server is set up before
        // any activity is launched.
        TestServer.get();
    }

    @Test
    public void tabsShowTheSelectedChildsData() {
        HomeSession.as(HomeSession.PARENT);
        try (ActivityScenario<ParentHomeActivity> scenario = ActivityScenario.launch(ParentHomeActivity.class)) {
            scenario.onActivity(home -> {
                assertEquals("Currently viewing Rohan Mehta", ((TextView) home.findViewById(R.id.tv_about_user)).getText().toString());
                HomeSession.waitForRows(home, "Maths Class 10 A\nCode: MATH10A");
                assertTrue(HomeSession.rows(home).contains("Algebra Morning\nCode: BT001"));
                home.findViewById(R.id.fabHome).performClick();
                // For a parent the FAB shows a toast instead of opening anything.
                assertEquals("Only students can request a batch !!", ShadowToast.getTextOfLatestToast());

                BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
                nav.setSelectedItemId(AppConstants.ScreenType.TIMETABLE.getValue());
                HomeSession.waitForRows(home, "Mon 17:00  Algebra (MATH10A)");
                nav.setSelectedItemId(AppConstants.ScreenType.REPORTS.getValue());
                HomeSession.waitForRows(home, "Attendance: 92%");
                // The home's search filters the profile tab.
                nav.setSelectedItemId(AppConstants.ScreenType.PROFILE.getValue());
                HomeSession.waitForRows(home, "Mobile: 9876500003");
                // There are four rows before the query; typing "mobile" leaves only the row with
                // "Mobile", so the filter here ignores case.
                assertEquals(4, HomeSession.rows(home).size());
                ((androidx.appcompat.widget.SearchView) home.findViewById(R.id.searchView)).setQuery("mobile", false);
                assertEquals(java.util.List.of("Mobile: 9876500003"), HomeSession.rows(home));
            });
        }
    }

    @Test
    public void failedHomeDataShowsRetryAndOfflineThenRetryLoadsTheTabs() {
        HomeSession.as(HomeSession.PARENT);
        com.google.gson.JsonObject homeData = TestServer.get().find("home_data", "3");
        // Removing the entry with id "3" from home_data makes the screen's data load fail, and
        // that failure brings up the retry layout.
        TestServer.get().collection("home_data").remove(homeData);
        try (ActivityScenario<ParentHomeActivity> scenario = ActivityScenario.launch(ParentHomeActivity.class)) {
            scenario.onActivity(home -> {
                android.view.View retryLayout = home.findViewById(R.id.ll_retry_layout);
                // The failure arrives asynchronously, so checking visibility at once could still
                // find the layout hidden.
                TestServer.waitFor(() -> retryLayout.getVisibility() == android.view.View.VISIBLE);
                home.findViewById(R.id.b_offline).performClick();
                assertEquals(co.valmera.app.ui.common.offline.download.OfflineDownloadActivity.class.getName(),
                        org.robolectric.Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());

                // The entry goes back before Retry so that the second load succeeds.
                TestServer.get().collection("home_data").add(homeData);
                home.findViewById(R.id.b_retry).performClick();
                // The layout hides on the click itself, before the rows come back.
                assertEquals(android.view.View.GONE, retryLayout.getVisibility());
                HomeSession.waitForRows(home, "Maths Class 10 A\nCode: MATH10A");
            });
        } finally {
            // Puts the entry back only if it is still missing: if the test stopped before the
            // re-add it is restored, and if it got that far no second copy is added.
            if (TestServer.get().find("home_data", "3") == null) TestServer.get().collection("home_data").add(homeData);
        }
    }
}
