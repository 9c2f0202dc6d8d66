/*
 * Opens the batch details screen against the shared test server, either straight from a batch code
 * or through HomeSession.opensBatch. opensBatch takes a user and the row text of a batch in that
 * user's home list. The tests read the overview's fields and follow its actions into the screens
 * they start: attendance, class creation, details editing, announcements, live recharge and
 * unarchiving. Robolectric only records those starts, so each one is launched in its own scenario
 * and its result is handed back with receiveResult, as marksAllPresent, addSubject and addClass
 * do. Server data is shared, so tests that change it restore it in finally blocks.
 */
package co.valmera.app.ui.tutor.batchdetails;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO;
import co.valmera.app.ui.common.utils.multipleselection.MultipleSelectionActivity;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.attendance.AttendanceActivity;
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity;
import co.valmera.app.ui.tutor.createclass.CreateClassActivity;
import co.valmera.app.ui.tutor.createclass.CreateClassTest;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.kic.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A batch opened by its code, as the batch lists open it: the overview and its actions. */
@RunWith(RobolectricTestRunner.class)
public class BatchOverviewTest {
    /**
     * Row text of the batch with code BT001 as the batch lists show it; opensBatch picks the batch
     * by this text.
     */
    public static final String BT001 = "Algebra Morning\nCode: BT001";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Opens by code alone, as a batch list does; the screen loads the rest from the server.
     */
    static Intent open(String code) {
        return new Intent(ApplicationProvider.getApplicationContext(), BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", code);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void loaded(BatchDetailsActivity activity) {
        // The name view is checked for null before it is read. This wait fits only the batch named
        // here, since it compares against that name.
        TestServer.waitFor(() -> activity.findViewById(R.id.tv_batch_name) != null && "Maths Class 10 A".equals(text(activity, R.id.tv_batch_name)));
    }

    @Test
    public void tutorSeesTheBatchAndOpensAttendance() {
        // Opened as the tutor from the home list, by the batch's row text.
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.TUTOR, "Maths Class 10 A\nCode: MATH10A"))) {
            scenario.onActivity(activity -> {
                loaded(activity);
                assertEquals("MATH10A", text(activity, R.id.tv_batch_code));
                assertEquals("05/01/2026", text(activity, R.id.tv_timings));
                assertEquals("Algebra, Geometry", text(activity, R.id.tv_subject));
                assertEquals("Students (3)", text(activity, R.id.tv_total_students));
                // Three students: the first two are named and the rest is counted as "and 1 more".
                assertEquals("Rohan Mehta, Priya Shah and 1 more", text(activity, R.id.tv_students));
                assertEquals("Faculties (1)", text(activity, R.id.tv_faculties_header));
                assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add_faculty).getVisibility());
                assertEquals("Mark Attendance", text(activity, R.id.b_done));

                // Marks all three students present and returns the attendance intent so its extras
                // can be checked.
                Intent next = marksAllPresent(activity, 3);
                assertEquals(AttendanceActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("MATH10A", next.<BatchBaseModel>getParcelableExtra("param_batch_details").getBatchCode());
                // The attendance screen gets attendance permission 1 in its co-owner settings.
                assertEquals(1, next.<co.valmera.app.data.model.batch.list.BatchCoownerSettings>getParcelableExtra("param_coowner_settings").getAttendancePermission());
            });
        }
    }

    /** Recreated (a rotation), the screen loads the batch again, and Mark Attendance still opens the sheet. */
    @Test
    public void recreatedScreenLoadsTheBatchAgain() {
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.TUTOR, "Maths Class 10 A\nCode: MATH10A"))) {
            // The first load finishes before recreation, so what the second block sees is the
            // reload.
            scenario.onActivity(BatchOverviewTest::loaded);
            // recreate destroys and rebuilds the activity, as a configuration change would.
            scenario.recreate();
            scenario.onActivity(activity -> {
                loaded(activity);
                activity.findViewById(R.id.b_done).performClick();
                // Taken as started for a result, which the overview expects to get back.
                assertEquals(AttendanceActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
            });
        }
    }

    /** Mark Attendance: today's sheet marked (all present), back: the overview shows it. The screen's intent. */
    private static Intent marksAllPresent(BatchDetailsActivity activity, int students) {
        // Mark Attendance starts the attendance screen for a result.
        activity.findViewById(R.id.b_done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric only records the start, so the intent is launched here.
        try (ActivityScenario<AttendanceActivity> attendance = ActivityScenario.launch(next)) {
            attendance.onActivity(screen -> {
                // Waits for one row per student, using the count the caller passes.
                TestServer.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.rv_attendance)).getAdapter().getItemCount() == students);
                screen.findViewById(R.id.button_attendance).performClick();
                // Saves from the summary sheet without touching its SMS box.
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_sheet_save).performClick();
                TestServer.waitFor(() -> "Update attendance".equals(text(screen, R.id.button_attendance)));
                // The back press lets the attendance screen set its result, which is then
                // delivered to the overview as if returning from it.
                screen.onBackPressed();
                shadowOf(activity).receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            });
        }
        // For example, 3 students give "3 Present, 0 Absent" on the overview.
        TestServer.waitFor(() -> (students + " Present, 0 Absent").equals(text(activity, R.id.tv_attendance)));
        return next;
    }

    /** From each home's batches tab: a batch that lists its students by id opens, with its live class; its tutor marks its attendance. */
    @Test
    public void aBatchHoldingItsStudentsByIdOpensFromEachHomeWithItsLiveCard() {
        // Each row holds the user, the live card's label for that user, and the students header to
        // expect. A null header skips both the header check and the marking, which only the tutor
        // does.
        String[][] homes = {{HomeSession.TUTOR, "GO LIVE", "Students (1)"}, {HomeSession.STUDENT, "JOIN NOW", null}};
        for (String[] user : homes) {
            try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(user[0], BT001))) {
                scenario.onActivity(activity -> {
                    TestServer.waitFor(() -> activity.findViewById(R.id.tv_batch_name) != null && "Algebra Morning".equals(text(activity, R.id.tv_batch_name)));
                    if (user[2] != null) assertEquals(user[2], text(activity, R.id.tv_total_students));
                    View card = activity.findViewById(R.id.ll_live_stream);
                    assertEquals(View.VISIBLE, card.getVisibility());
                    assertEquals(user[1], ((TextView) card.findViewById(R.id.tv_go_live)).getText().toString());
                    // This batch has one student, so there is one row to mark.
                    if (user[2] != null) marksAllPresent(activity, 1);
                });
            }
        }
    }

    /** "Add timings" creates a class; it is then one of the batch's timings and in the tutor's timetable. */
    @Test
    public void tutorAddsAClassShownOnTheOverviewAndTheTimetable() {
        // Signs in as the tutor and sets the accepted-permission flag on what HomeSession.as
        // returns.
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        JsonObject batch = TestServer.get().find("batches", "101");
        // A full copy taken before any change, so finally can put back the keys the test touches.
        JsonObject before = batch.deepCopy();
        JsonArray timetable = TestServer.get().collection("timetable");
        // Timetable length before the test, so the entries added here can be cut off afterwards.
        int entries = timetable.size();
        batch.addProperty("courseId", 1); // course 1's subjects
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(open("MATH10A"))) {
            scenario.onActivity(activity -> {
                loaded(activity);
                RecyclerView timings = activity.findViewById(R.id.rv_batches);
                // The batch has one timing before the new class.
                assertEquals(1, timings.getAdapter().getItemCount());
                activity.findViewById(R.id.ctwib_add_batch_timings).performClick();
                ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
                try (ActivityScenario<CreateClassActivity> create = ActivityScenario.launch(add.intent)) {
                    create.onActivity(screen -> {
                        // The faculty field is already filled when the class screen opens.
                        assertEquals("Asha Rao", text(screen, R.id.tv_select_faculty));
                        // Friday is chosen, which is why the timetable row reads Fri.
                        screen.findViewById(R.id.friText).performClick();
                        CreateClassTest.pickSubject(screen, "Mathematics");
                        screen.findViewById(R.id.b_done).performClick();
                        // The class screen finishes after saving, and its result goes back to the
                        // overview.
                        TestServer.waitFor(screen::isFinishing);
                        shadowOf(activity).receiveResult(add.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    });
                }
                // There are two timings once the overview has the result.
                TestServer.waitFor(() -> timings.getAdapter().getItemCount() == 2);
            });
        }
        // The tutor's home, opened next, shows the new class in its timetable tab.
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeActivity.class)) {
            scenario.onActivity(home -> {
                HomeSession.waitForRows(home, BT001);
                ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(co.valmera.app.utils.AppConstants.ScreenType.TIMETABLE.getValue());
                HomeSession.waitForRows(home, "Fri 09:00  Mathematics (MATH10A)");
            });
        } finally {
            // Restores courseId and timings from the copy, or removes them if the copy lacks them.
            for (String key : new String[]{"courseId", "timings"}) {
                if (before.has(key)) batch.add(key, before.get(key)); else batch.remove(key);
            }
            while (timetable.size() > entries) timetable.remove(entries);
        }
    }

    /** "Edit details" (UpdateBatchActivity): a subject taught in a batch of course 1, which then shows and gets a class. */
    @Test
    public void tutorAddsASubjectToTheBatchDetailsThenAClass() {
        JsonObject batch = TestServer.get().find("batches", "b5");
        JsonArray timetable = TestServer.get().collection("timetable");
        int entries = timetable.size();
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.TUTOR, "Biology NEET\nCode: BT005"))) {
            scenario.onActivity(activity -> {
                TestServer.waitFor(() -> activity.findViewById(R.id.tv_batch_name) != null && "Biology NEET".equals(text(activity, R.id.tv_batch_name)));
                // Edit details starts UpdateBatchActivity for a result, and addSubject takes over
                // from there.
                activity.findViewById(R.id.ctwib_edit_batch_details).performClick();
                addSubject(activity, "Botany");
                // The saved subject shows on the overview once its result is handled.
                TestServer.waitFor(() -> "Botany".equals(text(activity, R.id.tv_subject)));
                activity.findViewById(R.id.ctwib_add_batch_timings).performClick();
                addClass(activity, "Botany");
            });
        } finally {
            // Removes the keys the test added, leaving the batch without subjects or timings.
            batch.remove("subjects");
            batch.remove("timings");
            while (timetable.size() > entries) timetable.remove(entries);
        }
    }

    /** The batch's details as the overview opened them (UpdateBatchActivity): a subject taught in it, saved; the overview gets the result. */
    public static void addSubject(BatchDetailsActivity activity, String subject) {
        // Waits until the started-for-result screen is the details form.
        ShadowActivity.IntentForResult edit = startedForResult(activity, UpdateBatchActivity.class);
        try (ActivityScenario<UpdateBatchActivity> details = ActivityScenario.launch(edit.intent)) {
            details.onActivity(form -> {
                // The form's fields are found by position: the first child of the content view,
                // then its child 0 as the subject field and child 1 as the save control. A layout
                // change that moves them breaks this.
                android.view.ViewGroup fields = (android.view.ViewGroup) ((android.view.ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
                ((android.widget.EditText) fields.getChildAt(0)).setText(subject);
                fields.getChildAt(1).performClick();
                // Saving finishes the form, and its result is handed to the overview.
                TestServer.waitFor(form::isFinishing);
                shadowOf(activity).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            });
        }
    }

    /** The screen of the type started for a result, once it is (the launches before it skipped). */
    private static ShadowActivity.IntentForResult startedForResult(BatchDetailsActivity activity, Class<?> type) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each poll takes one recorded start off the queue, so starts of other screens before the
        // wanted one are consumed. The array carries the match out of the lambda.
        TestServer.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && type.getName().equals(next[0].intent.getComponent().getClassName()));
        return next[0];
    }

    /** A Friday class of the subject, in the class screen the overview opened; the overview then shows its timing. */
    public static void addClass(BatchDetailsActivity activity, String subject) {
        // The class screen started by the Add timings tap.
        ShadowActivity.IntentForResult add = startedForResult(activity, CreateClassActivity.class);
        try (ActivityScenario<CreateClassActivity> create = ActivityScenario.launch(add.intent)) {
            create.onActivity(screen -> {
                screen.findViewById(R.id.friText).performClick();
                CreateClassTest.pickSubject(screen, subject);
                screen.findViewById(R.id.b_done).performClick();
                TestServer.waitFor(screen::isFinishing);
                shadowOf(activity).receiveResult(add.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            });
        }
        // Waits for exactly one timing, so this helper fits a batch that had none before this
        // class.
        TestServer.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_batches)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void tutorAnnouncesToTheBatchesHePicksAndTheStudentSeesIt() {
        SeedLogin.as("9876500001");
        // An older notice for batch 101, so the check below can show the new one placed above it.
        TestServer.get().collection("notices").add(com.google.gson.JsonParser.parseString(
                "{\"id\":\"9101\",\"batchId\":101,\"description\":\"Older notice\",\"createdAt\":\"2025-01-01T09:00:00Z\"}"));
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(open("MATH10A"))) {
            Intent[] picker = new Intent[1];
            scenario.onActivity(activity -> {
                loaded(activity);
                // The announcements list opens as a dialog, and its neutral button leads to
                // writing a new one.
                activity.findViewById(R.id.tv_recent_announcements).performClick();
                ((AlertDialog) HomeSession.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                AlertDialog text = (AlertDialog) HomeSession.dialog();
                ((android.widget.EditText) text.findViewById(R.id.topic_input)).setText("Bring your geometry box");
                text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Once the text is confirmed, the screen starts the batch picker.
                TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
                picker[0] = shadowOf(activity).getNextStartedActivity();
                assertEquals(MultipleSelectionActivity.class.getName(), picker[0].getComponent().getClassName());
                // The picker opens with batch 101 already selected.
                assertEquals(101, picker[0].<MyBottomSheetDTO>getParcelableArrayListExtra("extra_selected_items").get(0).getId());
            });
            // Launched for a result, so that result can be read and passed to the overview.
            try (ActivityScenario<MultipleSelectionActivity> batches = ActivityScenario.launchActivityForResult(picker[0])) {
                batches.onActivity(activity -> activity.findViewById(R.id.btn_create_batch_announcement).performClick());
                scenario.onActivity(activity -> {
                    // The picker's result reaches the overview, which then sends the announcement.
                    shadowOf(activity).receiveResult(picker[0], batches.getResult().getResultCode(), batches.getResult().getResultData());
                    TestServer.waitFor(() -> "Announcement sent".equals(ShadowToast.getTextOfLatestToast()));
                    // The batch's list has it at once, newest first.
                    activity.findViewById(R.id.tv_recent_announcements).performClick();
                    // The new text is item 0, ahead of the older notice.
                    assertEquals("Bring your geometry box", ((AlertDialog) HomeSession.dialog()).getListView().getAdapter().getItem(0));
                });
            }
        }
        // Another account opens the same batch and sees the announcement on the overview.
        SeedLogin.as("9876500002");
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(open("MATH10A"))) {
            scenario.onActivity(activity -> {
                loaded(activity);
                assertEquals("Bring your geometry box", text(activity, R.id.tv_announcement_text));
                // The details begin with a date written as two digits, a three-letter word and
                // four digits, then a comma and the rest.
                assertTrue(text(activity, R.id.tv_announcement_details).matches("\\d\\d \\w{3} \\d{4}, .+"));
            });
        }
    }

    @Test
    public void withoutLiveHoursGoLiveOffersTheRecharge() {
        SeedLogin.as("9876500001");
        JsonObject account = TestServer.get().find("sms_accounts", "1");
        // Saved so that finally can restore it.
        double hours = account.get("liveHoursLeft").getAsDouble();
        account.addProperty("liveHoursLeft", 0);
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(open("MATH10A"))) {
            scenario.onActivity(activity -> {
                loaded(activity);
                View card = activity.findViewById(R.id.ll_live_stream);
                assertEquals(View.VISIBLE, card.getVisibility());
                TextView goLive = card.findViewById(R.id.tv_go_live);
                assertEquals("GO LIVE", goLive.getText().toString());
                // With 0 hours left, GO LIVE opens a sheet instead of going live.
                goLive.performClick();
                Dialog sheet = ShadowDialog.getLatestDialog();
                assertEquals("You have no live class hours left. Recharge to go live.", ((TextView) sheet.findViewById(R.id.description_tv)).getText().toString());
                TextView recharge = sheet.findViewById(R.id.btn_purchase);
                assertEquals("Recharge Now", recharge.getText().toString());
                recharge.performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(SmsRechargeActivity.class.getName(), next.getComponent().getClassName());
                // The live extra tells the recharge screen that the recharge is for live hours.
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
        // The batch is archived on the server before the screen loads.
        batch.addProperty("isArchive", 1);
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(open("MATH10A"))) {
            scenario.onActivity(activity -> {
                loaded(activity);
                assertEquals("Unarchive Batch", text(activity, R.id.b_done));
                assertEquals(View.GONE, activity.findViewById(R.id.iv_share_whatsapp).getVisibility());
                activity.findViewById(R.id.tv_add_student).performClick();
                // While the batch is archived, Add student starts nothing.
                assertEquals(null, shadowOf(activity).getNextStartedActivity());

                activity.findViewById(R.id.b_done).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(() -> "Mark Attendance".equals(text(activity, R.id.b_done)));
                // The change reached the server's batch object.
                assertEquals(0, batch.get("isArchive").getAsInt());
                // The batch list that opened it (request 1011) reloads.
                assertEquals(12322, shadowOf(activity).getResultCode());
                assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share_whatsapp).getVisibility());

                com.google.gson.JsonArray requests = new com.google.gson.JsonArray();
                requests.add(new JsonObject());
                // One join request, as an empty object; only the count is shown.
                batch.add("joinRequests", requests);
                // A BatchEvent on the app's chat event bus makes the open overview load the batch
                // again.
                co.valmera.app.ValmeraApplication.getInstance().getChatEventBus().send(new app.shared.core.utils.events.BatchEvent());
                TestServer.waitFor(() -> activity.findViewById(R.id.llJoinRequests).getVisibility() == View.VISIBLE);
                assertEquals("1 new join requests", text(activity, R.id.tv_join_requests));
            });
        } finally {
            // Puts the batch back as unarchived and without join requests, whether or not the test
            // passed.
            batch.addProperty("isArchive", 0);
            batch.remove("joinRequests");
        }
    }

    /** From their homes: the student, and the parent viewing that student, see the batch without tutor actions. */
    @Test
    public void studentAndParentSeeTheBatchWithoutTutorActionsAndOthersAreTurnedAway() {
        // The same checks run for the student and the parent, each opening the batch from their
        // own home.
        for (String user : new String[]{HomeSession.STUDENT, HomeSession.PARENT}) {
            try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(user, "Maths Class 10 A\nCode: MATH10A"))) {
                scenario.onActivity(activity -> {
                    loaded(activity);
                    // For them, edit, students, the bottom button and the live card are all
                    // hidden.
                    assertEquals(View.GONE, activity.findViewById(R.id.ctwib_edit_batch_details).getVisibility());
                    assertEquals(View.GONE, activity.findViewById(R.id.ll_students).getVisibility());
                    assertEquals(View.GONE, activity.findViewById(R.id.ll_btn_done).getVisibility());
                    assertEquals(View.GONE, activity.findViewById(R.id.ll_live_stream).getVisibility());
                });
            }
        }
        // An account that is not in the batch.
        SeedLogin.as("9876500004");
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(open("MATH10A"))) {
            scenario.onActivity(activity -> {
                // The screen closes itself after the load and gives the reason in a toast.
                TestServer.waitFor(activity::isFinishing);
                assertEquals("You are not in this batch", ShadowToast.getTextOfLatestToast());
            });
        }
    }
}
