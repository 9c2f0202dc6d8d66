/*
 * Robolectric tests of UpdateTestActivity against the shared TestServer. edit() builds each launch
 * intent from a fixed batch, a test parsed from JSON and the selected students. Every test taps
 * next on the first step, then finds the next step's fragment by tag through step(). A save either
 * ends the activity with result code 5022, the new time in the result intent and the server's
 * record changed, or leaves it open with a toast. The first test also relaunches from the record
 * the server saved, to check that it opens and saves again unchanged.
 */
package co.valmera.app.ui.tutor.testdetails;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity;
import co.valmera.kic.R;
import shared.app.core.ui.tutor.createtest.questionpaper.PracticeTestQuestionPaperFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing a test: type, then its time or its practice paper, saved on the server; result 5022. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTestTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * One Gson serves every edit() call, turning the JSON strings into the model classes the
     * activity reads from its extras.
     */
    private static final Gson GSON = new Gson();

    private static Intent edit(String testJson) {
        // The extras carry the batch, the test and the student choice in the form the activity
        // reads them; student 2 is the only one selected, matching param_students_in_test of 1.
        return new Intent(ApplicationProvider.getApplicationContext(), UpdateTestActivity.class)
                .putExtra("param_batch_details", GSON.fromJson("{\"batchId\":1,\"batchCode\":\"BT001\",\"name\":\"Algebra Morning\"}", BatchBaseModel.class))
                .putExtra("param_test", GSON.fromJson(testJson, TestBaseModel.class))
                .putExtra("param_selected_student_ids", new ArrayList<>(java.util.Arrays.asList(2)))
                .putExtra("param_unselected_student_ids", new ArrayList<Integer>())
                .putExtra("param_students_in_test", 1);
    }

    private static void idle() {
        // Runs every task posted to the main looper, such as fragment transactions and dialog
        // showing, which Robolectric leaves queued until asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment step(UpdateTestActivity activity, String tag) {
        // Idling first lets the transaction that shows the step run; without it the lookup can
        // still give null.
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void tutorMovesAnOfflineTest() {
        SeedLogin.as(SeedLogin.TUTOR);
        // Ten in the morning UTC on the test's date; only the time of day is changed below, so the
        // date must survive the save.
        String start = "2026-12-20T10:00:00.000Z";
        try (ActivityScenario<UpdateTestActivity> scenario = ActivityScenario.launch(edit(
                "{\"batchTestId\":501,\"batchId\":1,\"testName\":\"Algebra unit test\",\"testType\":0,\"startTime\":\"" + start + "\"}"))) {
            scenario.onActivity(activity -> {
                activity.findViewById(R.id.btn_next).performClick();
                TestTimingsFragment timings = (TestTimingsFragment) step(activity, TestTimingsFragment.TAG);
                timings.requireView().findViewById(R.id.tv_test_time).performClick();
                idle();
                // The picker is a dialog fragment in the timings step's child fragment manager,
                // added by the tap and shown once the looper has idled.
                DialogFragment picker = (DialogFragment) timings.getChildFragmentManager().findFragmentByTag("TimePickerFragment");
                TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
                // updateTime sets 15:30 in the dialog, and the positive button hands it to the
                // step as if the user had picked it.
                dialog.updateTime(15, 30);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                timings.requireView().findViewById(R.id.btn_save).performClick();
                TestServer.waitFor(activity::isFinishing);
                assertEquals(5022, shadowOf(activity).getResultCode());
                // The result keeps the date and takes the new time, in "yyyy-MM-dd HH:mm:ss" form.
                assertEquals("2026-12-20 15:30:00", shadowOf(activity).getResultIntent().getStringExtra("param_test_time"));
                // The server holds the same 15:30 on the original date as an ISO instant with Z.
                assertEquals("2026-12-20T15:30:00.000Z", TestServer.get().find("batch_tests", "501").get("startTime").getAsString());
            });
        }
        // As the server keeps it, the moved test opens for editing again at its time.
        try (ActivityScenario<UpdateTestActivity> scenario = ActivityScenario.launch(edit(TestServer.get().find("batch_tests", "501").toString()))) {
            scenario.onActivity(activity -> {
                activity.findViewById(R.id.btn_next).performClick();
                // Saving without touching the time must give back 15:30, so the stored time reads
                // back unchanged.
                step(activity, TestTimingsFragment.TAG).requireView().findViewById(R.id.btn_save).performClick();
                TestServer.waitFor(activity::isFinishing);
                assertEquals("2026-12-20 15:30:00", shadowOf(activity).getResultIntent().getStringExtra("param_test_time"));
            });
        }
    }

    /** A content-system test that publishes its results at a set time needs that time to save. */
    @Test
    public void resultsAtASetTimeNeedTheResultTime() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<UpdateTestActivity> scenario = ActivityScenario.launch(edit("{\"batchTestId\":705,\"batchId\":1,"
                + "\"testName\":\"Algebra chapter test\",\"testType\":1,\"onlineTestType\":2,\"startTime\":\"2026-12-20T10:00:00.000Z\","
                + "\"endTime\":\"2026-12-21T10:00:00.000Z\",\"numberOfAttempts\":1,\"resultCheck\":1}"))) {
            scenario.onActivity(activity -> {
                activity.findViewById(R.id.btn_next).performClick();
                step(activity, TestTimingsFragment.TAG).requireView().findViewById(R.id.btn_save).performClick();
                // This toast comes straight from the click, with no server round trip, so it is
                // checked at once.
                assertEquals("Select the result time", ShadowToast.getTextOfLatestToast());
                assertFalse(activity.isFinishing());
            });
        }
    }

    @Test
    public void aStudentCannotEditATest() {
        SeedLogin.as(SeedLogin.STUDENT);
        try (ActivityScenario<UpdateTestActivity> scenario = ActivityScenario.launch(edit(
                "{\"batchTestId\":501,\"batchId\":1,\"testName\":\"Algebra unit test\",\"testType\":0,\"startTime\":\"2026-12-21T10:00:00.000Z\"}"))) {
            scenario.onActivity(activity -> {
                activity.findViewById(R.id.btn_next).performClick();
                step(activity, TestTimingsFragment.TAG).requireView().findViewById(R.id.btn_save).performClick();
                // Here the refusal comes from the server's reply, so the toast arrives later and
                // is waited for.
                TestServer.waitFor(() -> "Only a tutor may do this".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(activity.isFinishing());
            });
        }
    }

    @Test
    public void tutorReplacesAPracticePaper() throws Exception {
        SeedLogin.as(SeedLogin.TUTOR);
        File paper = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "algebra.pdf");
        // A small file in the app's cache dir serves as the picked paper; its name shows up at the
        // end of the saved url.
        Files.write(paper.toPath(), "%PDF questions".getBytes());
        // Practice test 601 starts with 10 questions at 4 marks each.
        Intent intent = edit("{\"batchTestId\":502,\"batchId\":1,\"testName\":\"Algebra practice paper\",\"testType\":2}")
                .putExtra("PARAM_PRACTICE_TEST_ID", 601)
                .putExtra("PARAM_PRACTICE_TEST_COORECT_MARKS", 4f)
                .putExtra("PARAM_PRACTICE_TEST_TOTAL_QUES", 10);
        try (ActivityScenario<UpdateTestActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                activity.findViewById(R.id.btn_next).performClick();
                PracticeTestQuestionPaperFragment paperStep = (PracticeTestQuestionPaperFragment) step(activity, "PracticeTestQuestionPaperFragment");
                // No paper yet: refused.
                paperStep.requireView().findViewById(R.id.btn_submit).performClick();
                assertEquals("Add the question paper", ShadowToast.getTextOfLatestToast());
                // Calling onActivityResult with the pick-file request code plays the part of a
                // file chooser returning this file's Uri.
                activity.onActivityResult(PracticeTestQuestionPaperFragment.REQUEST_PICK_FILE, android.app.Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(paper)));
                ((EditText) paperStep.requireView().findViewById(R.id.et_total_questions)).setText("12");
                paperStep.requireView().findViewById(R.id.btn_submit).performClick();
                // The new file is uploaded first, then the paper is saved with its url and marks.
                TestServer.waitFor(activity::isFinishing);
                assertEquals(5022, shadowOf(activity).getResultCode());
                JsonObject saved = TestServer.get().find("practice_tests", "601");
                // 12 questions × 4 marks = 48.
                assertEquals(48.0, saved.get("totalMarks").getAsDouble(), 0.001);
                assertEquals(12, saved.get("totalQuestions").getAsInt());
                String url = saved.getAsJsonArray("attachments").get(0).getAsString();
                // The stored name carries a prefix, so only the end of the url is checked; the url
                // doubles as the failure message.
                assertTrue(url, url.endsWith("_algebra.pdf"));
            });
        }
    }
}
