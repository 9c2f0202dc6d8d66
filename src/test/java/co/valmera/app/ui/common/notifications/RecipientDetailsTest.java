/*
 * Robolectric tests drive RecipientDetailsActivity in two roles: a chooser of batches that returns
 * selected and unselected lists as its result, and a picker that needs one batch before it opens
 * VideoEditFormActivity with a filled TemplateForm. Each test waits on TestServer until the list
 * holds its four batches. It then clicks rows and buttons and checks labels, toasts, started
 * intents and results. The last test chains three scenarios, from HomeActivity's Grow card through
 * the picker to the form, and passes each started intent on in a one-element array. It ends by
 * reading the request TestServer kept.
 */
package co.valmera.app.ui.common.notifications;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.TestServer;
import co.valmera.app.data.model.grow.videos.TemplateForm;
import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity;
import co.valmera.app.ui.tutor.grow.videos.VideoEditFormActivity;
import co.valmera.app.SeedLogin;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.AppConstants;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import co.valmera.kic.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Picking a notification's batches or courses, and a batch for a video template (RecipientDetailsActivity). */
@RunWith(RobolectricTestRunner.class)
public class RecipientDetailsTest {
    /**
     * Runs TestServer.get() once, before any test launches an activity; its return value is not
     * kept.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Measures with unspecified specs and lays the list out in a 1000 by 4000 box, so view holders
     * exist for the visible positions; without a layout pass findViewHolderForAdapterPosition
     * returns null and itemView access fails. Each call lays out again, so a row read after a
     * click shows its current checked state. The cast assumes each row's item view is a CheckBox.
     */
    private static CheckBox row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void batchesAreTickedSearchedSelectedAllAndReturned() {
        SeedLogin.as("9876500001");
        ArrayList<RecipientModel> before = new ArrayList<>();
        // The one batch passed in as already chosen has value 12. It shows up ticked at row 1,
        // which the picker test also finds to be batch 12.
        before.add(new RecipientModel(12, "Class 12 Physics", null, true));
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), RecipientDetailsActivity.class)
                .putExtra("PARAM_RECIPIENT_TYPE", "batch").putParcelableArrayListExtra("PARAM_SELECTED_ARRAY", before);
        // launchActivityForResult is needed for getResult() below, which reads what the activity
        // set when Done finished it.
        try (ActivityScenario<RecipientDetailsActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_all_recipients);
                // The batches load asynchronously, so the checks wait until the adapter exists and
                // holds four rows; asserting earlier would see no adapter or no rows.
                TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
                TextView label = activity.findViewById(R.id.tv_batches_label);
                TextView selectAll = activity.findViewById(R.id.tv_recipient_select_all);
                assertEquals("Batches (4)", label.getText().toString());
                assertTrue(row(list, 1).isChecked());
                assertEquals("Select All", selectAll.getText().toString());
                selectAll.performClick();
                assertEquals("Deselect All", selectAll.getText().toString());
                assertTrue(row(list, 3).isChecked());
                // Unticking one row after Select All flips the button text back, since not all
                // rows are ticked any more.
                row(list, 0).performClick();
                assertEquals("Select All", selectAll.getText().toString());
                ((androidx.appcompat.widget.SearchView) activity.findViewById(R.id.search_view)).setQuery("class 1", false);
                assertEquals("Batches (3)", label.getText().toString());
                activity.findViewById(R.id.b_done).performClick();
            });
            // 143 is the result code this activity sets on Done; it is not RESULT_OK, which is -1.
            assertEquals(143, scenario.getResult().getResultCode());
            Intent out = scenario.getResult().getResultData();
            ArrayList<RecipientModel> selected = out.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY");
            ArrayList<RecipientModel> unselected = out.getParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY");
            // Worked result: Select All ticked all 4 rows and unticking row 0 left 3 selected.
            // That one row is the single unselected entry, with value 11.
            assertEquals(3, selected.size());
            assertEquals(1, unselected.size());
            assertEquals(11, unselected.get(0).getValue());
            // The recipient type given at launch comes back in the result.
            assertEquals("batch", out.getStringExtra("PARAM_RECIPIENT_TYPE"));
        }
    }

    @Test
    public void pickerNeedsOneBatchThenOpensTheTemplateForm() {
        SeedLogin.as("9876500001");
        // createIntent starts the picker role for template t1; in this role Done reads add_batch
        // and Select All is hidden.
        Intent intent = RecipientDetailsActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), "t1", "batch", null);
        try (ActivityScenario<RecipientDetailsActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_all_recipients);
                TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
                TextView done = activity.findViewById(R.id.b_done);
                assertEquals(activity.getString(R.string.add_batch), done.getText().toString());
                assertEquals(View.GONE, activity.findViewById(R.id.tv_recipient_select_all).getVisibility());
                // Pressing Done before any row is ticked gives the request_choose_batch toast.
                done.performClick();
                assertEquals(activity.getString(R.string.request_choose_batch), ShadowToast.getTextOfLatestToast());
                // Ticking row 0 and then row 1 must leave only row 1 ticked, because the picker
                // holds one batch. The untick of row 0 is awaited because it may land after the
                // click returns.
                row(list, 0).performClick();
                row(list, 1).performClick();
                TestServer.waitFor(() -> !row(list, 0).isChecked());
                done.performClick();
                // peekNextStartedActivity waits without consuming; getNextStartedActivity then
                // takes the intent off the queue.
                TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
                Intent form = shadowOf(activity).getNextStartedActivity();
                assertEquals(VideoEditFormActivity.class.getName(), form.getComponent().getClassName());
                TemplateForm filled = (TemplateForm) form.getSerializableExtra("PARAM_FORM");
                // Row 1 is batch 12, so the form carries its id as the string 12 and copies the
                // batch name into the first field.
                assertEquals("12", filled.getBatchId());
                assertEquals("Class 12 Physics", filled.getFields().get(0).getValue());
            });
        }
    }

    /** The Grow tab's template card, a batch picked, the form filled: a required field left empty is asked for, then the request is kept. */
    @Test
    public void tutorFillsAVideoTemplateFromTheGrowTab() {
        // Sets up a tutor session and marks the permission step accepted before HomeActivity
        // launches.
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        // A one-element array lets the lambdas hand each started intent to the next scenario,
        // since a lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeActivity.class)) {
            scenario.onActivity(home -> {
                BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
                // The bottom menu fills in after loading; all five items must be present before
                // HOME is selected.
                TestServer.waitFor(() -> nav.getMenu().size() == 5);
                nav.setSelectedItemId(AppConstants.ScreenType.HOME.getValue());
                HomeSession.waitForRows(home, "Admissions open\nMake a video for a batch");
                // The card list sits in the fragment of the pager's current page. The card's
                // position is looked up by its two-line text rather than fixed.
                ListView cards = home.pagerAdapter.getItem(home.viewPager.getCurrentItem()).getView().findViewById(R.id.list_items);
                int card = HomeSession.rows(home).indexOf("Admissions open\nMake a video for a batch");
                // The row index serves as both position and id, and no view is passed.
                cards.performItemClick(null, card, card);
                next[0] = shadowOf(home).getNextStartedActivity();
                assertEquals(RecipientDetailsActivity.class.getName(), next[0].getComponent().getClassName());
                // The card opens the recipient screen in picker mode for template t1 and batches;
                // the second scenario launches with exactly these extras.
                assertTrue(next[0].getBooleanExtra("IS_USED_AS_PICKER", false));
                assertEquals("t1", next[0].getStringExtra("PARAM_TEMPLATE_ID"));
                assertEquals("batch", next[0].getStringExtra("PARAM_RECIPIENT_TYPE"));
            });
        }
        try (ActivityScenario<RecipientDetailsActivity> scenario = ActivityScenario.launch(next[0])) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_all_recipients);
                TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
                // Ticking row 1 picks batch 12, Class 12 Physics, as in the picker test.
                row(list, 1).performClick();
                activity.findViewById(R.id.b_done).performClick();
                TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
                next[0] = shadowOf(activity).getNextStartedActivity();
            });
        }
        try (ActivityScenario<VideoEditFormActivity> scenario = ActivityScenario.launch(next[0])) {
            scenario.onActivity(activity -> {
                // The form is the first child of the content frame, and its children are read by
                // index: 0 is the batch name field, 1 is the Starts on field and 2 is the view
                // that submits.
                ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                assertEquals("Class 12 Physics", ((EditText) form.getChildAt(0)).getText().toString());
                // Submitting with Starts on empty gives the Enter Starts on toast. Once that text
                // is set, the same click finishes the activity.
                form.getChildAt(2).performClick();
                assertEquals("Enter Starts on", ShadowToast.getTextOfLatestToast());
                ((EditText) form.getChildAt(1)).setText("1 July");
                form.getChildAt(2).performClick();
                TestServer.waitFor(activity::isFinishing);
            });
        }
        // The server kept the request with batch 12, and field 1, the one typed into the form,
        // holds 1 July.
        JsonObject kept = TestServer.get().collection("video_requests").get(0).getAsJsonObject();
        assertEquals("12", kept.get("batchId").getAsString());
        assertEquals("1 July", kept.getAsJsonArray("fields").get(1).getAsJsonObject().get("value").getAsString());
    }
}
