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
                assertEquals("Only students can request a batch !!", ShadowToast.getTextOfLatestToast());

                BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
                nav.setSelectedItemId(AppConstants.ScreenType.TIMETABLE.getValue());
                HomeSession.waitForRows(home, "Mon 17:00  Algebra (MATH10A)");
                nav.setSelectedItemId(AppConstants.ScreenType.REPORTS.getValue());
                HomeSession.waitForRows(home, "Attendance: 92%");
            });
        }
    }
}
