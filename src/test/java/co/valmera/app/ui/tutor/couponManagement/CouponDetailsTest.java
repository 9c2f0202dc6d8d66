/*
 * Drives the coupon detail screens under Robolectric against the shared test server. Most tests
 * log in as the seed tutor, seed a coupon of their own into the server's store, launch a screen
 * through open(), and then check both the views and the stored coupon. The screens load their data
 * asynchronously, so each test first waits on a view that fills in only after the load. It then
 * waits on toasts and list rows rather than asserting at once. Drill-downs are checked by reading
 * the intent a click started, then launching that intent or an equivalent one in a new scenario,
 * because Robolectric records started activities without opening them.
 */
package co.valmera.app.ui.tutor.couponManagement;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails;
import co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses;
import co.valmera.app.ui.tutor.couponManagement.couponShare.CouponShare;
import co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails;
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection;
import co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails;
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails;
import co.valmera.kic.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static co.valmera.app.ui.tutor.couponManagement.CouponTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A coupon's details: its labels and counts, limit sheets, status, delete, drill-downs. */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailsTest {
    /**
     * Fetches the shared TestServer once before any test runs; the tests below then read and write
     * its coupon store directly.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Builds the intent each coupon screen here is opened with: the coupon code to load and
     * whether the tutor may edit it. Passing false is how the other tutor's coupon is opened
     * read-only below.
     */
    private static Intent open(Class<?> screen, String code, boolean editable) {
        return new Intent(ApplicationProvider.getApplicationContext(), screen)
                .putExtra("PARAM_COUPON_CODE", code).putExtra("PARAM_IS_EDITABLE", editable);
    }

    /** Opens a limit sheet by its row, types the value and saves. */
    private static void edit(CouponDetails a, int row, String value) {
        a.findViewById(row).performClick();
        // The sheet is reached through its Save button's root view. latestDialog() fails the test
        // if the row click opened nothing, so a row that shows a toast instead, as on a read-only
        // coupon, can't be driven through this helper.
        View sheet = latestDialog().findViewById(R.id.tvSave).getRootView();
        ((EditText) sheet.findViewById(R.id.value)).setText(value);
        sheet.findViewById(R.id.tvSave).performClick();
    }

    @Test
    public void showsTheCouponAndEditsItsLimits() {
        SeedLogin.as(SeedLogin.TUTOR);
        seedCoupon("DETLIMIT1", true, "PUBLIC");
        try (ActivityScenario<CouponDetails> scenario = ActivityScenario.launch(open(CouponDetails.class, "DETLIMIT1", true))) {
            scenario.onActivity(a -> {
                // The status reads ACTIVE only once the seeded coupon has loaded, so the
                // assertions below see the server's values rather than whatever the views held
                // before.
                TestServer.waitFor(() -> "ACTIVE".equals(text(a, R.id.couponStatus)));
                // Seeded values show through: a FLAT amount of 75, a total limit of 10,
                // endDateTime -1 shown as Unlimited, and isApplicableToAllCourses shown as All.
                // The share row and the Make Inactive label follow from the coupon being active.
                assertEquals("₹ 75 OFF", text(a, R.id.amountLabel));
                assertEquals("Created by Asha Rao", text(a, R.id.couponCreatedBy));
                assertEquals("Unlimited", text(a, R.id.endDateTime));
                assertEquals("10", text(a, R.id.number_couponUsageLimit));
                assertEquals("All", text(a, R.id.number_assignedcourses));
                assertEquals(View.VISIBLE, a.findViewById(R.id.ll_shareWhatsapp).getVisibility());
                assertEquals("Make Inactive", text(a, R.id.makeinactive_button));

                // The limits are checked against each other. A per-student value of 11 exceeds the
                // total of 10 and is refused, while 4 is accepted. After that, the total can't
                // drop to 3, because 3 is below the new per-student value of 4.
                edit(a, R.id.usagePerStudent, "11");
                waitForToast("Usage per student should not be greater than Coupon usage limit");
                edit(a, R.id.usagePerStudent, "4");
                waitForToast("Usage per student updated");
                TestServer.waitFor(() -> "4".equals(text(a, R.id.number_usagePerStudent)));
                edit(a, R.id.couponUsageLimit, "3");
                waitForToast("Coupon usage limit should not be lesser than Usage per student");
                // Zero is refused as a minimum order value; 450 then replaces the seeded 300.
                edit(a, R.id.ll_minimumOrderValue, "0");
                waitForToast("Minimum order value should not be 0");
                edit(a, R.id.ll_minimumOrderValue, "450");
                waitForToast("Minimum order value updated");
                // The store holds only the accepted edits: userLimit 4, minimumCartValueAllowed
                // 450, and totalLimit still 10 because the edit to 3 was refused.
                assertEquals(4, coupon("DETLIMIT1").get("userLimit").getAsInt());
                assertEquals(450, coupon("DETLIMIT1").get("minimumCartValueAllowed").getAsInt());
                assertEquals(10, coupon("DETLIMIT1").get("totalLimit").getAsInt());
            });
        }
    }

    @Test
    public void togglesStatusThenDeletes() {
        SeedLogin.as(SeedLogin.TUTOR);
        seedCoupon("DETSTAT1", true, "PRIVATE");
        try (ActivityScenario<CouponDetails> scenario = ActivityScenario.launch(open(CouponDetails.class, "DETSTAT1", true))) {
            scenario.onActivity(a -> {
                TestServer.waitFor(() -> "ACTIVE".equals(text(a, R.id.couponStatus)));
                // While the coupon is active, the delete row opens a dialog titled Cannot delete
                // coupon instead of a confirmation; only its title is checked before it is
                // dismissed.
                a.findViewById(R.id.deleteLayout).performClick();
                assertEquals("Cannot delete coupon", shadowOf(latestDialog()).getTitle().toString());
                latestDialog().dismiss();

                // Status changes go through a confirmation dialog whose positive button sends the
                // change. Once the coupon is inactive, the button offers Make Active and the share
                // row is hidden.
                a.findViewById(R.id.ll_makeInactive).performClick();
                ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitForToast("Coupon code made inactive successfully");
                TestServer.waitFor(() -> "INACTIVE".equals(text(a, R.id.couponStatus)));
                assertEquals("Make Active", text(a, R.id.makeinactive_button));
                assertEquals(View.GONE, a.findViewById(R.id.ll_shareWhatsapp).getVisibility());

                // Now that the coupon is inactive, the same delete row asks for confirmation
                // instead. Confirming removes the coupon from the store, so coupon() returns null.
                a.findViewById(R.id.deleteLayout).performClick();
                ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitForToast("Coupon code deleted successfully");
                assertNull(coupon("DETSTAT1"));
            });
        }
    }

    @Test
    public void editableCourseListEditsTheCoursesFromTheMinimumOrderValue() {
        SeedLogin.as(SeedLogin.TUTOR);
        // seedCoupon returns the very object it put into the store, so these edits change the
        // stored coupon before the screen loads it. The coupon then applies to course 101 only,
        // which the screen shows as a count of 1.
        JsonObject seeded = seedCoupon("DETCRS1", true, "PUBLIC");
        seeded.addProperty("isApplicableToAllCourses", false);
        seeded.add("courseIds", new JsonArray());
        seeded.getAsJsonArray("courseIds").add("101");
        // A one-element array lets the lambdas, which can only capture effectively final locals,
        // hand each started intent on to the next step.
        Intent[] next = new Intent[1];
        try (ActivityScenario<CouponDetails> scenario = ActivityScenario.launch(open(CouponDetails.class, "DETCRS1", true))) {
            scenario.onActivity(a -> {
                TestServer.waitFor(() -> "1".equals(text(a, R.id.number_assignedcourses)));
                a.findViewById(R.id.ll_assignedcourses).performClick();
                // The started intent is only recorded here; it is launched in its own scenario
                // after this one closes.
                next[0] = shadowOf(a).getNextStartedActivity();
            });
        }
        assertEquals(CouponSelectedCourses.class.getName(), next[0].getComponent().getClassName());
        try (ActivityScenario<CouponSelectedCourses> scenario = ActivityScenario.launch(next[0])) {
            scenario.onActivity(a -> {
                // The menu's first option leads to the course picker, and the coupon type extra
                // shows it was opened in specific-course edit mode.
                shadowOf(a).clickMenuItem(R.id.option_1);
                next[0] = shadowOf(a).getNextStartedActivity();
            });
        }
        assertEquals(CouponCourseDetails.SPECIFIC_COURSE_EDIT, next[0].getStringExtra(CouponCourseDetails.PARAM_COUPON_TYPE));
        try (ActivityScenario<CouponCourseDetails> scenario = ActivityScenario.launch(next[0])) {
            scenario.onActivity(a -> {
                assertEquals("Edit Course List", a.getSupportActionBar().getTitle().toString());
                RecyclerView list = a.findViewById(R.id.rvCourses);
                // The free course is below the minimum order value of 300.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && row(list, "Geometry Crash Course") != null);
                ((android.widget.CheckBox) row(list, "Geometry Crash Course").findViewById(R.id.cb_student)).setChecked(true);
                // Saving sends the ticked courses. The stored courseIds is compared as JSON text
                // and reads exactly ["102"], so the seeded "101" is no longer among them.
                a.findViewById(R.id.button).performClick();
                waitForToast("Coupon courses updated successfully");
                assertEquals("[\"102\"]", coupon("DETCRS1").get("courseIds").toString());
            });
        }
    }

    @Test
    public void shareScreenAttachesItsPresenter() {
        try (ActivityScenario<CouponShare> scenario = ActivityScenario.launch(CouponShare.class)) {
            // Launched with no coupon extras; the test only checks that the activity's presenter
            // holds the activity as its view.
            scenario.onActivity(a -> assertEquals(a, a.presenter.getView()));
        }
    }

    @Test
    public void anotherTutorsCouponCantBeEdited() {
        SeedLogin.as(SeedLogin.TUTOR);
        // PARTNER15 is not seeded by this test and is opened with editing turned off.
        try (ActivityScenario<CouponDetails> scenario = ActivityScenario.launch(open(CouponDetails.class, "PARTNER15", false))) {
            scenario.onActivity(a -> {
                TestServer.waitFor(() -> "ACTIVE".equals(text(a, R.id.couponStatus)));
                // With editing off, the delete row is hidden and tapping a limit row shows a toast
                // instead of opening a sheet.
                assertEquals(View.GONE, a.findViewById(R.id.deleteLayout).getVisibility());
                a.findViewById(R.id.usagePerStudent).performClick();
                waitForToast("This coupon was created by some other tutor!");
                a.findViewById(R.id.tv_total_students).performClick(); // public: all eligible students
                // The total-students link still opens student selection, with
                // COUPON_DETAILS_SCREEN set to true.
                Intent students = shadowOf(a).getNextStartedActivity();
                assertEquals(CouponStudentSelection.class.getName(), students.getComponent().getClassName());
                assertTrue(students.getBooleanExtra("COUPON_DETAILS_SCREEN", false));
            });
        }
    }

    @Test
    public void drillsDownToRedemptionsAndStudents() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<CouponDetails> scenario = ActivityScenario.launch(open(CouponDetails.class, "WELCOME100", true))) {
            scenario.onActivity(a -> {
                // Waiting for a usage count of 2 ensures the coupon has loaded before its usage
                // row is tapped.
                TestServer.waitFor(() -> "2".equals(text(a, R.id.numberUsageTillDate)));
                a.findViewById(R.id.tv_usageTillDate).performClick();
                assertEquals(CouponUsageDetails.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            });
        }
        // The usage screen is launched through open() in its own scenario, since the click above
        // only recorded its intent.
        try (ActivityScenario<CouponUsageDetails> scenario = ActivityScenario.launch(open(CouponUsageDetails.class, "WELCOME100", true))) {
            scenario.onActivity(a -> {
                RecyclerView list = a.findViewById(R.id.recyclerView);
                TestServer.waitFor(() -> row(list, "Priya Nair") != null);
                assertEquals("COUPON USAGE (2)", text(a, R.id.tv_title));
                row(list, "Priya Nair").performClick();
                // Tapping a redemption opens a sheet, found through its paid-amount view. It shows
                // the 100 discount with a leading minus and the amount paid, both to one decimal
                // place.
                View sheet = latestDialog().findViewById(R.id.tvAmountPaid).getRootView();
                assertEquals(" - ₹ 100.0", text(sheet, R.id.tvCouponDiscount));
                assertEquals("₹ 3900.0", text(sheet, R.id.tvAmountPaid));
            });
        }
        // The student list for MATHS20 reports two students in its header before a named row is
        // looked up.
        try (ActivityScenario<CouponStudentDetails> scenario = ActivityScenario.launch(open(CouponStudentDetails.class, "MATHS20", true))) {
            scenario.onActivity(a -> {
                TestServer.waitFor(() -> "STUDENT LIST (2)".equals(text(a, R.id.selectedCount)));
                assertTrue(row(a.findViewById(R.id.recyclerView), "Priya Nair") != null);
            });
        }
    }
}
