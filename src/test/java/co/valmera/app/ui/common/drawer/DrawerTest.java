package co.valmera.app.ui.common.drawer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import co.valmera.app.TestServer;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.kic.R;

import co.valmera.app.utils.DateUtils2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer: the profile header and premium row, the server's options, the watermark, sharing, the children. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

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
                assertEquals(DateUtils2.formatDate(1806451200000L, "dd MMMM yyyy"), text(home, R.id.tv_renew_date));

                RecyclerView options = home.findViewById(R.id.rv_drawer_options);
                TestServer.waitFor(() -> options.getAdapter().getItemCount() == 4);
                options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                options.layout(0, 0, 600, 2000);
                TextView payments = (TextView) options.findViewHolderForAdapterPosition(0).itemView;
                assertEquals("Payments", payments.getText().toString());
                payments.performClick();
                assertEquals(PaymentsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

                home.findViewById(R.id.ll_share_on_fb_hyperlink).performClick();
                Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("https://valmera.example/app", share.getStringExtra(Intent.EXTRA_TEXT));
            });
        }
    }
}
