/*
 * Robolectric tests that drive the online course screen and the bundle screen against the
 * in-process TestServer, then check the JSON records that the app's requests left there. Most
 * steps go through shared helpers. The imported StoreScreensTest helpers log a user in and return
 * what a store-tab row opens. pay runs whatever payment screen the activity requested and hands
 * its result back, pickState chooses a state in the sheet, and openOptions opens the owner's
 * option sheet. The server's collections are read and changed in place across tests, so the coupon
 * test undoes its own edits in a finally block.
 */
package co.valmera.app.ui.common.videostore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.data.model.videostore.content.ContentBaseModel;
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel;
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity;
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity;
import co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity;
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.kic.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.razorpay.Checkout;

import shared.app.core.ui.base.common.adapters.HomePagerAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static co.valmera.app.ui.common.videostore.StoreScreensTest.ALGEBRA;
import static co.valmera.app.ui.common.videostore.StoreScreensTest.algebra;
import static co.valmera.app.ui.common.videostore.StoreScreensTest.BUNDLE;
import static co.valmera.app.ui.common.videostore.StoreScreensTest.contentItem;
import static co.valmera.app.ui.common.videostore.StoreScreensTest.context;
import static co.valmera.app.ui.common.videostore.StoreScreensTest.fromStore;
import static co.valmera.app.ui.common.videostore.StoreScreensTest.layOut;
import static co.valmera.app.ui.common.videostore.StoreScreensTest.row;
import static co.valmera.app.ui.common.videostore.StoreScreensTest.storeTab;
import static co.valmera.app.ui.common.videostore.StoreScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online courses: tabs, buying through the payment screen, the owner's options, content, a multi-batch course. */
@RunWith(RobolectricTestRunner.class)
public class StoreCourseTest {
    /**
     * Obtains the TestServer once before any test of this class, ahead of every activity launch.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Opens the course screen directly by id instead of through a store-tab row, so whoever is
     * logged in at that moment reaches a course they may not see listed, such as the unpublished
     * 102.
     */
    static Intent course(int id) {
        return new Intent(context(), OnlineBatchDetailActivity.class).putExtra("PARAM_COURSE_ID", id);
    }

