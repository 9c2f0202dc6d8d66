/*
 * Robolectric tests exercise the coupon listing's paging and the choice of a coupon's students.
 * Both tests seed coupons through the statically imported support helpers and read the stored
 * coupons back from the test server. The tap helper walks a bottom sheet's view tree to press
 * options by their visible text.
 */
package co.valmera.app.ui.tutor.couponManagement;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing;
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection;
import co.valmera.kic.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static co.valmera.app.ui.tutor.couponManagement.CouponTestSupport.*;
import static org.junit.Assert.assertEquals;

/** Paging through the coupons; choosing students by filter and select all. */
@RunWith(RobolectricTestRunner.class)
public class CouponChoiceTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Taps the view (a check box or button) whose text is given, inside the view. */
    private static boolean tap(View v, String text) {
        // Button and CheckBox extend TextView, so one check matches either by its exact text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
            return true;
        }
        // Searches depth first and stops at the first match; it returns false when no view in the
        // tree has the text.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void listingLoadsTheNextPageAtTheEnd() {
        SeedLogin.as(SeedLogin.TUTOR);
        // 23 matching coupons fill one page of 20 plus 3 more, and the description shows the full
        // total of 23 from the first load.
        for (int i = 0; i < 23; i++) {
            seedCoupon("PAGED" + (100 + i), false, "PUBLIC");
        }
        try (ActivityScenario<CouponListing> scenario = ActivityScenario.launch(CouponListing.class)) {
            scenario.onActivity(a -> {
                RecyclerView list = a.findViewById(R.id.recyclerView);
                search(a, "PAGED");
                TestServer.waitFor(() -> "YOUR COUPON CODES (23)".equals(text(a, R.id.tv_description)) && list.getAdapter().getItemCount() == 20);
                // Scrolling to the last item of the first page, index 19, loads the remaining 3.
                list.scrollToPosition(19);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 23);
                // Reaching the end again must not load anything past the 23 coupons.
                list.scrollToPosition(22);
                TestServer.waitFor(() -> true);
                assertEquals(23, list.getAdapter().getItemCount());
            });
        }
    }

    @Test
    public void studentsChosenByFilterAndSelectAll() {
        SeedLogin.as(SeedLogin.TUTOR);
        seedCoupon("SELSTU1", true, "PRIVATE");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CouponStudentSelection.class)
                .putExtra("PARAM_COUPON_COURSE_EDIT", true).putExtra("PARAM_COUPON_CODE", "SELSTU1");
        try (ActivityScenario<CouponStudentSelection> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(a -> {
                RecyclerView list = a.findViewById(R.id.recyclerView);
                // The coupon's course has 3 students before any filter is applied.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
                a.findViewById(R.id.tvFilter).performClick();
                TestServer.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET") != null);
                Fragment sheet = a.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET");
                TestServer.waitFor(() -> sheet.getView() != null);
                // Choosing "Morning batch" and applying the filter narrows the list to 2 students.
                tap(sheet.getView(), "Morning batch");
                tap(sheet.getView(), "Apply");
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, "Kabir Shah") != null);

                // Select all ticks both filtered students; unticking Rohan Mehta leaves only the
                // other one, so the saved list is ["6"].
                a.findViewById(R.id.selectdeselectStudent).performClick();
                assertEquals("Deselect All", text(a, R.id.selectdeselectStudent));
                ((CheckBox) row(list, "Rohan Mehta").findViewById(R.id.cb_student)).setChecked(false);
                ((Button) a.findViewById(R.id.button)).performClick();
                waitForToast("Coupon students updated successfully");
                assertEquals("[\"6\"]", coupon("SELSTU1").get("studentIds").toString());
            });
        }
    }
}
