/*
 * Robolectric tests of CreateNotificationsActivity and the notification panel against the shared
 * TestServer. pickRecipientsAndLanding clicks the recipients and landing rows and hands each
 * started screen's result back by hand; this is how the compose tests get batch 11 and the Chats
 * landing screen. lastSent reads the newest record the server holds under custom_notifications.
 * When sending goes through AttachmentUploadService, the test runs that service itself from the
 * intent the screen started, then logs in as a student to read the panel rows. Other tests cover
 * the validation toasts, the SMS unit counter, a refused past schedule, the upload sheet on
 * recreate, and editing a stored notification.
 */
package co.valmera.app.ui.common.notifications;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.TestServer;
import co.valmera.app.data.model.notifications.NotificationResponseModel;
import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.ui.common.attachment.AttachmentUploadService;
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity;
import co.valmera.app.ui.common.notifications.landing.LandingActivity;
import co.valmera.app.ui.common.notifications.landing.LandingModel;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.SeedLogin;
import co.valmera.kic.R;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Composing (from the notification panel), sending, counting, scheduling and editing a push notification (CreateNotificationsActivity). */
@RunWith(RobolectricTestRunner.class)
public class CreateNotificationsTest {
    @BeforeClass
    public static void server() {
        // Creates the shared server once for the class; every test reads and writes its
        // collections.
        TestServer.get();
    }

    /**
     * A bare compose intent; tests add extras to prefill fields or to open an existing
     * notification for editing.
     */
    private static Intent compose() {
        return new Intent(ApplicationProvider.getApplicationContext(), CreateNotificationsActivity.class);
    }