    /** Runs the payment screen the activity asked for, and hands its result back. */
    static void pay(Activity activity) {
        // This pops the queued request, so a later peek sees only what the activity starts
        // afterwards. If nothing was started for a result, dereferencing request fails the test
        // here.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommonOnlinePayActivity.class.getName(), request.intent.getComponent().getClassName());
        // The payment screen is built from the very intent the caller sent, so it gets the amount
        // and other extras; setup runs it through create, start and resume.
        ActivityController<CommonOnlinePayActivity> pay = Robolectric.buildActivity(CommonOnlinePayActivity.class, request.intent).setup();
        // The payment screen finishes itself once it has set its result; only then is the result
        // code readable.
        TestServer.waitFor(() -> pay.get().isFinishing());
        // Delivers the result to the caller's onActivityResult, matched by the original request
        // intent, the way the system would after the payment screen closes.
        shadowOf(activity).receiveResult(request.intent, shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
    }

    /**
     * Linear scan of course_purchases that returns the first record whose courseId text matches,
     * or null when the course was never bought, which the tests assert as "not bought".
     */
    static JsonObject purchase(String courseId) {
        for (JsonElement e : TestServer.get().collection("course_purchases")) {
            if (courseId.equals(e.getAsJsonObject().get("courseId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The first state row is tapped before the bottom button confirms. Later asserts show that
     * this row gives the state key "KA". setDefault ticks the save-as-default box; with it set,
     * the bundle test finds "KA" stored under user_states. The list must be laid out first, or
     * there is no view holder at position 0 to click.
     */
    static void pickState(BottomSheetDialog picker, boolean setDefault) {
        RecyclerView states = picker.findViewById(R.id.rv_country);
        layOut(states).findViewHolderForAdapterPosition(0).itemView.performClick();
        ((CheckBox) picker.findViewById(R.id.cb_set_def)).setChecked(setDefault);
        picker.findViewById(R.id.btn_bottom).performClick();
    }

    /**
     * Checks the store tab itself: the student's list lacks the unpublished draft, the bundle row
     * opens the bundle screen for id 301, and the online course row opens the online screen with
     * id 101 and its name.
     */
    @Test
    public void storeTabListsPublishedCoursesAndOpensEachKind() {
        assertFalse(HomeSession.rows(storeTab(HomeSession.STUDENT, ALGEBRA)).contains("Geometry Draft  \u20B9800"));
        Intent bundle = fromStore(HomeSession.STUDENT, BUNDLE);
        assertEquals(CourseDetailActivity.class.getName(), bundle.getComponent().getClassName());
        assertEquals(301, bundle.getIntExtra("PARAM_COURSE_ID", -1));
        Intent online = fromStore(HomeSession.TUTOR, ALGEBRA);
        assertEquals(OnlineBatchDetailActivity.class.getName(), online.getComponent().getClassName());
        assertEquals(101, online.getIntExtra("PARAM_COURSE_ID", -1));
        assertEquals("Algebra Foundations Online", online.getStringExtra("PARAM_COURSE_NAME"));
    }

    @Test
    public void studentSeesTabsInServerOrderAndBuysWithTheCoupon() {
        try (ActivityScenario<OnlineBatchDetailActivity> scenario = ActivityScenario.launch(fromStore(HomeSession.STUDENT, ALGEBRA))) {
            scenario.onActivity(a -> {
                TabLayout tabs = a.findViewById(R.id.tab_layout);
                // The title appears only once the course has loaded from the server, so this wait
                // also gates the tab checks below.
                TestServer.waitFor(() -> a.getSupportActionBar() != null && "Algebra Foundations Online".equals(String.valueOf(a.getSupportActionBar().getTitle())));
                // Overview, then the server's order; the inactive students tab is left out.
                TestServer.waitFor(() -> tabs.getTabCount() == 4);
                assertEquals("CONTENT", tabs.getTabAt(1).getText().toString());
                assertEquals("ANNOUNCEMENTS", tabs.getTabAt(2).getText().toString());
                assertEquals("UPDATES", tabs.getTabAt(3).getText().toString());
                // The info icon opens the owner's option sheet (see openOptions), so a student
                // must not see it.
                assertEquals(View.GONE, a.findViewById(R.id.iv_info).getVisibility());
                // The overview is the pager's fragment at position 0. The tests read its children
                // by index: child 2 is the price line and child 4 is the buy button.
                ViewGroup overview = (ViewGroup) HomePagerAdapter.findFragment(a.getSupportFragmentManager(), R.id.view_pager, 0).requireView();
                // 1500 less the best public coupon (15%): 1275.00.
                TestServer.waitFor(() -> "\u20B9 1275.00 with coupon PARTNER15".equals(((TextView) overview.getChildAt(2)).getText().toString()));

                View buy = overview.getChildAt(4);
                buy.performClick();
                // Tapping buy opens the state sheet first; only after a state is chosen is the
                // payment screen requested.
                pickState((BottomSheetDialog) ShadowDialog.getLatestDialog(), false);
                TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
                // The amount goes to payment in paise: 1275.00 rupees × 100 = 127500.
                assertEquals(127500L, shadowOf(a).peekNextStartedActivityForResult().intent.getLongExtra("PARAM_AMOUNT", 0));
                // No test payment id has been set yet in this test, and the round trip leaves the
                // screen open with no purchase on record.
                pay(a);
                assertFalse(a.isFinishing());
                assertNull(purchase("101"));

                // The next payment completes with this id, so the second round trip records the
                // purchase.
                Checkout.setTestPaymentId("pay_course_101");
                buy.performClick();
                pickState((BottomSheetDialog) ShadowDialog.getLatestDialog(), false);
                TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
                pay(a);
                // On a successful purchase the screen closes and starts itself again, flagged as
                // purchased.
                TestServer.waitFor(a::isFinishing);
                Intent reopened = shadowOf(a).getNextStartedActivity();
                assertTrue(reopened.getBooleanExtra("PARAM_COURSE_PURCHASED", false));
                // The purchase stores the amount in paise, exactly as it was passed to payment,
                // together with the state picked in the sheet.
                assertEquals(127500L, purchase("101").get("amount").getAsLong());
                assertEquals("KA", purchase("101").get("stateKey").getAsString());
                // The coupon's use is on record, as its tutor sees it.
                JsonArray used = TestServer.get().collection("coupon_redemptions");
                // New redemptions are appended, so the last entry is the one this purchase added.
                JsonObject redeemed = used.get(used.size() - 1).getAsJsonObject();
                assertEquals("PARTNER15", redeemed.get("couponCode").getAsString());
                assertEquals("Rohan Mehta", redeemed.get("studentName").getAsString());
                // The redemption keeps the paid amount in rupees (1275.0), unlike the purchase
                // record's 127500 paise.
                assertEquals(1275.0, redeemed.get("amountPaid").getAsDouble(), 0);
            });
        }
    }

    /** A coupon used up to its limit, or to the student's own limit, comes off no price: Meera has used each once. */
    @Test
    public void couponsUsedUpToTheirLimitsAreNotOffered() {
        // Two redemptions by the same student are appended to the live collection, one for each
        // coupon code, so her own per-student use of both is already spent.
        JsonArray used = TestServer.get().collection("coupon_redemptions");
        for (String code : new String[]{"PARTNER15", "WELCOME100"}) {
            JsonObject redeemed = new JsonObject();
            redeemed.addProperty("couponCode", code);
            redeemed.addProperty("studentName", "Meera Iyer");
            used.add(redeemed);
        }
        // With totalLimit 1, the single use just recorded exhausts coupon c4 for everyone.
        JsonObject partner = TestServer.get().find("coupons", "c4");
        partner.addProperty("totalLimit", 1);
        // Launched as this mobile, which storeTab opens in the student home because it is not the
        // tutor's.
        try (ActivityScenario<OnlineBatchDetailActivity> scenario = ActivityScenario.launch(fromStore("9876500004", ALGEBRA))) {
            scenario.onActivity(a -> {
                TestServer.waitFor(() -> ((TabLayout) a.findViewById(R.id.tab_layout)).getTabCount() == 4);
                ViewGroup overview = (ViewGroup) HomePagerAdapter.findFragment(a.getSupportFragmentManager(), R.id.view_pager, 0).requireView();
                // The plain price with no coupon text shows that neither coupon was applied.
                TestServer.waitFor(() -> "\u20B9 1500.00".equals(((TextView) overview.getChildAt(2)).getText().toString()));
            });
        } finally {
            // Runs even if the wait fails. It restores totalLimit and drops the two appended
            // redemptions from the end, which assumes nothing else was appended while the screen
            // ran.
            partner.addProperty("totalLimit", -1);
            used.remove(used.size() - 1);
            used.remove(used.size() - 1);
        }
    }

    /**
     * Walks the owner's publishing options on draft 102: a student is refused it, then the owner
     * publishes it with a confirmation, marks it featured with no confirmation, and removes it
     * with a confirmation.
     */
    @Test
    public void ownerPublishesFeaturesAndRemovesACourseOthersCantSeeUnpublished() {
        // Logged in as the student, the direct launch of 102 is refused with a toast because the
        // course is unpublished.
        SeedLogin.as(SeedLogin.STUDENT);
        try (ActivityScenario<OnlineBatchDetailActivity> scenario = ActivityScenario.launch(course(102))) {
            scenario.onActivity(a -> TestServer.waitFor(() -> "This course is not available".equals(ShadowToast.getTextOfLatestToast())));
        }
        // The owner finds the draft on the store tab.
        JsonObject draft = TestServer.get().find("store_courses", "102");
        // fromStore logs the tutor in, and that login stays in effect for the later direct
        // launches of course 102.
        try (ActivityScenario<OnlineBatchDetailActivity> scenario = ActivityScenario.launch(fromStore(HomeSession.TUTOR, "Geometry Draft  \u20B9800"))) {
            scenario.onActivity(a -> {
                BottomSheetDialog options = openOptions(a);
                TextView publish = options.findViewById(R.id.tv_option_3);
                assertEquals("Publish course", publish.getText().toString());
                publish.performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(a::isFinishing);
                assertEquals(1, draft.get("isPublished").getAsInt());
                // Publishing closes the screen and reopens the same course screen.
                assertEquals(OnlineBatchDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            });
        }
        try (ActivityScenario<OnlineBatchDetailActivity> scenario = ActivityScenario.launch(course(102))) {
            scenario.onActivity(a -> {
                TextView feature = openOptions(a).findViewById(R.id.tv_option_5);
                assertEquals("Mark as featured", feature.getText().toString());
                feature.performClick();
                TestServer.waitFor(a::isFinishing);
                assertEquals(1, draft.get("isFeatured").getAsInt());
            });
        }
        try (ActivityScenario<OnlineBatchDetailActivity> scenario = ActivityScenario.launch(course(102))) {
            scenario.onActivity(a -> {
                openOptions(a).findViewById(R.id.tv_option_4).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(a::isFinishing);
                assertEquals("Course removed", ShadowToast.getTextOfLatestToast());
                // After removal the record is gone from store_courses, so find returns null.
                assertNull(TestServer.get().find("store_courses", "102"));
            });
        }
    }

    /**
     * The permissions screen is never run here: the test edits the list that was passed to it and
     * returns that list as the screen's result, then checks that the course screen saved it.
     */
    @Test
    public void ownerEditsResellPermissions() {
        try (ActivityScenario<OnlineBatchDetailActivity> scenario = ActivityScenario.launch(fromStore(HomeSession.TUTOR, ALGEBRA))) {
            scenario.onActivity(a -> {
                openOptions(a).findViewById(R.id.tv_option_2).performClick();
                ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
                assertEquals(CourseResellPermissionsActivity.class.getName(), edit.intent.getComponent().getClassName());
                ArrayList<ResellPermissionModel> list = edit.intent.getParcelableArrayListExtra("PARAM_PERMISSIONS_LIST");
                assertEquals(2, list.size());
                // Selecting the first permission is the only change, so the stored first entry
                // should come back selected.
                list.get(0).setSelected(1);
                assertEquals(12323, edit.requestCode);
                // Feeds the edited list back under the same extra key, as if the permissions
                // screen had returned OK.
                shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_PERMISSIONS_LIST", list));
                TestServer.waitFor(() -> "Permissions updated".equals(ShadowToast.getTextOfLatestToast()));
                JsonObject first = TestServer.get().find("store_courses", "101").getAsJsonArray("sharedPermissions").get(0).getAsJsonObject();
                assertEquals(1, first.get("isSelected").getAsInt());
            });
        }
    }

    @Test
    public void ownerOpensTheBatchSettingsFromTheMenu() {
        // Logs in as the tutor before the direct launch, so the course opens with the owner's
        // controls.
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<OnlineBatchDetailActivity> scenario = ActivityScenario.launch(course(101))) {
            scenario.onActivity(a -> {
                TestServer.waitFor(() -> a.findViewById(R.id.iv_info).getVisibility() == View.VISIBLE);
                // Drains the main looper so the toolbar menu is built before it is queried.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertNotNull(((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.option_1));
                // Invokes the handler directly with a fake item, rather than tapping the toolbar.
                a.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.option_1));
                ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
                // Request code 69 is what this screen later recognises in onActivityResult; the
                // call below answers it with result 70.
                assertEquals(69, settings.requestCode);
                assertEquals("ONB1", settings.intent.getStringExtra("PARAM_BATCH_CODE"));
                // The batch deleted there (result 70): this screen closes and the app starts over.
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(a, "onActivityResult",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 69),
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 70),
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, null));
                assertTrue(a.isFinishing());
                assertEquals("co.valmera.app.ui.common.loginV2.LoginLandingActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            });
        }
    }

    /**
     * Covers the bundle screen end to end: two refused payments, buying from a locked item inside
     * a sub-course, then the purchased view and its receipt.
     */
    @Test
    public void bundleIsBoughtFromLockedContentAfterAWrongPaymentIsRefused() {
        try (ActivityScenario<CourseDetailActivity> scenario = ActivityScenario.launch(fromStore(HomeSession.STUDENT, BUNDLE))) {
            scenario.onActivity(a -> {
                TestServer.waitFor(() -> text(a, R.id.tv_price).equals("\u20B9 1000/-"));
                // The buy button shows the sale price (750) under the list price (1000).
                assertEquals("Buy now for \u20B9750/-", text(a, R.id.btn_purchase));
                assertEquals("12 Months", text(a, R.id.tv_timings));
                assertEquals("Sub Courses (2)", text(a, R.id.tv_sub_courses_label));
                assertEquals(View.VISIBLE, a.findViewById(R.id.tv_read_more).getVisibility());

                // Unpaid: nothing happens. A payment of another amount is refused by the server.
                a.findViewById(R.id.btn_purchase).performClick();
                // This payment round trip completes without a payment, after the first tap.
                pay(a);
                ShadowActivity.IntentForResult request = shadowOf(a).peekNextStartedActivityForResult();
                // That unpaid round trip queues no further payment request.
                assertNull(request);
                a.findViewById(R.id.btn_purchase).performClick();
                Intent payIntent = shadowOf(a).getNextStartedActivityForResult().intent;
                // The payment screen is skipped: an OK result with an amount of 100 reaches the
                // server, which refuses it because the price is 75000 paise.
                shadowOf(a).receiveResult(payIntent, Activity.RESULT_OK, new Intent().putExtra("PARAM_RAZORPAY_ID", "pay_x").putExtra("PARAM_AMOUNT", 100L));
                TestServer.waitFor(() -> "Payment amount does not match the course price".equals(ShadowToast.getTextOfLatestToast()));
                assertNull(purchase("301"));

                // A sub-course of a course not bought opens its content.
                layOut(a.findViewById(R.id.rv_batches)).findViewHolderForAdapterPosition(0).itemView.performClick();
                // Sub-course rows open the content screen for a result, which later tells this
                // screen about a purchase.
                ShadowActivity.IntentForResult content = shadowOf(a).getNextStartedActivityForResult();
                assertEquals(ContentActivity.class.getName(), content.intent.getComponent().getClassName());
                // Robolectric only records started intents, so each screen the app asks for is
                // built here by hand from its intent.
                ActivityController<ContentActivity> ca = Robolectric.buildActivity(ContentActivity.class, content.intent).setup();
                ContentActivity c = ca.get();
                // The frame holds the current list fragment's RecyclerView as child 0. Opening an
                // item replaces it, which is why the wait below also checks detail != list.
                RecyclerView list = (RecyclerView) ((ViewGroup) c.findViewById(R.id.frame_layout)).getChildAt(0);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
                assertEquals("\uD83D\uDD12 Board syllabus (buy to unlock)", row(list, 1));
                layOut(list).findViewHolderForAdapterPosition(1).itemView.performClick();
                // Drains the main looper so the fragment transaction that opens the item runs.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                RecyclerView detail = (RecyclerView) ((ViewGroup) c.findViewById(R.id.frame_layout)).getChildAt(0);
                TestServer.waitFor(() -> detail.getAdapter().getItemCount() == 1 && detail != list);
                Checkout.setTestPaymentId("pay_bundle_301");
                // Tapping the locked item starts the purchase.
                layOut(detail).findViewHolderForAdapterPosition(0).itemView.performClick();
                // No state yet: the sheet asks for one, then the order goes to payment.
                TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_state) != null);
                // The sheet's state field opens the state picker. The pick is saved as default,
                // which is checked below under user_states.
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_state).performClick();
                pickState((BottomSheetDialog) ShadowDialog.getLatestDialog(), true);
                TestServer.waitFor(() -> shadowOf(c).peekNextStartedActivityForResult() != null);
                pay(c);
                TestServer.waitFor(c::isFinishing);
                assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
                // 75000 paise is the ₹750 sale price, not the ₹1000 list price.
                assertEquals(75000L, purchase("301").get("amount").getAsLong());
                assertEquals("KA", TestServer.get().find("user_states", "2").get("key").getAsString());

                // Relays the content screen's OK result to the bundle screen, which answers by
                // starting itself again marked as purchased.
                shadowOf(a).receiveResult(content.intent, Activity.RESULT_OK, null);
                Intent purchased = shadowOf(a).getNextStartedActivity();
                assertTrue(purchased.hasExtra("PARAM_COURSE_PURCHASED"));
                ActivityController<CourseDetailActivity> paid = Robolectric.buildActivity(CourseDetailActivity.class, purchased).setup();
                // The payment summary appears only for a purchased course.
                TestServer.waitFor(() -> paid.get().findViewById(R.id.ll_payment_summary).getVisibility() == View.VISIBLE);
                assertEquals("\u20B9 750/-", text(paid.get(), R.id.tv_amount_paid));
                assertNotNull(text(paid.get(), R.id.tv_date_purchased));
                // Granted before the tap so that the receipt tap reaches its download toast.
                shadowOf(paid.get().getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                paid.get().findViewById(R.id.ll_download_receipt).performClick();
                assertEquals("Receipt is being downloaded!!\nCheck notification", ShadowToast.getTextOfLatestToast());
            });
        }
    }

    /**
     * Taps the free "Introduction" item through the content tab and its detail screen. The player
     * is started for a result with the content model, whose url points at video 502 on the server.
     */
    @Test
    public void freeVideoOfTheContentPlaysInTheOnlinePlayer() {
        OnlineBatchDetailActivity course = algebra(HomeSession.STUDENT);
        Intent player = shadowOf(contentItem(course, "Introduction")).getNextStartedActivityForResult().intent;
        assertEquals(OnlineExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(System.getProperty("valmera.base_url") + "media/videos/502", ((ContentBaseModel) player.getSerializableExtra("PARAM_CONTENT")).getUrl());
    }

    @Test
    public void shareIconListsTheAppsAndSharesToOne() {
        OnlineBatchDetailActivity course = algebra(HomeSession.STUDENT);
        // The overview is in (its price line filled) before the share icon is tapped.
        TestServer.waitFor(() -> {
            // The fragment can be null before the pager attaches it, and its view null before it
            // is created, so both are checked inside the wait.
            androidx.fragment.app.Fragment tab = HomePagerAdapter.findFragment(course.getSupportFragmentManager(), R.id.view_pager, 0);
            ViewGroup overview = tab == null ? null : (ViewGroup) tab.getView();
            return overview != null && overview.getChildCount() > 2 && ((TextView) overview.getChildAt(2)).getText().length() > 0;
        });
        course.findViewById(R.id.iv_share).performClick();
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_icons);
        // The share sheet lists apps as TextView rows, checked here by position.
        assertEquals("LinkedIn", row(apps, 1));
        layOut(apps).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first row starts an intent aimed at that app's package.
        assertEquals("com.whatsapp", shadowOf(course).getNextStartedActivity().getPackage());
    }

    /** The owner's options sheet, opened from the info icon once the course is in. */
    static BottomSheetDialog openOptions(OnlineBatchDetailActivity a) {
        View info = a.findViewById(R.id.iv_info);
        TestServer.waitFor(() -> info.getVisibility() == View.VISIBLE);
        info.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }
}
