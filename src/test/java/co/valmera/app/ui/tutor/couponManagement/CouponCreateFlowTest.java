/*
 * Robolectric tests walk the coupon wizard one screen at a time: the discount step, name and code,
 * courses, students, and then the coupon's details. The step helper launches a screen with the
 * previous screen's intent, runs the test's actions, and returns the next intent that the screen
 * starts, so the extras flow through the chain as in the app. At the end the tests read the stored
 * coupon from the test server, and one test subscribes to the app's event bus. Two other tests
 * cover the discount step's validation and editing an existing coupon.
 */
package co.valmera.app.ui.tutor.couponManagement;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.event.coupon.CouponCreatedEvent;
import co.valmera.app.ui.common.dialog.picker.DatePickerFragment;
import co.valmera.app.ui.common.dialog.picker.TimePickerFragment;
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails;
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType;
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection;
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails;
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon;
import co.valmera.kic.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static co.valmera.app.ui.tutor.couponManagement.CouponTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating and editing a coupon step by step: discount, name and code, courses, students. */
@RunWith(RobolectricTestRunner.class)
public class CouponCreateFlowTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Runs the screen the intent names until the next screen is asked for; returns that request. */
    private static <A extends android.app.Activity> Intent step(Intent intent, Class<A> screen, ActivityScenario.ActivityAction<A> action) {
        Intent[] next = new Intent[1];
        try (ActivityScenario<A> scenario = ActivityScenario.launch(intent.setClass(ApplicationProvider.getApplicationContext(), screen))) {
            scenario.onActivity(activity -> {
                action.perform(activity);
                TestServer.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
            });
        }
        return next[0];
    }

    /**
     * row returns null for a missing student or course, so callers wait for the row to appear
     * before ticking it.
     */
    private static void tick(RecyclerView list, String text) {
        ((CheckBox) row(list, text).findViewById(R.id.cb_student)).setChecked(true);
    }

    @Test
    public void privateCouponForChosenCoursesAndStudents() {
        SeedLogin.as(SeedLogin.TUTOR);
        // A flat amount of 150 with checkbox1 ticked gives a bundle whose endDateTime is -1.
        Intent next = step(new Intent(), CouponCreateDiscountType.class, a -> {
            ((EditText) a.findViewById(R.id.discountAmount)).setText("150");
            ((CheckBox) a.findViewById(R.id.checkbox1)).setChecked(true);
            a.findViewById(R.id.button).performClick();
        });
        assertEquals(CreateCoupon.class.getName(), next.getComponent().getClassName());
        JsonObject bundle = JsonParser.parseString(next.getStringExtra("PARAM_COUPON_BUNDLE")).getAsJsonObject();
        assertEquals("FLAT", bundle.get("discountType").getAsString());
        assertEquals("-1", bundle.get("endDateTime").getAsString());

        next = step(next, CreateCoupon.class, a -> {
            ((EditText) a.findViewById(R.id.couponName)).setText("Flow offer");
            long subscribed = System.currentTimeMillis() + 500; // the code checks subscribe on an io thread
            TestServer.waitFor(() -> System.currentTimeMillis() > subscribed);
            ((EditText) a.findViewById(R.id.couponCode)).setText("WELCOME100");
            // WELCOME100 is already taken, so the error text shows and the button starts nothing.
            TestServer.waitFor(() -> "Coupon Code not available".equals(text(a, R.id.couponCodeError)));
            // A code that is taken goes no further.
            a.findViewById(R.id.button).performClick();
            // peek reads without consuming, so the later wait in step still sees the real next
            // launch.
            assertNull(shadowOf(a).peekNextStartedActivity());
            ((EditText) a.findViewById(R.id.couponCode)).setText("FLOWPRIV1");
            TestServer.waitFor(() -> a.findViewById(R.id.greenTick).getVisibility() == View.VISIBLE);
            ((RadioButton) a.findViewById(R.id.privateCoupon)).setChecked(true);
            ((RadioButton) a.findViewById(R.id.assignSpecific)).setChecked(true);
            a.findViewById(R.id.button).performClick();
        });
        // A private coupon assigned to specific students leads to the course step as
        // PRIVATE_STUDENT_SPECIFIC_COURSES.
        assertEquals("PRIVATE_STUDENT_SPECIFIC_COURSES", next.getStringExtra("PARAM_COUPON_TYPE"));

        next = step(next, CouponCourseDetails.class, a -> {
            RecyclerView list = a.findViewById(R.id.rvCourses);
            TestServer.waitFor(() -> row(list, "Algebra Foundations") != null);
            assertEquals(3, list.getAdapter().getItemCount()); // the free course is below the minimum order value
            tick(list, "Algebra Foundations");
            a.findViewById(R.id.button).performClick();
        });
        assertEquals(CouponStudentSelection.class.getName(), next.getComponent().getClassName());

        next = step(next, CouponStudentSelection.class, a -> {
            RecyclerView list = a.findViewById(R.id.recyclerView);
            TestServer.waitFor(() -> row(list, "Priya Nair") != null);
            tick(list, "Priya Nair");
            a.findViewById(R.id.button).performClick();
        });
        assertEquals(CouponDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("FLOWPRIV1", next.getStringExtra("PARAM_COUPON_CODE"));
        assertEquals("Coupon code created successfully", ShadowToast.getTextOfLatestToast());
        JsonObject saved = coupon("FLOWPRIV1");
        // The stored coupon holds exactly the ticked course and student, and the amount of 150
        // from the first step.
        assertEquals("[\"101\"]", saved.get("courseIds").toString());
        assertEquals("[\"4\"]", saved.get("studentIds").toString());
        assertEquals(150, saved.get("amount").getAsInt());
    }

    @Test
    public void publicCouponIsCreatedOnTheCourseStepAndAnnounced() {
        SeedLogin.as(SeedLogin.TUTOR);
        List<Object> events = new ArrayList<>();
        // Collects every event posted on the primary bus during the test, so the announcement can
        // be found afterwards.
        ValmeraApplication.getInstance().getRoomEventBusPrimary().getEvents().subscribe(events::add);
        // The bundle that the first two screens would build is passed in directly, starting the
        // flow at the course step. Its minimum cart value of 1000 filters the courses offered.
        JsonObject model = new JsonObject();
        model.addProperty("name", "Public flow");
        model.addProperty("code", "FLOWPUB1");
        model.addProperty("couponType", "PUBLIC");
        model.addProperty("isApplicableToAllCourses", true);
        model.addProperty("totalLimit", 5);
        model.addProperty("userLimit", 1);
        model.addProperty("discountType", "PERCENTAGE");
        model.addProperty("amount", 10);
        model.addProperty("startDateTime", String.valueOf(System.currentTimeMillis()));
        model.addProperty("endDateTime", "-1");
        model.addProperty("minimumCartValueAllowed", 1000);
        model.addProperty("isActive", true);
        Intent next = step(new Intent().putExtra("PARAM_COUPON_BUNDLE", model.toString())
                .putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_ALL_COURSES"), CouponCourseDetails.class, a -> {
            RecyclerView list = a.findViewById(R.id.rvCourses);
            TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2); // 1500 and 4000, not 800
            a.findViewById(R.id.button).performClick();
        });
        assertEquals(CouponDetails.class.getName(), next.getComponent().getClassName());
        // A public coupon for all courses is saved with both listed courses and with all 3
        // students.
        assertEquals("[\"101\",\"103\"]", coupon("FLOWPUB1").get("courseIds").toString());
        assertEquals(3, coupon("FLOWPUB1").getAsJsonArray("studentIds").size());
        assertTrue(events.stream().anyMatch(e -> e instanceof CouponCreatedEvent));
    }

    @Test
    public void discountStepRules() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<CouponCreateDiscountType> scenario = ActivityScenario.launch(CouponCreateDiscountType.class)) {
            scenario.onActivity(a -> {
                ((EditText) a.findViewById(R.id.discountAmount)).setText("0");
                a.findViewById(R.id.button).performClick();
                assertEquals("*Discount amount should be greater than 0", text(a, R.id.discountAmountError));
                assertEquals(View.VISIBLE, a.findViewById(R.id.endDateTimeError).getVisibility());
                assertEquals("Enter all compulsory fields", ShadowToast.getTextOfLatestToast());

                // An end on the start's day at 00:00 is before the start: refused, and not kept.
                a.findViewById(R.id.endDateTime).performClick();
                TestServer.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(DatePickerFragment.TAG) != null);
                DatePickerDialog date = (DatePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DatePickerFragment.TAG)).getDialog();
                date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(TimePickerFragment.TAG) != null);
                TimePickerDialog time = (TimePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(TimePickerFragment.TAG)).getDialog();
                // Accepting the default date and setting the time to 00:00 gives an end before the
                // start on that day.
                time.updateTime(0, 0);
                time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                assertEquals("End time should be after Start time !!", ShadowToast.getTextOfLatestToast());
                assertEquals("", text(a, R.id.endDateTime));
            });
        }
    }

    @Test
    public void editLoadsTheCouponLocksItsDiscountAndSavesIt() {
        SeedLogin.as(SeedLogin.TUTOR);
        // The fields set here are what the edit screens should show: 20 percent, a cap of 300, and
        // a totalLimit of -1 shown as "Unlimited".
        JsonObject c = seedCoupon("EDITPRIV1", false, "PRIVATE");
        c.addProperty("discountType", "PERCENTAGE");
        c.addProperty("amount", 20);
        c.addProperty("maxAmount", 300);
        c.addProperty("totalLimit", -1);
        c.addProperty("isApplicableToAllCourses", false);
        c.add("courseIds", JsonParser.parseString("[\"101\"]"));
        c.add("studentIds", JsonParser.parseString("[\"2\",\"4\"]"));
        Intent edit = new Intent().putExtra("PARAM_EDIT_COUPON", true).putExtra("PARAM_COUPON_CODE", "EDITPRIV1");
        Intent next = step(edit, CouponCreateDiscountType.class, a -> {
            TestServer.waitFor(() -> "20".equals(text(a, R.id.discountAmount)));
            assertTrue(((RadioButton) a.findViewById(R.id.percentageDisc)).isChecked());
            // In edit mode the discount type and amount are shown but locked; only the cap field
            // is read back.
            assertFalse(a.findViewById(R.id.percentageDisc).isEnabled());
            assertFalse(a.findViewById(R.id.discountAmount).isEnabled());
            assertEquals("300", text(a, R.id.maximumDiscountUpto));
            a.findViewById(R.id.button).performClick();
        });
        assertTrue(next.getBooleanExtra("PARAM_EDIT_COUPON", false));
        next = step(next, CreateCoupon.class, a -> {
            assertEquals("Test EDITPRIV1", text(a, R.id.couponName));
            // The code field is locked when editing, so the saved coupon keeps the code EDITPRIV1.
            assertFalse(a.findViewById(R.id.couponCode).isEnabled());
            assertTrue(((RadioButton) a.findViewById(R.id.privateCoupon)).isChecked());
            assertTrue(((RadioButton) a.findViewById(R.id.assignSpecific)).isChecked());
            assertEquals("Unlimited", text(a, R.id.editCodeMaximum));
            ((EditText) a.findViewById(R.id.couponName)).setText("Edited offer");
            a.findViewById(R.id.button).performClick();
        });
        next = step(next, CouponCourseDetails.class, a -> {
            // The course and student steps are accepted unchanged, so the saved ids must equal
            // those seeded above.
            TestServer.waitFor(() -> row(a.findViewById(R.id.rvCourses), "Algebra Foundations") != null);
            a.findViewById(R.id.button).performClick();
        });
        next = step(next, CouponStudentSelection.class, a -> {
            TestServer.waitFor(() -> row(a.findViewById(R.id.recyclerView), "Priya Nair") != null);
            a.findViewById(R.id.button).performClick();
        });
        assertEquals("Coupon code updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("EDITPRIV1", next.getStringExtra("PARAM_COUPON_CODE"));
        JsonObject saved = coupon("EDITPRIV1");
        assertEquals("Edited offer", saved.get("name").getAsString());
        // Only the name was edited; the cap, courses and students come back as they were seeded.
        assertEquals(300, saved.get("maxAmount").getAsInt());
        assertEquals("[\"101\"]", saved.get("courseIds").toString());
        assertEquals("[\"2\",\"4\"]", saved.get("studentIds").toString());
    }
}
