/*
 * Drives CreateTestActivity under Robolectric against the shared TestServer, walking the offline,
 * online and practice-paper paths of the wizard and checking both the activity's result and the
 * record the server stored. Each test logs in as the tutor, launches the activity with a batch
 * parsed from JSON, waits for the launch to settle, then clicks through the steps. step() idles
 * the main looper so that a fragment committed by the last click can be found by its tag.
 * pickDateAndTime works the timings step's own date and time dialogs, and saved() finds the stored
 * test by name. The practice-paper tests hand picked files in through onActivityResult rather than
 * through a real picker.
 */
package co.valmera.app.ui.tutor.createtest;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment;
import co.valmera.app.ui.tutor.createtest.selecttopic.SelectTopicFragment;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.kic.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Assigning a test to a batch through the step wizard, saved on the server; the test comes back. */
@RunWith(RobolectricTestRunner.class)
public class CreateTestTest {
    /**
     * Calling TestServer.get() once before any test creates the shared server before activities
     * start calling it; the returned instance is not kept.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Builds the launch intent with the batch under param_batch_details. The batch is parsed from
     * JSON, so only the four fields given are set and every other field keeps Gson's default.
     */
    private static Intent assign() {
        BatchBaseModel batch = new Gson().fromJson("{\"batchId\":1,\"batchCode\":\"BT001\",\"name\":\"Algebra Morning\",\"courseId\":1}", BatchBaseModel.class);
        return new Intent(ApplicationProvider.getApplicationContext(), CreateTestActivity.class).putExtra("param_batch_details", batch);
    }

