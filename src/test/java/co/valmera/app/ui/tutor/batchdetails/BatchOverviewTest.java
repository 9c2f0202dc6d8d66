package co.valmera.app.ui.tutor.batchdetails;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.attendance.AttendanceActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.kic.R;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A batch opened by its code, as the batch lists open it: the overview and its actions. */
@RunWith(RobolectricTestRunner.class)
public class BatchOverviewTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    static Intent open(String code) {
        return new Intent(ApplicationProvider.getApplicationContext(), BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", code);
    }

    private static String text(BatchDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void loaded(BatchDetailsActivity activity) {
        TestServer.waitFor(() -> activity.findViewById(R.id.tv_batch_name) != null && "Maths Class 10 A".equals(text(activity, R.id.tv_batch_name)));
    }

    @Test
    public void tutorSeesTheBatchAndOpensAttendance() {
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.tutorOpensBatch("Maths Class 10 A\nCode: MATH10A"))) {
            scenario.onActivity(activity -> {
                loaded(activity);
                assertEquals("MATH10A", text(activity, R.id.tv_batch_code));
                assertEquals("05/01/2026", text(activity, R.id.tv_timings));
                assertEquals("Algebra, Geometry", text(activity, R.id.tv_subject));
                assertEquals("Students (3)", text(activity, R.id.tv_total_students));
                assertEquals("Rohan Mehta, Priya Shah and 1 more", text(activity, R.id.tv_students));
                assertEquals("Faculties (1)", text(activity, R.id.tv_faculties_header));
                assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add_faculty).getVisibility());
                assertEquals("Mark Attendance", text(activity, R.id.b_done));

                activity.findViewById(R.id.b_done).performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(AttendanceActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("MATH10A", next.<BatchBaseModel>getParcelableExtra("param_batch_details").getBatchCode());
                assertEquals(1, next.<co.valmera.app.data.model.batch.list.BatchCoownerSettings>getParcelableExtra("param_coowner_settings").getAttendancePermission());
            });
        }
    }

    @Test
    public void withoutLiveHoursGoLiveOffersTheRecharge() {
        SeedLogin.as("9876500001");
        JsonObject account = TestServer.get().find("sms_accounts", "1");
        double hours = account.get("liveHoursLeft").getAsDouble();
        account.addProperty("liveHoursLeft", 0);
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(open("MATH10A"))) {
            scenario.onActivity(activity -> {
                loaded(activity);
                View card = activity.findViewById(R.id.ll_live_stream);
                assertEquals(View.VISIBLE, card.getVisibility());
                TextView goLive = card.findViewById(R.id.tv_go_live);
                assertEquals("GO LIVE", goLive.getText().toString());
                goLive.performClick();
                Dialog sheet = ShadowDialog.getLatestDialog();
                assertEquals("You have no live class hours left. Recharge to go live.", ((TextView) sheet.findViewById(R.id.description_tv)).getText().toString());
                TextView recharge = sheet.findViewById(R.id.btn_purchase);
                assertEquals("Recharge Now", recharge.getText().toString());
                recharge.performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(SmsRechargeActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(next.getBooleanExtra("live", false));
            });
        } finally {
            account.addProperty("liveHoursLeft", hours);
        }
    }

    @Test
    public void ownerUnarchivesAndABatchEventReloads() {
        SeedLogin.as("9876500001");
        JsonObject batch = TestServer.get().find("batches", "101");
        batch.addProperty("isArchive", 1);
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(open("MATH10A"))) {
            scenario.onActivity(activity -> {
                loaded(activity);
                assertEquals("Unarchive Batch", text(activity, R.id.b_done));
                assertEquals(View.GONE, activity.findViewById(R.id.iv_share_whatsapp).getVisibility());
                activity.findViewById(R.id.tv_add_student).performClick();
                assertEquals(null, shadowOf(activity).getNextStartedActivity());

                activity.findViewById(R.id.b_done).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(() -> "Mark Attendance".equals(text(activity, R.id.b_done)));
                assertEquals(0, batch.get("isArchive").getAsInt());
                // The batch list that opened it (request 1011) reloads.
                assertEquals(12322, shadowOf(activity).getResultCode());
                assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share_whatsapp).getVisibility());

                com.google.gson.JsonArray requests = new com.google.gson.JsonArray();
                requests.add(new JsonObject());
                batch.add("joinRequests", requests);
                co.valmera.app.ValmeraApplication.getInstance().getChatEventBus().send(new app.shared.core.utils.events.BatchEvent());
                TestServer.waitFor(() -> activity.findViewById(R.id.llJoinRequests).getVisibility() == View.VISIBLE);
                assertEquals("1 new join requests", text(activity, R.id.tv_join_requests));
            });
        } finally {
            batch.addProperty("isArchive", 0);
            batch.remove("joinRequests");
        }
    }

    @Test
    public void studentSeesTheBatchWithoutTutorActionsAndOthersAreTurnedAway() {
        SeedLogin.as("9876500002");
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(open("MATH10A"))) {
            scenario.onActivity(activity -> {
                loaded(activity);
                assertEquals(View.GONE, activity.findViewById(R.id.ctwib_edit_batch_details).getVisibility());
                assertEquals(View.GONE, activity.findViewById(R.id.ll_students).getVisibility());
                assertEquals(View.GONE, activity.findViewById(R.id.ll_btn_done).getVisibility());
                assertEquals(View.GONE, activity.findViewById(R.id.ll_live_stream).getVisibility());
            });
        }
        SeedLogin.as("9876500003");
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(open("MATH10A"))) {
            scenario.onActivity(activity -> {
                TestServer.waitFor(activity::isFinishing);
                assertEquals("You are not in this batch", ShadowToast.getTextOfLatestToast());
            });
        }
    }
}
