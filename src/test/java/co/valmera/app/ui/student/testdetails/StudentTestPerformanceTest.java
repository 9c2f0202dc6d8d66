/*
 * Opens the student's result screen for one test, with the test and batch models built from JSON
 * and passed as parcelable extras. It checks the first-attempt card against the scores the shared
 * test server returns. The card's fields fill in after the load, so the test waits on the marks
 * before reading the rest. The last step taps the card's button and checks that the leaderboard is
 * started with a limit.
 */
package co.valmera.app.ui.student.testdetails;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.kic.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A student's own result in a test: marks, grade, rank against the batch, and the leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class StudentTestPerformanceTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void studentSeesOwnResultRankedAndOpensLeaderboard() {
        // SeedLogin picks the student account whose result the server returns.
        SeedLogin.as(SeedLogin.STUDENT);
        // Only the fields the screen reads are set; Gson leaves the rest at their defaults.
        TestBaseModel test = new Gson().fromJson("{\"batchTestId\":501,\"batchCode\":\"BT001\",\"testName\":\"Algebra unit test\",\"testType\":0,\"startTime\":\"2026-12-20T10:00:00.000Z\",\"numberOfAttempts\":1}", TestBaseModel.class);
        BatchBaseModel batch = new Gson().fromJson("{\"batchId\":1,\"batchCode\":\"BT001\",\"name\":\"Algebra Morning\"}", BatchBaseModel.class);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), StudentTestPerformanceActivity.class)
                .putExtra("param_test", test).putExtra("param_batch_details", batch);
        try (ActivityScenario<StudentTestPerformanceActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                View card = activity.cv_first_attempt_done;
                TextView marks = card.findViewById(R.id.tv_obtained_marks);
                // Marks are shown with two decimals, so 42 appears as "42.00".
                TestServer.waitFor(() -> "42.00".equals(marks.getText().toString()));
                // The maximum is shown with a leading space and slash, so it reads on from the
                // obtained marks.
                assertEquals(" /50.00", ((TextView) card.findViewById(R.id.tv_max_marks)).getText().toString());
                assertEquals("A", ((TextView) card.findViewById(R.id.tv_obtained_grade)).getText().toString());
                assertEquals("2", ((TextView) card.findViewById(R.id.tv_obtained_rank)).getText().toString()); // one student scored 45
                assertEquals("45.00", ((TextView) card.findViewById(R.id.tv_highest_obtained_marks)).getText().toString());
                // Only the first-attempt card is filled; the last-attempt card stays hidden.
                assertEquals(View.GONE, activity.cv_last_attempt_done.getVisibility());
                // The first attempt's section list has two rows.
                assertEquals(2, activity.rv_sections_done_first_attempt.getAdapter().getItemCount());

                card.findViewById(R.id.btn_view_sol).performClick(); // offline test: "View Leaderboard"
                // Robolectric records the start, so the intent can be read without running the
                // leaderboard.
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(LeaderBoardActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(2, next.getIntExtra("PARAM_LIMIT", 0));
            });
        }
    }
}
