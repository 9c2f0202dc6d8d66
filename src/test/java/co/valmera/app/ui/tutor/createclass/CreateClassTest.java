/*
 * Drives the class creation screen of batch BT001 under Robolectric. Days are toggled, the subject
 * is chosen in the real SelectActivity and handed back as an activity result, and start and end
 * times come from the time picker dialog. Done checks for a day, then a subject, then each day's
 * times, showing a toast for each failure. On success it sends the class to the test server and
 * finishes with RESULT_OK, after which the test reads the last stored class.
 */
package co.valmera.app.ui.tutor.createclass;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.common.dialog.picker.TimePickerFragment;
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity;
import co.valmera.kic.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A weekly class: days, times, subject and faculty, validated, then created on the server. */
@RunWith(RobolectricTestRunner.class)
public class CreateClassTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Extras of the seeded batch and its owner; the owner name is what the faculty field shows
     * when the screen opens.
     */
    private static Intent batchOne() {
        return new Intent(ApplicationProvider.getApplicationContext(), CreateClassActivity.class)
                .putExtra("PARAM_BATCH_CODE", "BT001").putExtra("PARAM_BATCH_ID", 1).putExtra("PARAM_COURSE_ID", 1)
                .putExtra("PARAM_BATCH_OWNER_ID", 1).putExtra("PARAM_BATCH_OWNER_UID", 1).putExtra("PARAM_BATCH_OWNER_NAME", "Asha Rao");
    }

    private static void pickTime(CreateClassActivity activity, int row, int viewId, int hour) {
        RecyclerView days = activity.findViewById(R.id.rv_days);
        // The day rows exist only after measure and layout, so findViewHolderForAdapterPosition
        // can return the row at the given day index.
        days.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 800, 1000);
        days.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId).performClick();
        // Idling the main looper lets the picker fragment show before it is looked up by tag.
        // Idling again afterwards lets the picked time reach the row.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TimePickerFragment.TAG);
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        // Only whole hours are set, as hour:00.
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The subject comes from the picker, which loads the batch's subjects: its course's and its own. */
    public static void pickSubject(CreateClassActivity activity, String subject) {
        activity.findViewById(R.id.ll_select_subject).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The for-result intent is launched as a real SelectActivity so that its subject list
        // loads from the server.
        ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class, request.intent).setup();
        // The list is taken as the first child of the content view.
        ListView list = (ListView) ((android.view.ViewGroup) select.get().findViewById(android.R.id.content)).getChildAt(0);
        java.util.List<Object> names = new java.util.ArrayList<>();
        // The adapter fills asynchronously, so its items are re-read on each poll until the
        // subject appears.
        TestServer.waitFor(() -> {
            names.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i));
            return names.contains(subject);
        });
        list.performItemClick(null, names.indexOf(subject), 0);
        // Hands the picker's result code and data back to the class screen, as if the picker had
        // returned.
        shadowOf(activity).receiveResult(request.intent, shadowOf(select.get()).getResultCode(), shadowOf(select.get()).getResultIntent());
    }

    @Test
    public void tutorCreatesAWeeklyClass() {
        SeedLogin.as(SeedLogin.TUTOR);
        try (ActivityScenario<CreateClassActivity> scenario = ActivityScenario.launch(batchOne())) {
            scenario.onActivity(activity -> {
                assertEquals("Asha Rao", ((TextView) activity.findViewById(R.id.tv_select_faculty)).getText().toString());
                // Monday becomes day row 0, which both pickTime calls below use.
                activity.findViewById(R.id.monText).performClick();
                activity.findViewById(R.id.wedText).performClick();

                pickSubject(activity, "Mathematics");
                assertEquals("Mathematics", ((TextView) activity.findViewById(R.id.tv_select_subject)).getText().toString());

                // Monday 11:00 to 10:00 is refused; 11:00 to 12:00 is kept.
                pickTime(activity, 0, R.id.tv_start_time, 11);
                activity.findViewById(R.id.b_done).performClick();
                assertEquals(activity.getString(R.string.batch_time_invalid), ShadowToast.getTextOfLatestToast());
                pickTime(activity, 0, R.id.tv_end_time, 12);
                activity.findViewById(R.id.b_done).performClick();
                // Success closes the screen; waiting for isFinishing covers the server call in
                // between.
                TestServer.waitFor(activity::isFinishing);
                assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            });
        }
        JsonArray classes = TestServer.get().collection("classes");
        // The new class is the last in the store. It has subjectId 11, facultyId 1 and two days,
        // with Monday as dayNumber 1 running from 11:00:00 to 12:00:00.
        JsonObject created = classes.get(classes.size() - 1).getAsJsonObject();
        assertEquals(11, created.get("subjectId").getAsInt());
        assertEquals(1, created.get("facultyId").getAsInt());
        JsonArray days = created.getAsJsonArray("days");
        assertEquals(2, days.size());
        JsonObject monday = days.get(0).getAsJsonObject();
        assertEquals(1, monday.get("dayNumber").getAsInt());
        assertEquals("11:00:00", monday.getAsJsonArray("timingList").get(0).getAsJsonObject().get("dayStartTime").getAsString());
        assertEquals("12:00:00", monday.getAsJsonArray("timingList").get(0).getAsJsonObject().get("dayEndTime").getAsString());
    }

    @Test
    public void doneNeedsADayAndASubject() {
        SeedLogin.as(SeedLogin.TUTOR);
        // Counting the classes before launch lets the final check prove that the refused attempts
        // created no class.
        int before = TestServer.get().collection("classes").size();
        try (ActivityScenario<CreateClassActivity> scenario = ActivityScenario.launch(batchOne())) {
            scenario.onActivity(activity -> {
                activity.findViewById(R.id.b_done).performClick();
                assertEquals("Select at least one day for Class", ShadowToast.getTextOfLatestToast());
                activity.findViewById(R.id.friText).performClick();
                // Tapping Saturday twice selects and then drops it, leaving Friday as the only day
                // row.
                activity.findViewById(R.id.satText).performClick();
                activity.findViewById(R.id.satText).performClick();
                assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_days)).getAdapter().getItemCount());
                // With a day chosen, Done now stops at the missing subject.
                activity.findViewById(R.id.b_done).performClick();
                assertEquals("Select subject", ShadowToast.getTextOfLatestToast());
            });
        }
        assertEquals(before, TestServer.get().collection("classes").size());
    }
}
