/*
 * Robolectric tests for the navigation drawer on the tutor HomeActivity and the parent
 * ParentHomeActivity. They check the header text, the seven server-supplied options and the
 * intents they start, sharing, the watermark, and linking and switching children. Intents are read
 * from the Robolectric shadow, and some are launched afterwards as their own scenarios. Two tests
 * change shared TestServer records: org_settings revolveStatus and the children of login record
 * "3". Each restores its record in a finally block so that later tests see the seeded data.
 */
package co.valmera.app.ui.common.drawer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import co.valmera.app.TestServer;
import co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.app.utils.RevolveTextView;
import co.valmera.kic.R;

import app.core.main.data.DataManager;
import co.valmera.app.utils.DateUtils2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer: the profile header and premium row, the server's options, the watermark, sharing, the children. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * The view is cast to TextView, so the id must name one.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tutorDrawerShowsProfilePremiumAndOpensItsOptions() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeActivity.class)) {
            scenario.onActivity(home -> {
                assertEquals("Asha Rao", text(home, R.id.tv_name));
                assertEquals("Maths tutor", text(home, R.id.tv_about_user));
                assertEquals(View.VISIBLE, home.findViewById(R.id.ll_tutor_pro_info).getVisibility());
                assertEquals(View.GONE, home.findViewById(R.id.rl_purchase_premium).getVisibility());
                // The expected text is built with the same formatter and pattern, so the check is
                // on which timestamp is shown, not on locale spelling.
                assertEquals(DateUtils2.formatDate(1806451200000L, "dd MMMM yyyy"), text(home, R.id.tv_renew_date));

                RecyclerView options = home.findViewById(R.id.rv_drawer_options);
                // The options come from the server, so the test waits until all seven are in the
                // adapter.
                TestServer.waitFor(() -> options.getAdapter().getItemCount() == 7);
                // Exact 600x2000 specs leave room to lay out every row, so the view holders at
                // positions 0 to 6 exist.
                options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                options.layout(0, 0, 600, 2000);
                // Each option row's item view is itself the TextView.
                TextView payments = (TextView) options.findViewHolderForAdapterPosition(0).itemView;
                assertEquals("Payments", payments.getText().toString());
                payments.performClick();
                // getNextStartedActivity removes the intent it returns, so the share click below
                // reads its own intent, not the Payments one.
                assertEquals(PaymentsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

                home.findViewById(R.id.ll_share_on_fb_hyperlink).performClick();
                // The started intent wraps the real share intent in EXTRA_INTENT, as a chooser
                // does, so the link is read from the inner one.
                Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("https://valmera.example/app", share.getStringExtra(Intent.EXTRA_TEXT));
            });
        }
    }

    @Test
    public void tutorDrawerOpensSmsRechargeAndEarnCoins() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        // The lambda cannot assign locals, so the array carries the two intents out to be launched
        // after the home closes.
        Intent[] opened = new Intent[2];
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeActivity.class)) {
            scenario.onActivity(home -> {
                RecyclerView options = home.findViewById(R.id.rv_drawer_options);
                TestServer.waitFor(() -> options.getAdapter().getItemCount() == 7);
                options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                options.layout(0, 0, 600, 2000);
                for (int i = 0; i < 2; i++) {
                    // Option i + 4 is checked: i = 0 gives position 4, "SMS recharge", and i = 1
                    // gives position 5, "Earn coins".
                    TextView option = (TextView) options.findViewHolderForAdapterPosition(4 + i).itemView;
                    assertEquals(i == 0 ? "SMS recharge" : "Earn coins", option.getText().toString());
                    option.performClick();
                    opened[i] = shadowOf(home).getNextStartedActivity();
                }
            });
        }
        // Launching the recorded intent opens the screen with whatever extras the drawer put on
        // it.
        try (ActivityScenario<SmsRechargeActivity> scenario = ActivityScenario.launch(opened[0])) {
            scenario.onActivity(recharge -> TestServer.waitFor(() -> "+ 500".equals(text(recharge, R.id.tv_min_sms)) && "Total SMS".equals(text(recharge, R.id.totalText))));
        }
        try (ActivityScenario<CreditInfoActivity> scenario = ActivityScenario.launch(opened[1])) {
            scenario.onActivity(coins -> {
                RecyclerView list = coins.findViewById(R.id.recycler_credit_info);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
            });
        }
    }

    @Test
    public void watermarkShowsTheShortenedNameWhenTheOrganizationAsks() {
        HomeSession.as(HomeSession.PARENT);
        // revolveStatus 1 is set before launch so the home reads it, and the finally block sets it
        // back to 0.
        TestServer.get().find("org_settings", "valmera").addProperty("revolveStatus", 1);
        // The array keeps the watermark view so that it can be inspected after the scenario is
        // closed.
        RevolveTextView[] shown = new RevolveTextView[1];
        try (ActivityScenario<ParentHomeActivity> scenario = ActivityScenario.launch(ParentHomeActivity.class)) {
            scenario.onActivity(home -> {
                TextView watermark = shown[0] = home.findViewById(R.id.revolve_watermark);
                TestServer.waitFor(() -> watermark.getVisibility() == View.VISIBLE);
                // "Sunita Mehta" is longer than 10 characters: its first 9 are kept.
                assertEquals("Sunita Me:9876500003", watermark.getText().toString());
                assertTrue(RevolveTextView.Config.isVisible());
            });
            // The scenario is closed inside the try so the lines after it run against a destroyed
            // home.
            scenario.close();
            // The closed home's watermark stays still when the watermark is set again.
            RevolveTextView.Config.setVisible(true);
            assertFalse(shown[0].isRevolving());
        } finally {
            TestServer.get().find("org_settings", "valmera").addProperty("revolveStatus", 0);
        }
    }

    @Test
    public void parentLinksAChildThenSwitchesToIt() {
        // The returned DataManager is kept to read the selected student id at the end.
        DataManager dataManager = HomeSession.as(HomeSession.PARENT);
        try (ActivityScenario<ParentHomeActivity> scenario = ActivityScenario.launch(ParentHomeActivity.class)) {
            scenario.onActivity(home -> {
                home.findViewById(R.id.ll_change_student).performClick();
                AlertDialog children = (AlertDialog) HomeSession.dialog();
                // The positive button starts the student search rather than picking a child.
                children.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Idling the main looper runs the work posted by the click, so the started intent
                // is recorded before it is read.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Intent search = shadowOf(home).getNextStartedActivity();
                assertEquals(SearchStudentActivity.class.getName(), search.getComponent().getClassName());
                assertTrue(search.getBooleanExtra("param_can_go_back", false));

                // Rohan is linked already: the server's message shows. Meera is linked, and the
                // same home's dialog lists her at once.
                SearchStudentActivity activity = Robolectric.buildActivity(SearchStudentActivity.class, search).setup().get();
                android.widget.ListView list = activity.findViewById(R.id.list_items);
                for (String name : new String[]{"Rohan", "Meera"}) {
                    ((android.widget.SearchView) ((android.view.ViewGroup) activity.list.getView()).getChildAt(0)).setQuery(name, false);
                    // The test waits for exactly one result starting with the typed name before
                    // clicking it.
                    TestServer.waitFor(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0).toString().startsWith(name));
                    list.performItemClick(list.getChildAt(0), 0, 0);
                }
                // The screen finishes after Meera is linked, and Rohan's attempt leaves only a
                // toast.
                TestServer.waitFor(activity::isFinishing);
                // showedToast checks every toast shown, so Meera's later link cannot hide Rohan's
                // message.
                assertTrue(ShadowToast.showedToast("Rohan Mehta is already linked"));

                home.findViewById(R.id.ll_change_student).performClick();
                children = (AlertDialog) HomeSession.dialog();
                // The count of two includes Meera, added without reopening the home.
                assertEquals(2, children.getListView().getAdapter().getCount());
                // Position 1 is the second entry, whose id 204 becomes the selected student.
                children.getListView().performItemClick(null, 1, 1);
                assertEquals(204, dataManager.getSelectedStudentId());
                assertEquals(LoginLandingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            });
        } finally {
            // The second child entry is dropped from login record "3" so later tests start from
            // the seeded children.
            TestServer.get().find("login_details", "3").getAsJsonArray("children").remove(1);
        }
    }
}
