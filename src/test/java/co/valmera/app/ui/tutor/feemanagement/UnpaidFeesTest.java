/*
 * Exercises the unpaid-fees list in PaymentsActivity under Robolectric, as the tutor and then as a
 * student, against the shared TestServer. Each test waits for the first page of ten rows, then
 * works a row through its details sheet; laidOut gives a RecyclerView a fixed size so that its
 * view holders exist to be clicked. Screens that the fragment starts for a result are driven by
 * run(): it builds the started activity from the recorded intent, lets the test act on it and
 * hands the result back to the host. Tests that mark a fee transaction paid set it back to unpaid
 * in a finally block, so the seeded data stays as other tests expect.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment;
import co.valmera.kic.R;
import co.valmera.stubs.billing.EmiPartner;

import com.razorpay.Checkout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unpaid fees in PaymentsActivity: the tutor's list, filters, reminder and record; a student paying. */
@RunWith(RobolectricTestRunner.class)
public class UnpaidFeesTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * The unpaid list is whatever fragment sits in payments_container; the cast fails if another
     * fragment is shown there.
     */
    private static UnpaidFragment unpaid(PaymentsActivity activity) {
        return (UnpaidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.payments_container);
    }

    /**
     * Measures at 800 px wide and at most 4000 px tall, then lays out at the measured height.
     * Without a layout pass, findViewHolderForAdapterPosition returns null. The same list is
     * returned so the call can be chained.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the screen the fragment opened and hands its result back. */
    private static <A extends Activity> void run(PaymentsActivity host, Class<A> type, java.util.function.Consumer<A> use) {
        // Takes and removes the oldest start-for-result the host recorded, so each call must
        // follow exactly one such start. The class check fails at once if a different screen was
        // opened.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        ActivityController<A> screen = Robolectric.buildActivity(type, request.intent).setup();
        use.accept(screen.get());
        // The result code and intent are read only after the screen finishes, once they are final.
        // receiveResult then delivers them to the host against the original request intent.
        TestServer.waitFor(() -> screen.get().isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
    }

    @Test
    public void tutorPagesFiltersRemindsAndRecords() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<PaymentsActivity> scenario = ActivityScenario.launch(PaymentsActivity.class)) {
            scenario.onActivity(activity -> {
                UnpaidFragment fragment = unpaid(activity);
                View root = fragment.requireView();
                // The total covers all eleven instalments, not just the first page: 7000 + 4500 +
                // 2000 = 13500, plus 18% tax is 15930, shown with a thousands separator.
                RecyclerView list = root.findViewById(R.id.recycler_unpaid);
                // 7 x 1000, 3 x 1500 and 1 x 2000 with 18% tax.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10 && "15,930".equals(text(root, R.id.tv_total_amount)));

                // Scrolled to the bottom: the next page comes.
                NestedScrollView scroll = root.findViewById(R.id.nested_scroll_view);
                // Measuring with no height limit gives the full content height. Laying the scroll
                // view out at exactly that height leaves nothing to scroll, so the view already
                // sits at the bottom.
                scroll.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int height = scroll.getChildAt(0).getMeasuredHeight();
                scroll.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                scroll.layout(0, 0, 800, height);
                // Nothing scrolls for real here, so the scroll-changed callback is fired by hand;
                // dispatchOnScrollChanged is not public API, which is why it is called through
                // reflection. The second page adds the one instalment left after the first ten.
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 11);

                // The details of the first instalment due, then a reminder for it.
                laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
                // The sheet's root is reached from a view inside detailsDialog so that its text
                // rows can be read by id.
                View sheet = fragment.detailsDialog.findViewById(R.id.tv_send_reminder).getRootView();
                assertEquals("Rohan Mehta", text(sheet, R.id.tv_name));
                assertEquals("Algebra Morning fee Installment - 2", text(sheet, R.id.tv_installment));
                // The 1000 instalment with 18% tax: 1000 x 1.18 = 1180.00.
                assertEquals("₹1180.00", text(sheet, R.id.tv_amount));
                // EMI is the payer's: the tutor's sheet has no EMI row.
                assertEquals(View.GONE, sheet.findViewById(R.id.ll_pay_fees_with_ez_cred).getVisibility());
                // The reminder count is read just before the click, so the check below does not
                // depend on reminders that other tests added.
                int reminders = TestServer.get().collection("fee_reminders").size();
                sheet.findViewById(R.id.tv_send_reminder).performClick();
                TestServer.waitFor(() -> "Reminder sent".equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(reminders + 1, TestServer.get().collection("fee_reminders").size());

                // Only Physics XI (batch 3): its three instalments.
                root.findViewById(R.id.tv_filter).performClick();
                RecyclerView batches = fragment.filterDialog.findViewById(R.id.rv_batches);
                // The filter dialog lists five batches once loaded; position 2 holds the three
                // instalments left after filtering.
                TestServer.waitFor(() -> batches.getAdapter().getItemCount() == 5);
                ((CheckBox) laidOut(batches).findViewHolderForAdapterPosition(2).itemView).setChecked(true);
                assertEquals("1 batch selected", ((TextView) fragment.filterDialog.findViewById(R.id.tv_batches_count)).getText().toString());
                fragment.filterDialog.findViewById(R.id.btn_apply_payment_filter).performClick();
                // Three 1500 instalments with tax: 4500 x 1.18 = 5310.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && "5,310".equals(text(root, R.id.tv_total_amount)));

                // Recording the first one's payment takes it off the list, reloaded without filters.
                laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
                // This reuses the sheet root found for the first row, so it relies on the details
                // dialog keeping the same views from one row to the next.
                sheet.findViewById(R.id.tv_record_payment).performClick();
                // Pressing record on the form as it opens is enough to mark transaction 911 paid.
                run(activity, RecordPaymentActivity.class, record -> record.findViewById(R.id.btn_record_payment).performClick());
                // All rows again, minus the paid 1500 instalment: 15930 - 1770 = 14160.
                TestServer.waitFor(() -> "14,160".equals(text(root, R.id.tv_total_amount)));
                assertTrue(TestServer.get().find("fee_transactions", "911").get("paid").getAsBoolean());
            });
        } finally {
            // Runs even when an assert fails, so later tests start with transaction 911 unpaid
            // again.
            TestServer.get().find("fee_transactions", "911").addProperty("paid", false);
        }
    }

    @Test
    public void tutorSearchesByStudentName() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<PaymentsActivity> scenario = ActivityScenario.launch(PaymentsActivity.class)) {
            scenario.onActivity(activity -> {
                View root = unpaid(activity).requireView();
                RecyclerView list = root.findViewById(R.id.recycler_unpaid);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
                // The tutor's search hint offers names; the student's hint, checked below, does
                // not.
                assertEquals("Search by Course or Name", text(root, R.id.tv_search));
                ((SearchView) root.findViewById(R.id.search_view)).setQuery("priya", false);
                // The lower-case query still matches the one student whose name starts with a
                // capital, so the search ignores case.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
                assertEquals("Priya Nair", text(laidOut(list).findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));
            });
        }
    }

    @Test
    public void studentPaysOnlineOnlyWhenPaid() {
        SeedLogin.as(SeedLogin.STUDENT);
        try (ActivityScenario<PaymentsActivity> scenario = ActivityScenario.launch(PaymentsActivity.class)) {
            scenario.onActivity(activity -> {
                UnpaidFragment fragment = unpaid(activity);
                View root = fragment.requireView();
                RecyclerView list = root.findViewById(R.id.recycler_unpaid);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
                assertEquals("Search by Course", text(root, R.id.tv_search));

                laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
                View sheet = fragment.detailsDialog.findViewById(R.id.tv_pay_fees).getRootView();
                assertEquals("Pay Full Fees", text(sheet, R.id.tv_pay_fees));
                // The student's sheet has a pay action and hides the reminder.
                assertEquals(View.GONE, sheet.findViewById(R.id.tv_send_reminder).getVisibility());

                // EMI: asked for the instalment with tax in paise; the partner's stand-in declines.
                sheet.findViewById(R.id.ll_pay_fees_with_ez_cred).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // 118000 paise is 1180.00, the 1000 instalment plus 18% tax.
                assertEquals(118000, EmiPartner.getLastAmount());
                assertEquals("EMI not approved", ShadowToast.getTextOfLatestToast());

                // Online: unpaid by default, then paid when the test says so.
                for (String paymentId : new String[]{null, "pay_fee_1"}) {
                    // Both passes open the same first row. The first pass leaves it unpaid, so it
                    // is still at position 0 for the second.
                    laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
                    sheet.findViewById(R.id.tv_pay_fees).performClick();
                    run(activity, PayFeeActivity.class, pay -> {
                        assertEquals("₹1180.00", text(pay.getWindow().getDecorView(), R.id.tv_pay_total));
                        // The payment id handed to Checkout sets what the checkout reports back:
                        // with null the transaction stays unpaid, as asserted below, and with an
                        // id it becomes paid.
                        Checkout.setTestPaymentId(paymentId);
                        pay.findViewById(R.id.btn_pay_fees).performClick();
                        ShadowActivity.IntentForResult online = shadowOf(pay).getNextStartedActivityForResult();
                        ActivityController<CommonOnlinePayActivity> checkout = Robolectric.buildActivity(CommonOnlinePayActivity.class, online.intent).setup();
                        // The checkout screen finishes by itself; its result goes back to
                        // PayFeeActivity the same way run() hands results to the host.
                        TestServer.waitFor(() -> checkout.get().isFinishing());
                        shadowOf(pay).receiveResult(online.intent, shadowOf(checkout.get()).getResultCode(), shadowOf(checkout.get()).getResultIntent());
                        if (paymentId == null) {
                            assertFalse(TestServer.get().find("fee_transactions", "902").get("paid").getAsBoolean());
                            // Finished by hand so that run() can stop waiting; after the paid
                            // attempt the test leaves finishing to the screen.
                            pay.finish();
                        }
                    });
                }
                // Paying the first instalment takes it off the list, so ten rows become nine.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 9);
                assertTrue(TestServer.get().find("fee_transactions", "902").get("paid").getAsBoolean());
            });
        } finally {
            // Runs even on failure, so transaction 902 is unpaid again for other tests.
            TestServer.get().find("fee_transactions", "902").addProperty("paid", false);
        }
    }
}
