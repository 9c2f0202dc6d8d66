/*
 * Opens the attendance screen for one batch class, using an intent built from the shared test
 * server's batch 101, its first timing and a co-owner setting. It then drives marking, updating,
 * the topic dialog and refusals. Results are checked both in the UI and in the server's attendance
 * collection, where sheet finds them by date. Each test uses its own date, so the sheets they
 * create don't meet in that shared collection. Rows become RecyclerView children only after
 * layout, so layout forces one before the checkboxes are touched, and again after any reload
 * rebuilds them.
 */
package co.valmera.app.ui.tutor.attendance;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.kic.R;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Marking and updating a batch's attendance, with the summary sheet and the topic. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * One Gson instance turns server JSON into the models the intent carries.
     */
    private static final Gson GSON = new Gson();

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Takes the sheet's date and the co-owner attendance permission, which is spliced into a small
     * JSON object; for example, 0 gives attendancePermission 0.
     */
    static Intent intent(String date, int attendancePermission) {
        JsonObject batch = TestServer.get().find("batches", "101");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AttendanceActivity.class);
        intent.putExtra("param_batch_details", GSON.fromJson(batch, BatchBaseModel.class));
        intent.putExtra("param_coowner_settings", GSON.fromJson("{\"attendancePermission\":" + attendancePermission + "}", BatchCoownerSettings.class));
        intent.putExtra("PARAM_DATE", date);
        // The first of the batch's timings is the class being marked.
        intent.putExtra("PARAM_EVENT", GSON.fromJson(batch.getAsJsonArray("timings").get(0), Timing.class));
        return intent;
    }

    private static JsonObject sheet(String date) {
        // Scans the attendance collection in order; the first sheet with the date wins, and null
        // means none was saved.
        for (JsonElement e : TestServer.get().collection("attendance")) {
            if (e.getAsJsonObject().get("date").getAsString().equals(date)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static RecyclerView list(AttendanceActivity activity) {
        return activity.findViewById(R.id.rv_attendance);
    }

    /**
     * The latest dialog is the summary sheet that submit opened; the test's SMS choice is applied
     * before saving.
     */
    private static void save(boolean sms) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((CheckBox) sheet.findViewById(R.id.cb_send_sms)).setChecked(sms);
        sheet.findViewById(R.id.btn_bottom_sheet_save).performClick();
    }

    @Test
    public void tutorMarksThenUpdatesOnlyTheChangedStudents() {
        SeedLogin.as("9876500001");
        try (ActivityScenario<AttendanceActivity> scenario = ActivityScenario.launch(intent("02 Mar 2026", 0))) {
            scenario.onActivity(activity -> {
                // Three students load before anything is tapped.
                TestServer.waitFor(() -> list(activity).getAdapter().getItemCount() == 3);
                Button submit = activity.findViewById(R.id.button_attendance);
                assertEquals("Mark attendance", submit.getText().toString());
                assertEquals("Maths Class 10 A", ((TextView) activity.findViewById(R.id.tv_batch_name)).getText().toString());
                // The class header shows its details on a tap, hides them on the next, and stays there to tap again.
                android.view.View header = activity.findViewById(R.id.ll_data);
                // Two taps on the header: the details are shown, then hidden, and the header
                // itself stays shown for another tap.
                header.performClick();
                assertTrue(header.isShown() && activity.findViewById(R.id.tv_subject).isShown());
                header.performClick();
                assertTrue(header.isShown() && !activity.findViewById(R.id.tv_subject).isShown());

                // Lays out the rows so that child 1 exists as a CheckBox.
                layout(activity);
                ((CheckBox) list(activity).getChildAt(1)).setChecked(false);
                submit.performClick();
                Dialog summary = ShadowDialog.getLatestDialog();
                assertEquals("2", ((TextView) summary.findViewById(R.id.tv_num_present)).getText().toString());
                assertEquals("1", ((TextView) summary.findViewById(R.id.tv_num_absent)).getText().toString());
                assertEquals("N/A", ((TextView) summary.findViewById(R.id.tv_bottom_sheet_topic)).getText().toString());
                save(true);
                // After saving, the button label shows the screen has switched to update mode, and
                // the server holds a sheet for the date.
                TestServer.waitFor(() -> sheet("02 Mar 2026") != null && "Update attendance".contentEquals(submit.getText()));
                JsonObject records = sheet("02 Mar 2026").getAsJsonObject("records");
                // Records map student id to 1 for present or 0 for absent; the unchecked row was
                // student 5.
                assertEquals(0, records.get("5").getAsInt());
                assertEquals(1, records.get("2").getAsInt());
                // The sheet records 3 SMS sent after a save with SMS checked.
                assertEquals(3, sheet("02 Mar 2026").get("smsSent").getAsInt());

                // Update mode sends only what changed since the reload.
                TestServer.waitFor(() -> layout(activity));
                // Kept by reference: a reload replaces the item object, and the later wait detects
                // that.
                Object before = activity.attendanceFragment.getAttendanceItems().get(2);
                ((CheckBox) list(activity).getChildAt(2)).setChecked(false);
                submit.performClick();
                save(false);
                // Only student 6 changes in this update.
                TestServer.waitFor(() -> sheet("02 Mar 2026").getAsJsonObject("records").get("6").getAsInt() == 0);
                // The update reloads the sheet; the topic is set once that reload is in.
                TestServer.waitFor(() -> activity.attendanceFragment.getAttendanceItems().get(2) != before);
                // This save had SMS unchecked, so the count stays at the first save's 3.
                assertEquals(3, sheet("02 Mar 2026").get("smsSent").getAsInt());

                // In update mode the topic goes to the server at once.
                activity.findViewById(R.id.tv_add_topic).performClick();
                // The topic prompt is an AlertDialog; waiting on the type skips the summary sheet,
                // which stays the latest dialog until the prompt shows.
                TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
                androidx.appcompat.app.AlertDialog topic = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
                topic.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
                // An empty topic is refused with a toast, and the positive button can be pressed
                // again.
                assertEquals("Empty topic name !!", ShadowToast.getTextOfLatestToast());
                // The topic field is found by walking the dialog's views, not by id.
                findEdit(topic).setText("Quadratic equations");
                topic.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
                TextView shown = activity.findViewById(R.id.tv_topic);
                TestServer.waitFor(() -> "Quadratic equations".contentEquals(shown.getText()));
                // The topic reached the server's sheet, not only the screen.
                assertEquals("Quadratic equations", sheet("02 Mar 2026").get("topic").getAsString());
            });
        }
    }

    /**
     * Measures and lays out the list at a fixed 1000 by 2000 size so its rows become child views.
     * It returns true once all three are attached, so it also works as a waitFor condition.
     */
    private static boolean layout(AttendanceActivity activity) {
        list(activity).measure(0, 0);
        list(activity).layout(0, 0, 1000, 2000);
        return list(activity).getChildCount() == 3;
    }

    private static android.widget.EditText findEdit(Dialog dialog) {
        return findEdit(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null when the tree has
     * none.
     */
    private static android.widget.EditText findEdit(android.view.View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void facultyWithoutPermissionCannotSubmit() {
        // A different account, opened with attendance permission 0.
        SeedLogin.as("9876500002");
        try (ActivityScenario<AttendanceActivity> scenario = ActivityScenario.launch(intent("03 Mar 2026", 0))) {
            scenario.onActivity(activity -> {
                TestServer.waitFor(() -> list(activity).getAdapter().getItemCount() == 3);
                activity.findViewById(R.id.button_attendance).performClick();
                // Submit is refused with the faculty access message before any dialog opens.
                assertEquals(activity.getString(R.string.faculty_access_error), ShadowToast.getTextOfLatestToast());
                TestServer.waitFor(() -> true);
                // Nothing was saved for this test's date.
                assertNull(sheet("03 Mar 2026"));
            });
        }
    }

    @Test
    public void markingWhatAnotherTutorMarkedMeanwhileReloadsIntoUpdateMode() {
        SeedLogin.as("9876500001");
        try (ActivityScenario<AttendanceActivity> scenario = ActivityScenario.launch(intent("04 Mar 2026", 0))) {
            scenario.onActivity(activity -> {
                TestServer.waitFor(() -> list(activity).getAdapter().getItemCount() == 3);
                Button submit = activity.findViewById(R.id.button_attendance);
                assertEquals("Mark attendance", submit.getText().toString());
                // Another tutor's sheet for the same date and class, added after this screen
                // loaded in mark mode.
                JsonObject other = new JsonObject();
                other.addProperty("id", TestServer.get().nextId());
                other.addProperty("batchId", "101");
                other.addProperty("date", "04 Mar 2026");
                other.addProperty("classId", "11");
                other.add("records", GSON.fromJson("{\"2\":0,\"5\":1,\"6\":1}", JsonObject.class));
                TestServer.get().collection("attendance").add(other);

                // Submitting now meets the existing sheet: a toast says so and the screen reloads
                // in update mode.
                submit.performClick();
                save(false);
                TestServer.waitFor(() -> "Attendance is already marked for this date".equals(ShadowToast.getTextOfLatestToast())
                        && "Update attendance".contentEquals(submit.getText()));
                // The screen shows the other sheet, whose records have two students at 1.
                assertEquals("2", ((TextView) activity.findViewById(R.id.tv_students)).getText().toString());
                // The other sheet is unchanged, so the all-present submit did not overwrite
                // student 2's 0.
                assertEquals(0, other.getAsJsonObject("records").get("2").getAsInt());
            });
        }
    }
}