    /**
     * FragmentManager commits asynchronously, so the looper is idled first to run the transaction
     * the last click started; looking the tag up straight after the click could return null. This
     * still returns null if no fragment with that tag was added.
     */
    private static Fragment step(CreateTestActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Gives the freshly launched screen 1500 ms, counted from this call, before the test types
     * into it. The condition passed to TestServer.waitFor turns true only after that much
     * wall-clock time.
     */
    private static void settle() {
        long start = System.currentTimeMillis();
        TestServer.waitFor(() -> System.currentTimeMillis() - start > 1500);
    }

    /** 28 Dec 2026, 09:45, through the timings step's own pickers. */
    public static void pickDateAndTime(TestTimingsFragment timings) {
        // Each click opens a dialog fragment in the timings fragment's child manager, so the
        // looper is idled before the dialog is looked up by tag. DatePickerDialog counts months
        // from zero, so the 11 below is the twelfth month.
        timings.requireView().findViewById(R.id.tv_test_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) timings.getChildFragmentManager().findFragmentByTag("DatePickerFragment")).getDialog();
        date.updateDate(2026, 11, 28);
        // The picker's value reaches the fragment only when the positive button is pressed;
        // updateDate by itself just moves the picker.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        timings.requireView().findViewById(R.id.tv_test_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) timings.getChildFragmentManager().findFragmentByTag("TimePickerFragment")).getDialog();
        // 24-hour form: hour 9 and minute 45 appear as 09:45 in the time strings the tests assert.
        time.updateTime(9, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first batch_tests record whose testName matches exactly. The AssertionError
     * makes a missing save fail with the test's name rather than with a NullPointerException
     * later. A record without a testName field throws here instead.
     */
    private static JsonObject saved(String testName) {
        for (JsonElement e : TestServer.get().collection("batch_tests")) {
            if (testName.equals(e.getAsJsonObject().get("testName").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("not saved: " + testName);
    }

    @Test
    public void tutorAssignsAnOfflineTest() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<CreateTestActivity> scenario = ActivityScenario.launch(assign())) {
            scenario.onActivity(activity -> {
                settle();
                ((EditText) activity.findViewById(R.id.et_test_name)).setText("Weekly algebra quiz");
                // The mode buttons are left alone, so the offline path goes from the name straight
                // to the timings step.
                activity.findViewById(R.id.btn_next).performClick();
                TestTimingsFragment timings = (TestTimingsFragment) step(activity, TestTimingsFragment.TAG);
                pickDateAndTime(timings);
                timings.requireView().findViewById(R.id.btn_save).performClick();
                // The activity finishes only after the save round trip, so the result code and
                // intent are read after waiting for isFinishing, not straight after the click.
                TestServer.waitFor(activity::isFinishing);
                assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
                TestBaseModel test = shadowOf(activity).getResultIntent().getParcelableExtra("param_test");
                assertEquals("Weekly algebra quiz", test.getTestName());
                // An offline test stores the picked moment as startTime; the online test below
                // expects the same value in endTime instead.
                assertEquals("2026-12-28T09:45:00.000Z", saved("Weekly algebra quiz").get("startTime").getAsString());
            });
        }
    }

    /** Online: subject, chapter, topic, deadline. Changing the subject drops the other subject's chapters. */
    @Test
    public void tutorAssignsAnOnlineTestAfterChangingSubject() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<CreateTestActivity> scenario = ActivityScenario.launch(assign())) {
            scenario.onActivity(activity -> {
                settle();
                ((EditText) activity.findViewById(R.id.et_test_name)).setText("Online algebra");
                // Choosing online inserts subject, chapter and topic steps before the timings
                // step, and that step is then titled as a deadline.
                activity.findViewById(R.id.rb_online).performClick();
                activity.findViewById(R.id.btn_next).performClick();
                Fragment subjects = step(activity, SelectSingleItemFragment.TAG);
                ListView subjectList = subjects.requireView().findViewById(R.id.lv_items);
                subjectList.performItemClick(null, 1, 0); // Physics
                subjects.requireView().findViewById(R.id.btn_next).performClick();
                Fragment chapters = step(activity, SelectChapterFragment.TAG);
                ListView chapterList = chapters.requireView().findViewById(R.id.lv_items);
                // The chapter list gets its adapter only after the chosen subject's chapters
                // arrive from the server, so the count is read after waiting for it.
                TestServer.waitFor(() -> chapterList.getAdapter() != null);
                assertEquals(1, chapterList.getAdapter().getCount()); // Kinematics

                // Going back and picking another subject must replace the chapter list, not add to
                // it. Position 1 gives 1 chapter; position 0 must then give exactly 2, not 3.
                activity.onBackPressed();
                subjects = step(activity, SelectSingleItemFragment.TAG);
                ((ListView) subjects.requireView().findViewById(R.id.lv_items)).performItemClick(null, 0, 0); // Mathematics
                subjects.requireView().findViewById(R.id.btn_next).performClick();
                chapters = step(activity, SelectChapterFragment.TAG);
                ListView mathChapters = chapters.requireView().findViewById(R.id.lv_items);
                TestServer.waitFor(() -> mathChapters.getAdapter() != null);
                assertEquals(2, mathChapters.getAdapter().getCount());
                // Picks the first chapter; its id is the 21 checked on the saved record.
                mathChapters.performItemClick(null, 0, 0);
                chapters.requireView().findViewById(R.id.btn_next).performClick();

                Fragment topics = step(activity, SelectTopicFragment.TAG);
                ListView topicList = topics.requireView().findViewById(R.id.lv_items);
                // Waits for both topics, because the adapter can exist before the second row
                // arrives. Position 1 is the topic whose id, 32, must come first in topicIds.
                TestServer.waitFor(() -> topicList.getAdapter() != null && topicList.getAdapter().getCount() == 2);
                topicList.performItemClick(null, 1, 0);
                topics.requireView().findViewById(R.id.btn_next).performClick();
                // The deadline title is set as soon as the topic step is left, before the timings
                // fragment is fetched.
                assertEquals(activity.getString(R.string.select_deadline), activity.getSupportActionBar().getTitle().toString());
                TestTimingsFragment timings = (TestTimingsFragment) step(activity, TestTimingsFragment.TAG);
                pickDateAndTime(timings);
                timings.requireView().findViewById(R.id.btn_save).performClick();
                TestServer.waitFor(activity::isFinishing);
                JsonObject test = saved("Online algebra");
                // Every id must belong to the second subject picked, which shows that the first
                // choice left nothing behind in the saved test.
                assertEquals(11, test.get("subjectId").getAsInt());
                assertEquals(21, test.get("chapterId").getAsInt());
                assertEquals(32, test.getAsJsonArray("topicIds").get(0).getAsInt());
                assertEquals("2026-12-28T09:45:00.000Z", test.get("endTime").getAsString());
            });
        }
    }

    /** A practice paper: the file goes up first, then the paper with its marks and duration. */
    @Test
    public void tutorAssignsAPracticePaper() throws Exception {
        SeedLogin.as(SeedLogin.TUTOR);
        // Puts a small file in the app's cache so that the picked Uri points at real bytes the
        // upload can read.
        java.io.File paper = new java.io.File(ApplicationProvider.getApplicationContext().getCacheDir(), "sequences.pdf");
        java.nio.file.Files.write(paper.toPath(), "%PDF questions".getBytes());
        try (ActivityScenario<CreateTestActivity> scenario = ActivityScenario.launch(assign())) {
            scenario.onActivity(activity -> {
                settle();
                ((EditText) activity.findViewById(R.id.et_test_name)).setText("Sequences practice");
                activity.findViewById(R.id.rb_practice).performClick();
                activity.findViewById(R.id.btn_next).performClick();
                // This step is looked up by a literal tag, unlike the other steps, which use their
                // class's TAG constant.
                Fragment paperStep = step(activity, "PracticeTestQuestionPaperFragment");
                // Delivers the file-pick result to the activity directly, with the pick request
                // code and the file's Uri as data, just as the picker's return would.
                activity.onActivityResult(shared.app.core.ui.tutor.createtest.questionpaper.PracticeTestQuestionPaperFragment.REQUEST_PICK_FILE,
                        Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(paper)));
                ((EditText) paperStep.requireView().findViewById(R.id.et_correct_marks)).setText("2");
                ((EditText) paperStep.requireView().findViewById(R.id.et_total_questions)).setText("15");
                paperStep.requireView().findViewById(R.id.btn_submit).performClick();
                // The first submit, with the duration still empty, is refused with this toast; the
                // second submit, after the duration is filled in, goes through.
                assertEquals("Enter the duration in minutes", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                ((EditText) paperStep.requireView().findViewById(R.id.et_duration)).setText("45");
                paperStep.requireView().findViewById(R.id.btn_submit).performClick();
                TestServer.waitFor(activity::isFinishing);
                assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
                JsonObject saved = null;
                // Keeps the last record with this name. If none matches, saved stays null and the
                // asserts below fail with a NullPointerException.
                for (JsonElement e : TestServer.get().collection("practice_tests")) {
                    if ("Sequences practice".equals(e.getAsJsonObject().get("testName").getAsString())) {
                        saved = e.getAsJsonObject();
                    }
                }
                // Total marks are marks per correct answer times the number of questions: 2 x 15 =
                // 30.
                assertEquals(30.0, saved.get("totalMarks").getAsDouble(), 0.001);
                assertEquals(45, saved.get("duration").getAsInt());
                // The one picked file becomes the record's only attachment.
                assertEquals(1, saved.getAsJsonArray("attachments").size());
            });
        }
    }

    /** A paper whose upload failed goes up again on TRY AGAIN, and the test keeps the paper uploaded before it. */
    @Test
    public void retriedUploadKeepsThePaperAlreadyUploaded() throws Exception {
        SeedLogin.as(SeedLogin.TUTOR);
        // Both papers are written before launch; away.pdf is only a name to move a file to and is
        // not created here.
        java.io.File cache = ApplicationProvider.getApplicationContext().getCacheDir();
        java.io.File away = new java.io.File(cache, "away.pdf");
        for (String name : new String[]{"series.pdf", "answers.pdf"}) {
            java.nio.file.Files.write(new java.io.File(cache, name).toPath(), "%PDF".getBytes());
        }
        try (ActivityScenario<CreateTestActivity> scenario = ActivityScenario.launch(assign())) {
            scenario.onActivity(activity -> {
                settle();
                ((EditText) activity.findViewById(R.id.et_test_name)).setText("Series practice");
                activity.findViewById(R.id.rb_practice).performClick();
                activity.findViewById(R.id.btn_next).performClick();
                Fragment paperStep = step(activity, "PracticeTestQuestionPaperFragment");
                // Picks the two papers in this order, each with the same request code as the
                // single-paper test.
                for (String name : new String[]{"series.pdf", "answers.pdf"}) {
                    activity.onActivityResult(shared.app.core.ui.tutor.createtest.questionpaper.PracticeTestQuestionPaperFragment.REQUEST_PICK_FILE,
                            Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new java.io.File(cache, name))));
                }
                // The second paper's copy is gone when the upload runs, so that upload fails.
                java.io.File answers = cache.listFiles((dir, name) -> name.startsWith("paper_") && name.endsWith("_answers.pdf"))[0];
                // The app's own copy of answers.pdf is found by its paper_ prefix and _answers.pdf
                // suffix, and [0] throws if no such copy exists. Renaming it to away.pdf removes
                // it from under the pending upload.
                answers.renameTo(away);
                ((EditText) paperStep.requireView().findViewById(R.id.et_correct_marks)).setText("1");
                ((EditText) paperStep.requireView().findViewById(R.id.et_total_questions)).setText("10");
                ((EditText) paperStep.requireView().findViewById(R.id.et_duration)).setText("30");
                // A failed upload ends in a ConfirmationDialog, which appears only after the
                // upload runs, so the test waits for it.
                paperStep.requireView().findViewById(R.id.btn_submit).performClick();
                TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmationDialog);
                // The copy is put back before the positive button is pressed, so the retried
                // upload can read it.
                away.renameTo(answers);
                ((ConfirmationDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(activity::isFinishing);
                JsonObject saved = null;
                for (JsonElement e : TestServer.get().collection("practice_tests")) {
                    if ("Series practice".equals(e.getAsJsonObject().get("testName").getAsString())) saved = e.getAsJsonObject();
                }
                // Two attachments: the paper uploaded before the failure is kept and the retried
                // one is added. Losing the first would give 1, and sending it again would give 3.
                assertEquals(2, saved.getAsJsonArray("attachments").size());
            });
        }
    }
}
