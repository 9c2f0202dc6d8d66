/*
 * Robolectric tests drive the tutor's review of a student's homework against the in-process test
 * server. The tests open a submission from the batch screen's homework tab or launch the review
 * screen directly, then set a status, a remark and attachments, save, and read the stored
 * submission back from the server. Small helpers read a text view, count a recycler's adapter
 * items, fetch a stored submission and poll until the student's name shows. Polling is needed
 * because the screens load their data asynchronously. The last test calls the API directly and
 * checks the server's refusals by their HTTP status codes.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.studenthw;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment;
import co.valmera.kic.R;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import retrofit2.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A tutor reviews a student's homework from the batch's homework tab. */
@RunWith(RobolectricTestRunner.class)
public class StudentHwTest {
    @BeforeClass
    public static void server() {
        // Runs once for the class before any test, so the shared server is obtained before the
        // first screen is launched.
        TestServer.get();
    }

    /**
     * Only the submission id varies; homework 701 and batch 101 are fixed, so review(802) opens
     * the pending work that the server test also uses.
     */
    private static Intent review(int studentHwId) {
        return new Intent(ApplicationProvider.getApplicationContext(), StudentHwActivity.class)
                .putExtra("PARAM_STUDENT_HW_ID", studentHwId).putExtra("PARAM_HW_ID", 701).putExtra("PARAM_BATCH_ID", 101);
    }

    /**
     * Casts to TextView, so it also reads an EditText such as et_remarks; any other view type
     * throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts the adapter's items rather than the drawn children, so a list collapsed behind "view
     * more" reports 2 and then 3 once expanded.
     */
    private static int rows(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    /**
     * Reads what the server stored in its homework_submissions collection, so the assertions check
     * the persisted record rather than the screen.
     */
    private static JsonObject submission(String id) {
        return TestServer.get().find("homework_submissions", id);
    }

    /**
     * The load counts as finished once the name view holds the expected student; an assertion made
     * before then would read an empty screen.
     */
    private static void loaded(Activity activity, String student) {
        TestServer.waitFor(() -> student.equals(text(activity, R.id.tv_student_name)));
    }

    /** The batch screen's homework tab, selected, and its list. */
    private static ListView homeworkList(BatchDetailsActivity activity) {
        // Waits for more than two tabs, because the homework tab is looked up by its tag and may
        // not exist on the first layout pass.
        TabLayout tabs = activity.findViewById(R.id.tl_batch_tabs);
        TestServer.waitFor(() -> tabs.getTabCount() > 2);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (HomeworkFragment.TAG.equals(tabs.getTabAt(i).getTag())) {
                tabs.getTabAt(i).select();
            }
        }
        // A one-element array lets the polling lambda hand the list out, since a lambda may only
        // capture effectively final locals.
        ListView[] list = new ListView[1];
        TestServer.waitFor(() -> {
            // The fragment may be attached after the tab is selected, so both a null fragment and
            // a null view keep the wait going.
            HomeworkFragment tab = (HomeworkFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeworkFragment.TAG);
            list[0] = tab == null ? null : (ListView) tab.getView();
            return list[0] != null;
        });
        return list[0];
    }

