/*
 * Checks the tutor's coupon list screen against the shared test server. It covers reaching the
 * screen from the home drawer, loading and searching the list, the actions a card's more-menu
 * sheet offers and carries out, sharing, and the exits through the menu, the FAB and back. Tests
 * log in, launch CouponListing, wait for the header or a row to appear, and find cards by their
 * visible code through row(). Status changes and deletes are confirmed through an AlertDialog,
 * then checked both by toast and in the server's coupon store.
 */
package co.valmera.app.ui.tutor.couponManagement;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType;
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing;
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails;
import co.valmera.kic.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static co.valmera.app.ui.tutor.couponManagement.CouponTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutor's coupon list: search, a card's actions (status, delete), the FAB, back. */
@RunWith(RobolectricTestRunner.class)
public class CouponListingTest {
    /**
     * Fetches the shared TestServer once before any test runs, so the coupon store the tests read
     * and seed is available.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void tutorsDrawerOpensTheCoupons() {
        // This test sets up its session through HomeSession with the permission flag already
        // accepted, rather than through SeedLogin like the others.
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeActivity.class)) {
            scenario.onActivity(home -> {
                RecyclerView options = home.findViewById(R.id.rv_drawer_options);
                // Waits for the drawer's Coupons entry to be laid out, then checks that tapping it
                // starts CouponListing.
                TestServer.waitFor(() -> row(options, "Coupons") != null);
                row(options, "Coupons").performClick();
                assertEquals(CouponListing.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            });
        }
    }

    @Test
    public void listsSearchesAndOpensACoupon() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<CouponListing> scenario = ActivityScenario.launch(CouponListing.class)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.recyclerView);
                // The header starts with YOUR COUPON CODES only once the first page is in, so this
                // wait comes before any row lookup.
                TestServer.waitFor(() -> text(activity, R.id.tv_description).startsWith("YOUR COUPON CODES"));
                assertNotNull(row(list, "WELCOME100"));
                assertEquals(View.GONE, activity.findViewById(R.id.ll_empty_state).getVisibility());

                // The query matches one coupon, so the list shrinks to the single MATHS20 row,
                // whose tap opens its details.
                search(activity, "maths");
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
                row(list, "MATHS20").performClick();
                assertEquals(CouponDetails.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

                // A query matching nothing makes the no-content view visible.
                search(activity, "nothing like it");
                TestServer.waitFor(() -> activity.findViewById(R.id.ll_no_content).getVisibility() == View.VISIBLE);

                // The menu's first option opens a fixed help address as a view intent's data. The
                // FAB opens the first step of coupon creation, and back explicitly starts the
                // tutor home activity.
                shadowOf(activity).clickMenuItem(R.id.option_1);
                assertEquals("http://couponhelp.example/", shadowOf(activity).getNextStartedActivity().getDataString());
                activity.findViewById(R.id.fabIcon).performClick();
                assertEquals(CouponCreateDiscountType.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                activity.onBackPressed();
                assertEquals("co.valmera.app.ui.tutor.home.HomeActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            });
        }
    }

    @Test
    public void cardSheetChangesStatusAndDeletes() {
        SeedLogin.as(SeedLogin.TUTOR);
        // An inactive private coupon is seeded so its sheet offers Make Active and hides Make
        // Inactive. Searching for its code leaves its card as the only row.
        seedCoupon("LISTOFF1", false, "PRIVATE");
        try (ActivityScenario<CouponListing> scenario = ActivityScenario.launch(CouponListing.class)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.recyclerView);
                search(activity, "LISTOFF1");
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, "LISTOFF1") != null);
                row(list, "LISTOFF1").findViewById(R.id.iv_coupon_more).performClick();
                View sheet = latestDialog().findViewById(R.id.ll_make_active).getRootView();
                assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_make_active).getVisibility());
                assertEquals(View.GONE, sheet.findViewById(R.id.ll_make_inactive).getVisibility());

                // Confirming sends the change; the store then holds isActive true.
                sheet.findViewById(R.id.ll_make_active).performClick();
                ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitForToast("Coupon code made active successfully");
                assertTrue(coupon("LISTOFF1").get("isActive").getAsBoolean());

                // An active coupon can't be deleted: the sheet says so and nothing is asked of the server.
                TestServer.waitFor(() -> "ACTIVE".equals(text(row(list, "LISTOFF1"), R.id.tv_coupon_status)));
                row(list, "LISTOFF1").findViewById(R.id.iv_coupon_more).performClick();
                sheet.findViewById(R.id.ll_delete).performClick();
                assertEquals("Cannot delete coupon", shadowOf(latestDialog()).getTitle().toString());
                latestDialog().dismiss();

                // Once the row reads INACTIVE, delete shows a confirmation instead of the refusal.
                // Confirming removes the coupon from the store.
                sheet.findViewById(R.id.ll_make_inactive).performClick();
                ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitForToast("Coupon code made inactive successfully");
                TestServer.waitFor(() -> "INACTIVE".equals(text(row(list, "LISTOFF1"), R.id.tv_coupon_status)));
                row(list, "LISTOFF1").findViewById(R.id.iv_coupon_more).performClick();
                sheet.findViewById(R.id.ll_delete).performClick();
                ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitForToast("Coupon code deleted successfully");
                assertNull(coupon("LISTOFF1"));
            });
        }
    }

    @Test
    public void sharesAnActiveCouponOnWhatsApp() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<CouponListing> scenario = ActivityScenario.launch(CouponListing.class)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.recyclerView);
                TestServer.waitFor(() -> row(list, "WELCOME100") != null);
                // The card's sheet has a share row that starts an intent aimed at WhatsApp's
                // package.
                row(list, "WELCOME100").findViewById(R.id.iv_coupon_more).performClick();
                latestDialog().findViewById(R.id.llshare).performClick();
                Intent share = shadowOf(activity).getNextStartedActivity();
                assertEquals("com.whatsapp", share.getPackage());
                // Only the start of the text is fixed: the code line, a newline and the app label.
                // Whatever follows is not checked, and the text itself is the failure message, so
                // a mismatch shows it.
                String text = share.getStringExtra(Intent.EXTRA_TEXT);
                assertTrue(text, text.startsWith("Use coupon code WELCOME100\nValmera App : "));
            });
        }
    }

    @Test
    public void anotherTutorsCouponOffersOnlyItsHistory() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<CouponListing> scenario = ActivityScenario.launch(CouponListing.class)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.recyclerView);
                TestServer.waitFor(() -> row(list, "PARTNER15") != null);
                // The sheet of this coupon hides edit, status and delete and leaves only the edit
                // history; opening it must not close the listing.
                row(list, "PARTNER15").findViewById(R.id.iv_coupon_more).performClick();
                View sheet = latestDialog().findViewById(R.id.ll_edit_coupon).getRootView();
                for (int id : new int[]{R.id.ll_edit_coupon, R.id.ll_make_inactive, R.id.ll_delete}) {
                    assertEquals(View.GONE, sheet.findViewById(id).getVisibility());
                }
                assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_view_edit_history).getVisibility());
                assertFalse(activity.isFinishing());
            });
        }
    }
}
