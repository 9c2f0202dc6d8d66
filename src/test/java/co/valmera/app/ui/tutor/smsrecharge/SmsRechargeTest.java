/*
 * Robolectric tests that drive the recharge screen against the shared TestServer. Each test signs
 * in a seeded user with SeedLogin, launches SmsRechargeActivity and waits until the server's
 * account details fill the screen. It then taps the quick-add and pay buttons. pay() plays out
 * each payment by running the CommonOnlinePayActivity that the screen started for a result, then
 * handing its result back. The server's sms_accounts record "1" is read before and after, to see
 * what a recharge changed.
 */
package co.valmera.app.ui.tutor.smsrecharge;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.kic.R;

import com.google.gson.JsonObject;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying SMS units or live hours: quick add, totals with GST, payment, recharge on the server. */
@RunWith(RobolectricTestRunner.class)
public class SmsRechargeTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the payment screen the recharge screen asked for, and hands its result back. */
    private static void pay(SmsRechargeActivity activity) {
        // Takes the oldest start-for-result request off the shadow's queue, so each pay() uses up
        // one request and needs a fresh tap on pay before it; with none queued the request is null
        // and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommonOnlinePayActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built from the very intent the screen sent, so the payment screen sees its extras, such
        // as PARAM_AMOUNT; setup() takes it through create, start and resume.
        ActivityController<CommonOnlinePayActivity> pay = Robolectric.buildActivity(CommonOnlinePayActivity.class, request.intent).setup();
        TestServer.waitFor(() -> pay.get().isFinishing());
        ShadowActivity shadowPay = shadowOf(pay.get());
        // receiveResult matches the request intent to its request code and calls the recharge
        // screen's onActivityResult with the payment screen's result code and intent.
        shadowOf(activity).receiveResult(request.intent, shadowPay.getResultCode(), shadowPay.getResultIntent());
    }

    private static JsonObject account() {
        return TestServer.get().find("sms_accounts", "1");
    }

    /** A quick add tapped before the details arrive is ignored: the server answers nothing while the test holds it. */
    @Test
    public void quickAddBeforeTheDetailsArriveIsIgnored() {
        SeedLogin.as(SeedLogin.TUTOR);
        ActivityScenario<SmsRechargeActivity> scenario;
        // Launch and tap both happen while this thread holds the server's lock, so the tap lands
        // before any details can reach the screen.
        synchronized (TestServer.get()) {
            scenario = ActivityScenario.launch(SmsRechargeActivity.class);
            scenario.onActivity(activity -> activity.findViewById(R.id.tv_min_sms).performClick());
        }
        try (scenario) {
            scenario.onActivity(activity -> {
                // Once the balance shows, the details have arrived; the unit count still being
                // empty proves the early tap added nothing.
                TestServer.waitFor(() -> !text(activity, R.id.tv_sms_left).isEmpty());
                assertEquals("", text(activity, R.id.tv_sms_units));
            });
        }
    }

    @Test
    public void smsRechargeChargesTheTotalShownAndAddsTheUnits() {
        SeedLogin.as(SeedLogin.TUTOR);
        // The starting balance is read from the server rather than assumed, so the later checks
        // hold whatever the seed puts in.
        long before = account().get("smsLeft").getAsLong();
        try (ActivityScenario<SmsRechargeActivity> scenario = ActivityScenario.launch(SmsRechargeActivity.class)) {
            scenario.onActivity(activity -> {
                TestServer.waitFor(() -> text(activity, R.id.tv_sms_left).equals(String.valueOf(before)));
                // The 5x button adds 2500, so the single button adds 500; tapping both gives 2500
                // + 500 = 3000.
                assertEquals("+ 2500", text(activity, R.id.tv_min_sms_5x));
                activity.findViewById(R.id.tv_min_sms_5x).performClick();
                activity.findViewById(R.id.tv_min_sms).performClick();
                assertEquals("3000", text(activity, R.id.tv_total_sms));
                // The units come from the quick-add buttons only: none can be typed past the totals.
                assertEquals("3000", text(activity, R.id.tv_sms_units));
                assertFalse(activity.findViewById(R.id.tv_sms_units).onCheckIsTextEditor());
                // 3000 SMS at 15 paise: 450.00 and 18% GST 81.00.
                assertEquals("₹ 531.0", text(activity, R.id.tv_price));

                // The billing stand-in answers unpaid: nothing is recharged.
                activity.findViewById(R.id.btn_pay).performClick();
                // peek leaves the request queued for pay() below; the total of 531.0 rupees is
                // sent as 53100 paise.
                assertEquals(53100L, shadowOf(activity).peekNextStartedActivityForResult().intent.getLongExtra("PARAM_AMOUNT", 0));
                pay(activity);
                assertTrue(!activity.isFinishing());
                assertEquals(before, account().get("smsLeft").getAsLong());

                // With a test payment id set, the second payment goes through, as the finished
                // screen and the added units below show.
                Checkout.setTestPaymentId("pay_sms_1");
                activity.findViewById(R.id.btn_pay).performClick();
                pay(activity);
                // Finishing waits on the server's recharge reply, so it is polled for rather than
                // checked at once.
                TestServer.waitFor(activity::isFinishing);
                assertEquals("SMS recharge success", ShadowToast.getTextOfLatestToast());
                assertEquals(before + 3000, account().get("smsLeft").getAsLong());
            });
        }
    }

    @Test
    public void liveRechargeQuickAddsAndKeepsTheMinimum() {
        SeedLogin.as(SeedLogin.TUTOR);
        // The "live" extra switches the screen to live hours: the balance gets an "hrs" suffix and
        // the quick adds become 5 and 25.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SmsRechargeActivity.class).putExtra("live", true);
        try (ActivityScenario<SmsRechargeActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                TestServer.waitFor(() -> text(activity, R.id.tv_sms_left).endsWith("hrs"));
                assertEquals("+ 25", text(activity, R.id.tv_min_sms_5x));
                activity.findViewById(R.id.tv_min_sms).performClick();
                // 5 hours, but one is owed: at least 6 are needed.
                activity.findViewById(R.id.btn_pay).performClick();
                // No start-for-result request means the tap on pay was refused before any payment
                // began.
                assertNull(shadowOf(activity).getNextStartedActivityForResult());
                activity.findViewById(R.id.tv_min_sms_5x).performClick();
                assertEquals("30", text(activity, R.id.tv_total_sms));
                // 30 hours at 12.50: 375.00 and 18% GST 67.50.
                assertEquals("₹ 442.5", text(activity, R.id.tv_price));
                Checkout.setTestPaymentId("pay_live_1");
                activity.findViewById(R.id.btn_pay).performClick();
                pay(activity);
                TestServer.waitFor(activity::isFinishing);
                // The seeded 2 hours, plus the 30 bought, less the 1 owed: 31; the value is parsed
                // from its string form, so it must be a whole number.
                assertEquals(2 + 30 - 1, Long.parseLong(account().get("liveHoursLeft").getAsString()));
            });
        }
    }

    @Test
    public void aStudentMayNotRecharge() {
        SeedLogin.as(SeedLogin.STUDENT);
        try (ActivityScenario<SmsRechargeActivity> scenario = ActivityScenario.launch(SmsRechargeActivity.class)) {
            assertEquals(androidx.lifecycle.Lifecycle.State.DESTROYED, scenario.getState());
        }
        assertEquals("You do not have permission for this", ShadowToast.getTextOfLatestToast());
    }
}
