/*
 * Robolectric tests on the batch screen's tests tab, which lists the batch's tests from the
 * in-memory TestServer and reacts to taps by tutors and students. openTests picks the tab and
 * waits for an exact row count. list forces a full layout so that rows and row can read every item
 * as a child view, and scrolledToEnd reports an idle scroll state to make the list load its next
 * page. Tests that add or change server records undo them in finally blocks, because the server is
 * shared across tests. saveTimings takes both the create screen and the update screen through the
 * timings step, and results from child screens are passed back by hand with receiveResult.
 */
package co.valmera.app.ui.tutor.batchdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.createtest.CreateTestTest;
import co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity;
import co.valmera.kic.R;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The batch's tests tab: the list (pages, search), a tutor's performance and assigning, a student's result and attempt. */
@RunWith(RobolectricTestRunner.class)
public class BatchTestsTabTest {
    /**
     * Passed with a login to HomeSession.opensBatch to choose the batch; it holds the name and the
     * code on two lines.
     */
    private static final String MATH10A = "Maths Class 10 A\nCode: MATH10A";
    /**
     * The four seeded tests in the order the list shows them; the paging test also expects them as
     * the last four rows.
     */
    private static final List<String> ALL = List.of("Geometry final", "Polynomials practice", "Triangles online test", "Quadratic equations quiz");

    @BeforeClass
    public static void server() {
        // Starts the shared server once before the tests run.
        TestServer.get();
    }

    private static void openTests(BatchDetailsActivity activity, int rows) {
        // Waits for more than 2 tabs, because getTabAt(2) returns null until the third tab exists.
        TestServer.waitFor(() -> activity.findViewById(R.id.tl_batch_tabs) != null
                && ((TabLayout) activity.findViewById(R.id.tl_batch_tabs)).getTabCount() > 2);
        ((TabLayout) activity.findViewById(R.id.tl_batch_tabs)).getTabAt(2).select();
        // Checks that selecting the tab made the tests fragment the first fragment in the manager.
        assertEquals(BatchDetailsTestsFragment.TAG, activity.getSupportFragmentManager().getFragments().get(0).getTag());
        // Waits for exactly rows items, so seeds added by a test must be counted in the argument,
        // as with 5 and 10 below.
        TestServer.waitFor(() -> activity.findViewById(R.id.rv_tests) != null && rows(activity).size() == rows);
    }

