/*
 * Robolectric tests for CreditInfoActivity, run with a tutor logged in. One test waits for two
 * rows, then checks the first row's reason and coin count and the terms text. The other removes
 * credit_info record "1" from the test server. It then expects the screen to finish with an error
 * toast, and its finally block puts the record back so later tests still see it.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.kic.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The "Earn Coins" screen lists the organisation's reasons and credits, and its terms. */
@RunWith(RobolectricTestRunner.class)
public class CreditInfoTest {
    @BeforeClass
    public static void server() {
        // Calling TestServer.get() once before any test means the shared instance exists before an
        // activity is launched.
        TestServer.get();
    }

    @Test
    public void showsReasonsCreditsAndTerms() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<CreditInfoActivity> scenario = ActivityScenario.launch(CreditInfoActivity.class)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.recycler_credit_info);
                // Asserting at once could find the adapter still empty, so the test waits until it
                // holds exactly two rows.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
                // measure(0, 0) passes UNSPECIFIED specs, and layout gives 1000x2000. Without a
                // layout pass, findViewHolderForAdapterPosition(0) returns null.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
                assertEquals("Refer a tutor", ((TextView) row.itemView.findViewById(R.id.tv_reason)).getText().toString());
                assertEquals("100", ((TextView) row.itemView.findViewById(R.id.tv_num_credits)).getText().toString());
                assertEquals("Coins are credited within 7 days and can be used for SMS and live hours.",
                        ((TextView) activity.findViewById(R.id.tv_credit_terms)).getText().toString());
            });
        }
    }

    @Test
    public void aFailedLoadClosesTheScreen() {
        SeedLogin.as(SeedLogin.TUTOR);
        // The record is kept so that the finally block can add the same object back.
        com.google.gson.JsonObject info = TestServer.get().find("credit_info", "1");
        TestServer.get().collection("credit_info").remove(info);
        try (ActivityScenario<CreditInfoActivity> scenario = ActivityScenario.launch(CreditInfoActivity.class)) {
            scenario.onActivity(activity -> {
                // Because failure ends the screen, the test waits for isFinishing before it reads
                // the toast.
                TestServer.waitFor(activity::isFinishing);
                assertEquals("Error showing credit values !!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            });
        } finally {
            // This runs even when an assertion fails, so the collection never stays without record
            // "1".
            TestServer.get().collection("credit_info").add(info);
        }
    }
}