    private static void pickRecipientsAndLanding(CreateNotificationsActivity activity) {
        activity.findViewById(R.id.ll_select_recipients).performClick();
        // The recipients screen is never run; its result is injected with receiveResult, so the
        // extra key strings must match what the activity reads.
        Intent recipients = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationRecipientsActivity.class.getName(), recipients.getComponent().getClassName());
        ArrayList<RecipientModel> batches = new ArrayList<>();
        // One batch, id 11, which the sent record later carries in batchIdArr and summarises as "1
        // Batch(s)".
        batches.add(new RecipientModel(11, "Class 10 Maths", null, true));
        shadowOf(activity).receiveResult(recipients, Activity.RESULT_OK, new Intent().putExtra("PARAM_SELECTED_BATCHES_ARRAY", batches));
        activity.findViewById(R.id.llLandingContainer).performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        LandingModel chats = new LandingModel();
        chats.setScreenName("Chats");
        // The landing result carries a LandingModel named Chats, which the screen then shows in
        // tvLanding.
        shadowOf(activity).receiveResult(landing, Activity.RESULT_OK, new Intent().putExtra("param_landing_model", chats));
    }

    private static JsonObject lastSent() {
        JsonArray sent = TestServer.get().collection("custom_notifications");
        // The newest record is the last array element; on an empty collection get throws, so
        // callers use it only after a send or after checking the size.
        return sent.get(sent.size() - 1).getAsJsonObject();
    }

    @Test
    public void tutorSendsANotificationWithABannerToABatch() {
        SeedLogin.as("9876500001");
        // The prefilled title "ab" has two characters, one short of the minimum checked below. The
        // banner URL carries surrounding spaces, which the sent record must show trimmed.
        Intent intent = compose().putExtra("PARAM_NOTIFICATION_TITLE_TEXT", "ab")
                .putExtra("PARAM_NOTIFICATION_BANNER_IMAGE_URL", " https://img.valmera.test/banner.png ");
        try (ActivityScenario<CreateNotificationsActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                int before = TestServer.get().collection("custom_notifications").size();
                // The first attempt is refused by toast before any other check, because no
                // recipient has been picked yet.
                activity.findViewById(R.id.b_done).performClick();
                assertEquals("Select at least one recipient !!", ShadowToast.getTextOfLatestToast());
                pickRecipientsAndLanding(activity);
                assertEquals("Chats", ((TextView) activity.findViewById(R.id.tvLanding)).getText().toString());
                // Backing out of the recipients screen keeps the batch picked before.
                activity.findViewById(R.id.ll_select_recipients).performClick();
                // A cancelled result with no data must leave the earlier batch in place.
                shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
                // Recipients are now set, so the next refusal comes from the two-character title.
                activity.findViewById(R.id.b_done).performClick();
                assertEquals("Enter Title (Min. 3 characters) !!", ShadowToast.getTextOfLatestToast());
                ((EditText) activity.findViewById(R.id.et_notification_title)).setText("Holiday");
                ((EditText) activity.findViewById(R.id.et_notification_text)).setText("No class on Friday");
                activity.findViewById(R.id.b_done).performClick();
                TestServer.waitFor(activity::isFinishing);
                assertEquals(before + 1, TestServer.get().collection("custom_notifications").size());
                JsonObject sent = lastSent();
                // The title is sent as notificationType and the text as notificationText; an
                // immediate send carries an empty scheduledAt.
                assertEquals("Holiday", sent.get("notificationType").getAsString());
                assertEquals("No class on Friday", sent.get("notificationText").getAsString());
                assertEquals(11, sent.getAsJsonArray("batchIdArr").get(0).getAsInt());
                assertEquals("1 Batch(s)", sent.get("recipients").getAsString());
                assertEquals("https://img.valmera.test/banner.png", sent.get("imageUrl").getAsString());
                assertEquals("", sent.get("scheduledAt").getAsString());
            });
        }
    }

    @Test
    public void tutorCreatesFromThePanelAndTheBatchsStudentsGetIt() {
        SeedLogin.as("9876500001");
        // A one-element array lets the lambda pass the compose intent out of onActivity, because a
        // lambda can only capture effectively final locals.
        Intent[] compose = new Intent[1];
        try (ActivityScenario<NotificationPanelActivity> panel = ActivityScenario.launch(NotificationPanelActivity.class)) {
            panel.onActivity(activity -> {
                // The options menu is created and its item selected by direct calls on a RoboMenu,
                // so option_1 is picked without a real toolbar.
                RoboMenu menu = new RoboMenu(activity);
                activity.onCreateOptionsMenu(menu);
                activity.onOptionsItemSelected(menu.findItem(R.id.option_1));
                compose[0] = shadowOf(activity).getNextStartedActivity();
            });
        }
        // The intent the panel started is launched as it stands, so any extras the panel put in it
        // reach the compose screen.
        try (ActivityScenario<CreateNotificationsActivity> scenario = ActivityScenario.launch(compose[0])) {
            scenario.onActivity(activity -> {
                pickRecipientsAndLanding(activity);
                ((EditText) activity.findViewById(R.id.et_notification_title)).setText("Exam moved");
                ((EditText) activity.findViewById(R.id.et_notification_text)).setText("The algebra test is on Monday");
                activity.findViewById(R.id.b_done).performClick();
                TestServer.waitFor(activity::isFinishing);
                // The screen hands the notification to the upload service, which sends it.
                Robolectric.buildService(AttachmentUploadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
            });
        }
        // Switching to a student, the new notification must appear as a panel row of title and
        // text joined by a newline, and the create option must be absent.
        SeedLogin.as("9876500002");
        try (ActivityScenario<NotificationPanelActivity> panel = ActivityScenario.launch(NotificationPanelActivity.class)) {
            panel.onActivity(activity -> {
                TestServer.waitFor(() -> HomeSession.rows(activity.getWindow().getDecorView()).contains("Exam moved\nThe algebra test is on Monday"));
                RoboMenu menu = new RoboMenu(activity);
                activity.onCreateOptionsMenu(menu);
                assertNull(menu.findItem(R.id.option_1));
            });
        }
    }

    /** Scheduled for tomorrow, it reaches the batch's students only once its time has passed. */
    @Test
    public void aScheduledNotificationReachesTheStudentsOnceItsTimeHasPassed() {
        SeedLogin.as("9876500001");
        try (ActivityScenario<CreateNotificationsActivity> scenario = ActivityScenario.launch(compose())) {
            scenario.onActivity(activity -> {
                pickRecipientsAndLanding(activity);
                ((EditText) activity.findViewById(R.id.et_notification_title)).setText("Fees due");
                ((EditText) activity.findViewById(R.id.et_notification_text)).setText("Pay the May fees");
                ((SwitchCompat) activity.findViewById(R.id.sw_later_schedule)).setChecked(true);
                activity.findViewById(R.id.ll_btn_schedule_later).performClick();
                // Idling the main looper lets the click's posted work show the date dialog before
                // getLatestDialog reads it.
                shadowOf(Looper.getMainLooper()).idle();
                // Tomorrow is taken from the current calendar, so the schedule always lies in the
                // future; the time dialog is then accepted with its default time.
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
                date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
                date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                activity.findViewById(R.id.b_done).performClick();
                TestServer.waitFor(activity::isFinishing);
                Robolectric.buildService(AttachmentUploadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
            });
        }
        // Waits until the newest stored record is this notification, since the upload service may
        // finish after the scenario has closed.
        TestServer.waitFor(() -> TestServer.get().collection("custom_notifications").size() > 0 && "Fees due".equals(lastSent().get("notificationType").getAsString()));
        JsonObject scheduled = lastSent();
        SeedLogin.as("9876500002");
        // The first pass keeps tomorrow's time, and the row must be absent. The second pass sets
        // scheduledAt to a past time before opening the panel, and the row must then be present.
        for (boolean due : new boolean[]{false, true}) {
            if (due) scheduled.addProperty("scheduledAt", "2020-01-01 09:00:00"); // its time has passed
            try (ActivityScenario<NotificationPanelActivity> panel = ActivityScenario.launch(NotificationPanelActivity.class)) {
                panel.onActivity(activity -> {
                    // Waiting for a row the seeded data is expected to hold shows that the list
                    // has loaded, so an absent row is not just one not yet loaded.
                    TestServer.waitFor(() -> HomeSession.rows(activity.getWindow().getDecorView()).contains("Test marks\nYou scored 18/20 in Algebra"));
                    assertEquals(due, HomeSession.rows(activity.getWindow().getDecorView()).contains("Fees due\nPay the May fees"));
                });
            }
        }
    }

    @Test
    public void smsUnitsFollowTheTextAndAPastScheduleIsRefused() {
        SeedLogin.as("9876500001");
        try (ActivityScenario<CreateNotificationsActivity> scenario = ActivityScenario.launch(compose())) {
            scenario.onActivity(activity -> {
                EditText text = activity.findViewById(R.id.et_notification_text);
                DonutProgress donut = activity.findViewById(R.id.donut_progress);
                text.setText("Fees are due");
                ((CheckBox) activity.findViewById(R.id.cb_send_sms_homework_old)).setChecked(true);
                // Short text with the SMS box checked counts as one SMS unit on the donut.
                TestServer.waitFor(() -> "1".equals(donut.getText().toString()));
                StringBuilder longText = new StringBuilder();
                // Seventeen ten-character chunks make 170 characters, which the donut must count
                // as 2 units with progress 6.
                for (int i = 0; i < 17; i++) {
                    longText.append("0123456789");
                }
                text.setText(longText);
                TestServer.waitFor(() -> "2".equals(donut.getText().toString()));
                assertEquals(6, donut.getProgress());

                pickRecipientsAndLanding(activity);
                ((EditText) activity.findViewById(R.id.et_notification_title)).setText("Fees");
                ((SwitchCompat) activity.findViewById(R.id.sw_later_schedule)).setChecked(true);
                assertEquals("Schedule", ((TextView) activity.findViewById(R.id.b_done)).getText().toString());
                int before = TestServer.get().collection("custom_notifications").size();
                // No date or time has been picked, so the schedule is not after the current time;
                // the send is refused by toast and nothing is stored.
                activity.findViewById(R.id.b_done).performClick();
                assertEquals("Notification time should be after current time !!", ShadowToast.getTextOfLatestToast());
                assertEquals(before, TestServer.get().collection("custom_notifications").size());
            });
        }
    }

    /** The upload sheet closes when the screen is made again; an upload that fails is told. */
    @Test
    public void uploadSheetClosesWhenTheScreenIsMadeAgainAndAFailedUploadIsTold() {
        SeedLogin.as("9876500001");
        try (ActivityScenario<CreateNotificationsActivity> scenario = ActivityScenario.launch(compose())) {
            scenario.onActivity(activity -> {
                // Opens the upload-type sheet; after recreate, no fragment with tag "Select Upload
                // Type" may remain.
                activity.findViewById(R.id.iv_add_attachment).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            });
            scenario.recreate();
            scenario.onActivity(activity -> {
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(activity.getSupportFragmentManager().findFragmentByTag("Select Upload Type"));
            });
        }
        // The service is run directly with a bundle that names a photo path with no file behind
        // it, a JSON body and the create/edit API tag; the failed upload must end in the failure
        // toast.
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putStringArrayList("PARAM_PHOTOS", new ArrayList<>(java.util.Collections.singletonList("/missing/banner.png")));
        bundle.putString("PARAM_JSON_OBJECT", "{\"notificationType\":\"Holiday\"}");
        bundle.putString("PARAM_API_TAG", "API_CREATE_EDIT_NEW_NOTIFICATION");
        Robolectric.buildService(AttachmentUploadService.class, new Intent().putExtra("PARAM_BUNDLE", bundle)).create().startCommand(0, 1);
        TestServer.waitFor(() -> "Sending notification failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editKeepsTheChipsAndTheServerImage() {
        SeedLogin.as("9876500001");
        // A stored record with id "9001" gives the edit something on the server to update, and
        // find looks it up by that id.
        JsonObject stored = new JsonObject();
        stored.addProperty("id", "9001");
        stored.addProperty("notificationType", "Exam");
        TestServer.get().collection("custom_notifications").add(stored);
        NotificationResponseModel.NotificationData data = new NotificationResponseModel.NotificationData();
        data.setId(9001);
        data.setType("Exam");
        data.setMessage("Exam on Monday");
        // The recipients text is split into chips, so with this value adapter position 1 must read
        // "1 Course(s)".
        data.setRecipients("2 Batch(s), 1 Course(s)");
        data.setDeeplinkForEdit("{\"screenName\":\"Chats\"}");
        data.setImageUrl("https://img.valmera.test/exam.png");
        data.setImageName("exam.png");
        try (ActivityScenario<CreateNotificationsActivity> scenario = ActivityScenario.launch(compose().putExtra("PARAM_NOTIFICATION_DATA", data))) {
            scenario.onActivity(activity -> {
                RecyclerView chips = activity.findViewById(R.id.rv_recipients);
                // Measuring and laying out the list by hand makes the RecyclerView bind its rows,
                // so findViewHolderForAdapterPosition can return one.
                chips.measure(0, 0);
                chips.layout(0, 0, 2000, 200);
                assertEquals("1 Course(s)", ((TextView) chips.findViewHolderForAdapterPosition(1).itemView).getText().toString());
                assertEquals("Chats", ((TextView) activity.findViewById(R.id.tvLanding)).getText().toString());
                activity.findViewById(R.id.b_done).performClick();
                TestServer.waitFor(activity::isFinishing);
                JsonObject edited = TestServer.get().find("custom_notifications", "9001");
                assertEquals("Exam on Monday", edited.get("notificationText").getAsString());
                assertEquals("https://img.valmera.test/exam.png", edited.get("imageUrl").getAsString());
                // The edit keeps the message and the server image URL, and the edited record
                // carries no recipients field.
                assertTrue(!edited.has("recipients"));
            });
        }
    }
}