    private static RecyclerView list(BatchDetailsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_tests);
        // An exact width with an unspecified height lets the RecyclerView lay out every item
        // instead of one screenful, so its child count equals its item count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring and laying out on every call picks up adapter changes since the last read.
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    private static List<String> rows(BatchDetailsActivity activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each row's name label in child order, which with the full layout is the list
            // order.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_test_name)).getText().toString());
        }
        return names;
    }

    private static View row(BatchDetailsActivity activity, String name) {
        // For a name not shown, indexOf gives -1 and getChildAt returns null, so the caller's
        // findViewById fails.
        return list(activity).getChildAt(rows(activity).indexOf(name));
    }

    /** The list scrolled to its end and stopped, as the user does. */
    private static void scrolledToEnd(BatchDetailsActivity activity) throws Exception {
        // dispatchOnScrollStateChanged is not public, so it is reached by reflection.
        java.lang.reflect.Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        dispatch.setAccessible(true);
        // Reporting an idle state to the scroll listeners is what the paging waits below respond
        // to.
        dispatch.invoke(list(activity), RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void tutorSearchesTestsAndOpensAPerformance() {
        // Seeds the tutor login that BatchOverviewTest.open relies on.
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openTests(activity, 4);
                assertEquals(ALL, rows(activity));
                // A tutor's rows keep the attempt action hidden.
                assertEquals(View.GONE, row(activity, "Triangles online test").findViewById(R.id.tv_attempt_test).getVisibility());

                SearchView search = activity.findViewById(R.id.search_view);
                // Passing false changes the query without submitting it, so the list filters as
                // the text changes.
                search.setQuery("tri", false);
                // The lowercase query matches the capitalised name, so the filter ignores case.
                TestServer.waitFor(() -> rows(activity).equals(List.of("Triangles online test")));
                search.setQuery("nothing like it", false);
                // A query that matches nothing shows the empty view instead of rows.
                TestServer.waitFor(() -> activity.findViewById(R.id.ll_no_tests).getVisibility() == View.VISIBLE);
                search.setQuery("", false);
                TestServer.waitFor(() -> rows(activity).equals(ALL));
                // Clearing the query brings back every test and hides the empty view again.
                assertEquals(View.GONE, activity.findViewById(R.id.ll_no_tests).getVisibility());

                row(activity, "Quadratic equations quiz").performClick();
                // As the tutor, a tap starts the performance screen, with the test passed as a
                // parcel.
                Intent open = shadowOf(activity).getNextStartedActivity();
                assertEquals(TestPerformanceActivity.class.getName(), open.getComponent().getClassName());
                // 701 is the server id of the tapped test.
                assertEquals(701, ((TestBaseModel) open.getParcelableExtra("param_test")).getBatchTestId());
                try (ActivityScenario<TestPerformanceActivity> performance = ActivityScenario.launch(open)) {
                    performance.onActivity(screen -> {
                        // The performance screen's content is a single TextView, child 0 of the
                        // content frame.
                        TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
                        // Per-student lines appear only after the results load, so the test waits
                        // for one before checking the heading.
                        TestServer.waitFor(() -> text.getText().toString().contains("Student 2: 18 / 20"));
                        assertEquals(true, text.getText().toString().startsWith("Quadratic equations quiz (ongoing): 2 attempts"));
                    });
                }
            });
        }
    }

    /** The performance's edit action opens UpdateTestActivity; its result 5022 goes back to the tab. Saved, the test keeps its students (the batch's). */
    @Test
    public void tutorEditsATestFromItsPerformance() {
        SeedLogin.as(SeedLogin.TUTOR);
        // The live record of test 704; its start time is saved so finally can put it back.
        JsonObject stored = TestServer.get().find("batch_tests", "704");
        String start = stored.get("startTime").getAsString();
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openTests(activity, 4);
                // A second round edits again after the list has reloaded from the first save.
                for (int round = 0; round < 2; round++) {
                    row(activity, "Geometry final").performClick();
                    ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
                    try (ActivityScenario<TestPerformanceActivity> performance = ActivityScenario.launch(open.intent)) {
                        performance.onActivity(screen -> {
                            // Menu option_1 is the performance screen's edit action.
                            shadowOf(screen).clickMenuItem(R.id.option_1);
                            Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
                            // The extra is -1 here, not the default of 0 that the lookup falls
                            // back to.
                            assertEquals(-1, edit.getIntExtra("param_students_in_test", 0));
                            try (ActivityScenario<UpdateTestActivity> update = ActivityScenario.launch(edit)) {
                                update.onActivity(editor -> {
                                    // Picks the date and time, saves, and waits for the editor to
                                    // finish.
                                    saveTimings(editor);
                                    // Delivers the editor's result to the performance screen,
                                    // which reacts by finishing.
                                    shadowOf(screen).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
                                });
                            }
                            // The performance screen passes the code 5022 on instead of the
                            // editor's own result code.
                            assertEquals(5022, shadowOf(screen).getResultCode());
                            assertTrue(screen.isFinishing());
                            // Hands 5022 back to the batch screen, which reloads its list.
                            shadowOf(activity).receiveResult(open.intent, 5022, shadowOf(screen).getResultIntent());
                        });
                    }
                    // The next round must wait for the reload to finish before it looks up the row
                    // again.
                    TestServer.waitFor(((BatchDetailsTestsFragment) activity.getSupportFragmentManager().findFragmentByTag(BatchDetailsTestsFragment.TAG))::isNotRefreshing);
                }
                // The stored start time now holds the value CreateTestTest.pickDateAndTime chose.
                assertEquals("2026-12-28T09:45:00.000Z", stored.get("startTime").getAsString());
            });
        } finally {
            // Runs even if an assertion fails, so later tests see the seeded start time.
            stored.addProperty("startTime", start);
        }
    }

    /** A practice test's Edit brings its paper (marking, questions, files) from practice_tests: saved as it is. */
    @Test
    public void tutorSavesAPracticePaperFromItsPerformance() {
        SeedLogin.as(SeedLogin.TUTOR);
        // A practice paper with 2 marks per correct answer, 5 questions and one attachment, added
        // to practice_tests.
        JsonObject paper = JsonParser.parseString("{\"id\":\"7301\",\"batchTestId\":7301,\"batchId\":101,\"testName\":\"Circles paper\",\"testType\":2,"
                + "\"correctMarks\":2,\"incorrectMarks\":0.5,\"totalQuestions\":5,\"attachments\":[\"https://files.valmera.test/attachments/9/circles.pdf\"]}").getAsJsonObject();
        TestServer.get().collection("practice_tests").add(paper);
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                // The list expects 5 rows, 4 seeded tests plus this paper, so it includes
                // practice_tests.
                openTests(activity, 5);
                row(activity, "Circles paper").performClick();
                try (ActivityScenario<TestPerformanceActivity> performance = ActivityScenario.launch(shadowOf(activity).getNextStartedActivityForResult().intent)) {
                    performance.onActivity(screen -> {
                        shadowOf(screen).clickMenuItem(R.id.option_1);
                        // Here the editor starts only after an asynchronous load of the paper, so
                        // the test waits for the start.
                        TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
                        try (ActivityScenario<UpdateTestActivity> update = ActivityScenario.launch(shadowOf(screen).getNextStartedActivityForResult().intent)) {
                            update.onActivity(editor -> {
                                // Next leads from the details step to the question paper fragment,
                                // once the looper has run the transaction.
                                editor.findViewById(R.id.btn_next).performClick();
                                shadowOf(Looper.getMainLooper()).idle();
                                editor.getSupportFragmentManager().findFragmentByTag("PracticeTestQuestionPaperFragment").requireView().findViewById(R.id.btn_submit).performClick();
                                // Submitting saves and finishes, with the same 5022 result code as
                                // the other edit.
                                TestServer.waitFor(editor::isFinishing);
                                assertEquals(5022, shadowOf(editor).getResultCode());
                            });
                        }
                    });
                }
            });
            // The saved total is 2 marks times 5 questions, which is 10.
            assertEquals(10.0, paper.get("totalMarks").getAsDouble(), 0.001);
            // The attachment saved is the one seeded in the record.
            assertEquals("https://files.valmera.test/attachments/9/circles.pdf", paper.getAsJsonArray("attachments").get(0).getAsString());
        } finally {
            // Removes the added paper, because the shared server would otherwise show 5 tests to
            // later tests.
            TestServer.get().collection("practice_tests").remove(paper);
        }
    }

    /** A search cleared, then back from a test's performance (the list reloads, the search already empty): the next search cleared shows every test. */
    @Test
    public void searchClearedAfterAReloadShowsAllTests() {
        // This test is about the list's reload, so it logs in through the home screen and changes
        // no server data.
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.TUTOR, MATH10A))) {
            scenario.onActivity(activity -> {
                openTests(activity, 4);
                SearchView search = activity.findViewById(R.id.search_view);
                // The second round searches on the list that reloaded after the first round's
                // return.
                for (int round = 0; round < 2; round++) {
                    search.setQuery("tri", false);
                    TestServer.waitFor(() -> rows(activity).equals(List.of("Triangles online test")));
                    search.setQuery("", false);
                    TestServer.waitFor(() -> rows(activity).equals(ALL));
                    row(activity, "Quadratic equations quiz").performClick();
                    // Even a cancelled return from the performance screen makes the list reload.
                    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
                    // Waits for the reload, so the next round's search runs on the fresh list.
                    TestServer.waitFor(((BatchDetailsTestsFragment) activity.getSupportFragmentManager().findFragmentByTag(BatchDetailsTestsFragment.TAG))::isNotRefreshing);
                }
            });
        }
    }

    /** Further pages load at the list's end; the last page asks no more, and a search pages on its own list. */
    @Test
    public void tutorPagesThroughManyTests() {
        SeedLogin.as(SeedLogin.TUTOR);
        JsonArray tests = TestServer.get().collection("batch_tests");
        List<JsonObject> extra = new ArrayList<>();
        // Adds twelve type-2 tests, ids 7101 to 7112, to the batch.
        for (int i = 1; i <= 12; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", String.valueOf(7100 + i));
            t.addProperty("batchTestId", 7100 + i);
            t.addProperty("batchId", 101);
            t.addProperty("testName", "Weekly drill " + i);
            t.addProperty("testType", 2);
            extra.add(t);
            tests.add(t);
        }
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                try {
                    // The first page holds 10 rows, with the newest added test on top.
                    openTests(activity, 10);
                    assertEquals("Weekly drill 12", rows(activity).get(0));
                    scrolledToEnd(activity);
                    // The second page brings the 2 remaining drills and the 4 seeded tests: 10 + 6
                    // = 16.
                    TestServer.waitFor(() -> rows(activity).size() == 16);
                    // The seeded tests sit at rows 12 to 15, after all twelve drills.
                    assertEquals(ALL, rows(activity).subList(12, 16));
                    scrolledToEnd(activity);
                    TestServer.waitFor(() -> true);
                    // A third scroll adds nothing, because the short second page ended the paging.
                    assertEquals(16, rows(activity).size());

                    ((SearchView) activity.findViewById(R.id.search_view)).setQuery("drill", false);
                    // The search pages on its own: its first 10 of the 12 matches run from drill
                    // 12 down to drill 3.
                    TestServer.waitFor(() -> rows(activity).size() == 10 && rows(activity).get(9).equals("Weekly drill 3"));
                    scrolledToEnd(activity);
                    // Scrolling loads the last 2 matches, 10 + 2 = 12, ending with drill 1.
                    TestServer.waitFor(() -> rows(activity).size() == 12);
                    assertEquals("Weekly drill 1", rows(activity).get(11));
                } catch (Exception e) {
                    // onActivity's action cannot throw checked exceptions, so reflection failures
                    // are rethrown as an assertion error.
                    throw new AssertionError(e);
                }
            });
        } finally {
            // Removes the twelve added tests even when an assertion failed.
            extra.forEach(tests::remove);
        }
    }

    private static void assignOfflineTest(CreateTestActivity activity, String name) {
        long start = System.currentTimeMillis();
        // Waits more than 1500 ms of wall-clock time before filling in the form.
        TestServer.waitFor(() -> System.currentTimeMillis() - start > 1500);
        ((EditText) activity.findViewById(R.id.et_test_name)).setText(name);
        // The name is the only field set here; saveTimings does the rest.
        saveTimings(activity);
    }

    /** On to the timings step, 28 Dec 2026, 09:45 picked as CreateTestTest picks them, saved. */
    private static void saveTimings(androidx.fragment.app.FragmentActivity activity) {
        // Next moves to the timings step, and idling the main looper commits that fragment before
        // it is looked up.
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestTimingsFragment timings = (TestTimingsFragment) activity.getSupportFragmentManager().findFragmentByTag(TestTimingsFragment.TAG);
        // Reuses CreateTestTest's date and time picking so both tests pick the same values.
        CreateTestTest.pickDateAndTime(timings);
        timings.requireView().findViewById(R.id.btn_save).performClick();
        // Returns only once the screen is finishing, so its result is ready to read.
        TestServer.waitFor(activity::isFinishing);
    }

    @Test
    public void tutorAssignsATestAndIsOfferedToShareIt() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openTests(activity, 4);
                // Adding a test starts the create screen for a result.
                activity.findViewById(R.id.btn_add_test).performClick();
                ShadowActivity.IntentForResult assign = shadowOf(activity).getNextStartedActivityForResult();
                assertEquals(CreateTestActivity.class.getName(), assign.intent.getComponent().getClassName());
                try (ActivityScenario<CreateTestActivity> create = ActivityScenario.launch(assign.intent)) {
                    create.onActivity(screen -> {
                        assignOfflineTest(screen, "Mensuration quiz");
                        // A saved test finishes the create screen with RESULT_OK.
                        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
                        // The batch screen reacts to this result with the share dialog and a
                        // reload.
                        shadowOf(activity).receiveResult(assign.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
                    });
                }
                AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
                // The share message names the new test and the batch.
                assertEquals("A new test, Mensuration quiz, is assigned in Maths Class 10 A.", ((TextView) share.findViewById(android.R.id.message)).getText().toString());
                // The new test heads the reloaded list, taking it from 4 rows to 5.
                TestServer.waitFor(() -> rows(activity).size() == 5 && rows(activity).get(0).equals("Mensuration quiz"));
            });
        } finally {
            // Iterates over a deep copy so removing from the live array does not disturb the loop.
            for (JsonElement e : TestServer.get().collection("batch_tests").deepCopy()) {
                if ("Mensuration quiz".equals(e.getAsJsonObject().get("testName").getAsString())) {
                    // Removes the live stored record, found by the id of the matching copy.
                    TestServer.get().collection("batch_tests").remove(TestServer.get().find("batch_tests", e.getAsJsonObject().get("id").getAsString()));
                }
            }
        }
    }

    /** An online test for the batch: its course's subjects, and the chapters of the one picked. */
    @Test
    public void tutorAssigningAnOnlineTestPicksFromTheCoursesChapters() {
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.TUTOR, MATH10A))) {
            scenario.onActivity(activity -> {
                openTests(activity, 4);
                activity.findViewById(R.id.btn_add_test).performClick();
                try (ActivityScenario<CreateTestActivity> create = ActivityScenario.launch(shadowOf(activity).getNextStartedActivityForResult().intent)) {
                    create.onActivity(screen -> {
                        ((EditText) screen.findViewById(R.id.et_test_name)).setText("Online quadratics");
                        // Choosing online routes Next to subject selection instead of timings.
                        screen.findViewById(R.id.rb_online).performClick();
                        screen.findViewById(R.id.btn_next).performClick();
                        shadowOf(Looper.getMainLooper()).idle();
                        View subjects = screen.getSupportFragmentManager().findFragmentByTag(SelectSingleItemFragment.TAG).requireView();
                        // The batch's course offers 2 subjects, which load asynchronously.
                        TestServer.waitFor(() -> ((ListView) subjects.findViewById(R.id.lv_items)).getCount() == 2);
                        ((ListView) subjects.findViewById(R.id.lv_items)).performItemClick(null, 0, 0);
                        subjects.findViewById(R.id.btn_next).performClick();
                        shadowOf(Looper.getMainLooper()).idle();
                        ListView chapters = screen.getSupportFragmentManager().findFragmentByTag(SelectChapterFragment.TAG).requireView().findViewById(R.id.lv_items);
                        // The chapters of the picked subject, also 2, load once the list's adapter
                        // is set.
                        TestServer.waitFor(() -> chapters.getAdapter() != null && chapters.getCount() == 2);
                    });
                }
            });
        }
    }

    @Test
    public void tutorWithNoStudentsIsAskedToAddThem() {
        SeedLogin.as(SeedLogin.TUTOR);
        // The live batch record; its students are saved so finally can put them back.
        JsonObject batch = TestServer.get().find("batches", "101");
        JsonElement students = batch.get("students");
        // An empty students array makes adding a test refuse and ask for students instead.
        batch.add("students", new JsonArray());
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openTests(activity, 4);
                activity.findViewById(R.id.btn_add_test).performClick();
                // No screen starts; a dialog appears in its place.
                assertEquals(null, shadowOf(activity).getNextStartedActivity());
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("No Students Added", shadowOf(dialog).getTitle().toString());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Idling the looper lets the button's click run before the next start is read.
                shadowOf(Looper.getMainLooper()).idle();
                // The positive button leads to adding students from the contacts.
                assertEquals(AddStudentFromContactsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            });
        } finally {
            // Restores the students even when an assertion failed.
            batch.add("students", students);
        }
    }

    @Test
    public void studentOpensAResultAndAttemptsAnOnlineTest() {
        // Seeds the student login that BatchOverviewTest.open relies on.
        SeedLogin.as(SeedLogin.STUDENT);
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openTests(activity, 4);
                // Students cannot add tests.
                assertEquals(View.GONE, activity.findViewById(R.id.btn_add_test).getVisibility());
                // The practice test and the offline final show no attempt action for a student.
                assertEquals(View.GONE, row(activity, "Polynomials practice").findViewById(R.id.tv_attempt_test).getVisibility());
                assertEquals(View.GONE, row(activity, "Geometry final").findViewById(R.id.tv_attempt_test).getVisibility());

                row(activity, "Quadratic equations quiz").performClick();
                Intent result = shadowOf(activity).getNextStartedActivity();
                assertEquals(StudentTestPerformanceActivity.class.getName(), result.getComponent().getClassName());
                // The quiz opens the student's result marked as not ongoing.
                assertEquals(false, result.getBooleanExtra(StudentTestPerformanceActivity.EXTRA_IS_ONGOING, true));
                row(activity, "Polynomials practice").performClick();
                // The practice test opens its result marked as ongoing.
                assertEquals(true, shadowOf(activity).getNextStartedActivity().getBooleanExtra(StudentTestPerformanceActivity.EXTRA_IS_ONGOING, false));

                row(activity, "Triangles online test").findViewById(R.id.tv_attempt_test).performClick();
                // The attempt opens only after an asynchronous step, so the test waits for the
                // start.
                TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
                Intent attempt = shadowOf(activity).getNextStartedActivity();
                assertEquals(WebTestActivity.class.getName(), attempt.getComponent().getClassName());
                // The web test screen receives the test's own URL as PARAM_URL.
                assertEquals("https://tests.example/triangles", attempt.getStringExtra("PARAM_URL"));
            });
        }
    }

    /** The result names the test's tutor; a test with no URL of its own (the practice test) is taken at the link the server gives it. */
    @Test
    public void studentReattemptsAPracticeTest() {
        // Logs in as the student through the home screen instead of SeedLogin.
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.STUDENT, MATH10A))) {
            scenario.onActivity(activity -> {
                openTests(activity, 4);
                row(activity, "Polynomials practice").performClick();
                try (ActivityScenario<StudentTestPerformanceActivity> result = ActivityScenario.launch(shadowOf(activity).getNextStartedActivity())) {
                    result.onActivity(screen -> {
                        // The result names the test's tutor as soon as it opens.
                        assertEquals("by Asha Rao", screen.tv_assignee_name.getText().toString());
                        // The reattempt button appears only after the result loads.
                        TestServer.waitFor(() -> screen.btnReattemptTest.getVisibility() == View.VISIBLE);
                        screen.btnReattemptTest.performClick();
                        TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
                        Intent attempt = shadowOf(screen).getNextStartedActivity();
                        assertEquals(WebTestActivity.class.getName(), attempt.getComponent().getClassName());
                        // With no URL of its own, the attempt uses the link the server gives test
                        // 703.
                        assertEquals("https://tests.valmera.test/703", attempt.getStringExtra("PARAM_URL"));
                    });
                }
            });
        }
    }

    /** An offline test that is over: the student's result opens the leaderboard, the batch's first attempts ranked. */
    @Test
    public void studentOpensAnOfflineTestsLeaderboard() {
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.STUDENT, MATH10A))) {
            scenario.onActivity(activity -> {
                openTests(activity, 4);
                row(activity, "Quadratic equations quiz").performClick();
                try (ActivityScenario<StudentTestPerformanceActivity> result = ActivityScenario.launch(shadowOf(activity).getNextStartedActivity())) {
                    result.onActivity(screen -> {
                        // The button on the first-attempt card changes its label to View
                        // Leaderboard once the result loads.
                        TextView leaderboard = screen.cv_first_attempt_done.findViewById(R.id.btn_view_sol);
                        TestServer.waitFor(() -> "View Leaderboard".equals(leaderboard.getText().toString()));
                        leaderboard.performClick();
                        try (ActivityScenario<LeaderBoardActivity> board = ActivityScenario.launch(shadowOf(screen).getNextStartedActivity())) {
                            board.onActivity(ranks -> {
                                TextView text = (TextView) ((ViewGroup) ranks.findViewById(android.R.id.content)).getChildAt(0);
                                // Ranks list each first attempt with its score out of 20, highest
                                // first.
                                TestServer.waitFor(() -> "1. Priya Shah: 19 / 20\n2. Rohan Mehta: 18 / 20".equals(text.getText().toString()));
                            });
                        }
                    });
                }
            });
        }
    }

    /** A native test shows its instructions first; Start opens its page with its access token. */
    @Test
    public void studentReadsANativeTestsInstructionsAndStartsIt() {
        // The BT001 batch, which has 3 tests, including a native one.
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.STUDENT, BatchOverviewTest.BT001))) {
            scenario.onActivity(activity -> {
                openTests(activity, 3);
                // For a native test, the attempt action opens its instructions instead of a web
                // page.
                row(activity, "Algebra chapter test").findViewById(R.id.tv_attempt_test).performClick();
                TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
                Intent instructions = shadowOf(activity).getNextStartedActivity();
                assertEquals(InstructionsActivity.class.getName(), instructions.getComponent().getClassName());
                // The instructions screen receives an access token in PARAM_CMS_ACT.
                assertTrue(instructions.getStringExtra("PARAM_CMS_ACT") != null);
                try (ActivityScenario<InstructionsActivity> screen = ActivityScenario.launch(instructions)) {
                    screen.onActivity(read -> {
                        ViewGroup page = (ViewGroup) ((ViewGroup) read.findViewById(android.R.id.content)).getChildAt(0);
                        // Child 1 is the start button, enabled only once the instructions have
                        // loaded.
                        TestServer.waitFor(() -> page.getChildAt(1).isEnabled());
                        // Child 0 shows the test's name, duration, total marks and marking rule on
                        // separate lines.
                        assertEquals("Algebra chapter test\nDuration: 30 minutes\nMarks: 40\nEach question carries 4 marks. There is no negative marking.",
                                ((TextView) page.getChildAt(0)).getText().toString());
                        page.getChildAt(1).performClick();
                        // The page URL is the test's link with the access token appended as its
                        // act parameter.
                        assertEquals("https://tests.valmera.test/705?act=" + instructions.getStringExtra("PARAM_CMS_ACT"),
                                shadowOf(read).getNextStartedActivity().getStringExtra("PARAM_CMS_URL"));
                    });
                }
            });
        }
    }
}