    @Test
    public void tutorApprovesLateWorkWithARemarkAndAPhotoThenRemindsAnother() throws Exception {
        SeedLogin.as(SeedLogin.TUTOR);
        // Carries the intent that the list click fires out of the onActivity lambda.
        Intent[] started = new Intent[1];
        try (ActivityScenario<BatchDetailsActivity> batch = ActivityScenario.launch(new Intent(ApplicationProvider.getApplicationContext(),
                BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "MATH10A"))) {
            ListView[] list = new ListView[1];
            batch.onActivity(activity -> {
                list[0] = homeworkList(activity);
                TestServer.waitFor(() -> list[0].getAdapter() != null && list[0].getAdapter().getCount() == 3);
                assertEquals("Quadratic equations worksheet · Rohan Mehta · submitted", list[0].getAdapter().getItem(0));
                // Clicking row 0 with a null view is enough here, because only the position is
                // used to pick the submission.
                list[0].performItemClick(null, 0, 0);
                // Robolectric records the launch instead of performing it, so the test starts the
                // review screen itself from this intent at the next step.
                started[0] = shadowOf(activity).getNextStartedActivity();
            });
            Intent opened = started[0];
            assertEquals(StudentHwActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(801, opened.getIntExtra("PARAM_STUDENT_HW_ID", 0));

            // Granting storage and camera permissions up front lets the attach flow skip the
            // permission prompt.
            shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            // The file name is checked after saving, both as the stored fileName and as the suffix
            // of its url.
            File photo = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "notes.png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A few bytes are written so the picked file exists and is not empty when it is
                // uploaded.
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
            // Launched for a result so that the result code can be read once the screen finishes.
            try (ActivityScenario<StudentHwActivity> scenario = ActivityScenario.launchActivityForResult(opened)) {
                scenario.onActivity(activity -> {
                    loaded(activity, "Rohan Mehta");
                    assertEquals("Submitted", text(activity, R.id.tv_hw_status));
                    assertEquals("Answers (3)", text(activity, R.id.tv_answer_heading));
                    // Three answers, but only two rows until "view more" is tapped, after which
                    // all three are shown.
                    assertEquals(2, rows(activity, R.id.rv_answers));
                    activity.findViewById(R.id.tv_answers_view_more).performClick();
                    assertEquals(3, rows(activity, R.id.rv_answers));
                    assertTrue(text(activity, R.id.tv_submitted_on).endsWith("* Late submission"));
                    assertEquals(0xFFFF4058, ((TextView) activity.findViewById(R.id.tv_submitted_on)).getCurrentTextColor());

                    activity.findViewById(R.id.tv_approved).performClick();
                    ((EditText) activity.findViewById(R.id.et_remarks)).setText("Good work, see my notes");
                    activity.findViewById(R.id.ll_attach).performClick();
                    // The latest dialog is the attachment chooser; tapping its image row starts
                    // the photo picker for a result.
                    ShadowDialog.getLatestDialog().findViewById(R.id.ll_image).performClick();
                    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
                    ArrayList<Uri> picked = new ArrayList<>();
                    picked.add(Uri.fromFile(photo));
                    // Feeds the picker's result back with the photo's URI under SELECTED_PHOTOS,
                    // as if the tutor had chosen that file.
                    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", picked));
                    assertEquals(1, rows(activity, R.id.rv_attachments_photos));

                    activity.findViewById(R.id.btn_save_status).performClick();
                    // The save finishes on another thread, so the test polls the stored status
                    // before reading the rest of the record.
                    TestServer.waitFor(() -> "approved".equals(submission("801").get("status").getAsString()));
                    JsonObject saved = submission("801");
                    assertEquals("Good work, see my notes", saved.get("tutorRemarks").getAsString());
                    JsonObject file = saved.getAsJsonArray("remarksAttachments").get(0).getAsJsonObject();
                    assertTrue(file.get("url").getAsString().endsWith("/notes.png"));
                    assertEquals("notes.png", file.get("fileName").getAsString());

                    // After saving, a confirmation alert appears; its positive button is what
                    // finishes the screen with RESULT_OK.
                    TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    TestServer.waitFor(activity::isFinishing);
                });
                assertEquals(Activity.RESULT_OK, scenario.getResult().getResultCode());
            }
            batch.onActivity(activity -> {
                // Hands the review's result back to the batch screen, which should reload its list
                // and show row 0 as approved.
                shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
                TestServer.waitFor(() -> "Quadratic equations worksheet · Rohan Mehta · approved".equals(list[0].getAdapter().getItem(0)));
            });
        }

        // Submission 802 is pending. The save panel is hidden, "no attachments" is shown, and the
        // remind action stores exactly one reminder.
        try (ActivityScenario<StudentHwActivity> scenario = ActivityScenario.launch(review(802))) {
            scenario.onActivity(activity -> {
                loaded(activity, "Priya Shah");
                assertEquals(View.GONE, activity.findViewById(R.id.ll_save_status).getVisibility());
                assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_attachments).getVisibility());
                activity.findViewById(R.id.ll_remind_submit).performClick();
                TestServer.waitFor(() -> "Reminder sent to Priya Shah".equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(1, TestServer.get().collection("homework_reminders").size());
            });
        }
    }

    /** A batch with more work than one page holds lists all of it. */
    @Test
    public void homeworkTabListsWorkPastTheFirstPage() {
        SeedLogin.as(SeedLogin.TUTOR);
        // 101 submissions for batch 102 are seeded, and the PHY12 screen must list all of them,
        // not only those from the first page.
        for (int i = 0; i < 101; i++) {
            JsonObject work = new JsonObject();
            work.addProperty("id", String.valueOf(9000 + i));
            work.addProperty("homeworkId", 790);
            work.addProperty("batchId", 102);
            work.addProperty("homeworkTitle", "Ray optics");
            work.addProperty("studentName", "Student " + i);
            work.addProperty("status", "submitted");
            TestServer.get().collection("homework_submissions").add(work);
        }
        try (ActivityScenario<BatchDetailsActivity> batch = ActivityScenario.launch(new Intent(ApplicationProvider.getApplicationContext(),
                BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "PHY12"))) {
            batch.onActivity(activity -> {
                ListView list = homeworkList(activity);
                TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 101);
            });
        }
    }

    /** With voice notes on in the login details, a held record button adds a voice note to the remark. */
    @Test
    public void tutorRecordsAVoiceNoteForTheRemark() {
        // Sets the session through HomeSession rather than SeedLogin; the test then expects the
        // attachment chooser to offer a voice memo.
        co.valmera.app.ui.main.home.HomeSession.as(SeedLogin.TUTOR);
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (ActivityScenario<StudentHwActivity> scenario = ActivityScenario.launch(review(801))) {
            scenario.onActivity(activity -> {
                loaded(activity, "Rohan Mehta");
                activity.findViewById(R.id.ll_attach).performClick();
                View voiceMemo = ShadowDialog.getLatestDialog().findViewById(R.id.ll_voice_memo);
                assertEquals(View.VISIBLE, voiceMemo.getVisibility());
                voiceMemo.performClick();
                View record = ShadowDialog.getLatestDialog().findViewById(R.id.btnStartStopRecording);
                // The press starts the recording; the 1100 ms of real sleep keeps it running for
                // over a second before the release at 2000 ms stops it.
                record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
                try {
                    Thread.sleep(1100);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                record.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
                assertEquals("Recording completed", ShadowToast.getTextOfLatestToast());
                assertEquals(1, rows(activity, R.id.rv_attachments_audio));

                activity.findViewById(R.id.btn_save_status).performClick();
                // Polls until the stored remark attachments include an .m4a file, which shows that
                // the recording was uploaded with the save.
                TestServer.waitFor(() -> submission("801").getAsJsonArray("remarksAttachments").toString().contains(".m4a"));
            });
        }
    }

    /** Work handed in on time has no late flag; saving needs a change; a rejection is confirmed and keeps the remark's files. */
    @Test
    public void onTimeWorkSavesOnlyAChangeAndARejectionKeepsTheRemarkFiles() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<StudentHwActivity> scenario = ActivityScenario.launch(review(803))) {
            scenario.onActivity(activity -> {
                loaded(activity, "Kabir Nair");
                assertFalse(text(activity, R.id.tv_submitted_on).contains("Late"));
                assertEquals("Well done", text(activity, R.id.et_remarks));
                assertEquals(1, rows(activity, R.id.rv_attachments_docs));

                // Nothing has changed yet, so saving must not open a dialog; idling the main
                // looper runs any posted work before that is checked.
                activity.findViewById(R.id.btn_save_status).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertEquals(null, ShadowDialog.getLatestDialog());

                activity.findViewById(R.id.tv_rejected).performClick();
                activity.findViewById(R.id.btn_save_status).performClick();
                // Picking rejected does not save by itself: the status stays approved until the
                // confirmation dialog's positive button is pressed.
                assertEquals("approved", submission("803").get("status").getAsString());
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(() -> "rejected".equals(submission("803").get("status").getAsString()));
                // The existing attachment with id 91 survives the rejection, because the remark's
                // files are kept.
                assertEquals(91, submission("803").getAsJsonArray("remarksAttachments").get(0).getAsJsonObject().get("id").getAsInt());
            });
        }
    }

    /** Only the three review statuses, and only on work handed in (unless the homework allows it). */
    @Test
    public void theServerRefusesAnUnknownStatusAndWorkNotHandedIn() {
        app.core.main.data.DataManager dataManager = SeedLogin.as(SeedLogin.TUTOR);
        JsonObject body = new JsonObject();
        body.addProperty("status", "done");
        // "done" is not a review status and is refused with 400; the same body, changed to
        // approved, is refused with 409 for pending work 802.
        assertRefused(() -> dataManager.getApi().saveHomeworkStatus(701, 801, "101", body).blockingGet(), 400);
        body.addProperty("status", "approved");
        assertRefused(() -> dataManager.getApi().saveHomeworkStatus(701, 802, "101", body).blockingGet(), 409);
        // Reminding about 803, which is already reviewed, is refused with 409, and the failed save
        // left 802 still pending.
        assertRefused(() -> dataManager.getApi().remindHomeworkStudent(701, 803, "101").blockingGet(), 409);
        assertEquals("pending", submission("802").get("status").getAsString());
    }

    /**
     * Passes only when the call throws an HttpException with the given code. If the call succeeds,
     * fail raises an AssertionError that is not caught; any other exception also fails the test.
     */
    private static void assertRefused(Runnable call, int status) {
        try {
            call.run();
            fail("accepted");
        } catch (HttpException e) {
            assertEquals(status, e.code());
        }
    }
}
