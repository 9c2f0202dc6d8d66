/*
 * Robolectric tests drive the batch details screen against the in-memory TestServer: one adds
 * students and a faculty member from a fake contacts provider, and the other adds a co-owner by
 * hand, changes his rights, then reopens the batch as him. The fields capture batch 101 and the
 * users collection for each test, and restore puts the batch's people back and drops any users
 * appended during the test. The returns helper stands in for a child screen started for a result.
 * It launches that screen, runs the test's steps on its form, waits for it to finish and hands its
 * result back to the batch screen, so a click that starts the child must come before each call.
 */
package co.valmera.app.ui.tutor.batchdetails;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.TestServer;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.valmera.kic.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A batch's people, from its overview: students and faculty from the contacts, a co-owner and his rights. */
@RunWith(RobolectricTestRunner.class)
public class BatchPeopleTest {
    /**
     * Passed with a login to HomeSession.opensBatch to choose the batch; it holds the name and the
     * code on two lines.
     */
    private static final String MATH10A = "Maths Class 10 A\nCode: MATH10A";
    /**
     * JUnit builds a new instance for each test, so these fields are read again every time, and
     * batch is the live server record that the screen changes.
     */
    private final JsonObject batch = TestServer.get().find("batches", "101");
    /**
     * A deep copy, so the screen's later edits to batch leave this snapshot of the original people
     * untouched.
     */
    private final JsonObject before = batch.deepCopy();
    private final JsonArray users = TestServer.get().collection("users");
    private final int userCount = users.size();

    @BeforeClass
    public static void server() {
        // Starts the shared server once, before any instance field reads from it.
        TestServer.get();
    }

    @After
    public void restore() {
        // Replaces the arrays wholesale with the snapshot's, so additions to either list are
        // undone whatever their number.
        batch.add("students", before.get("students"));
        // Removes from index userCount while the list is longer, so only appended users go. For
        // example, 5 users before and 6 after removes index 5 once.
        batch.add("faculties", before.get("faculties"));
        while (users.size() > userCount) users.remove(userCount);
    }

    private static String text(Activity activity, int id) {
        // Throws if the view is missing or is not a TextView, which is why the waits below check
        // for null first.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen the batch started for a result: the steps on its form, then its result back to the batch. */
    private static void returns(BatchDetailsActivity batch, Consumer<ViewGroup> steps) {
        // Consumes the next intent started for a result, so each call must match exactly one such
        // start on the batch screen.
        ShadowActivity.IntentForResult started = shadowOf(batch).getNextStartedActivityForResult();
        try (ActivityScenario<Activity> screen = ActivityScenario.launch(started.intent)) {
            screen.onActivity(activity -> {
                // The form's root is the first child of the content frame, and the steps reach its
                // fields by child position, so the layout's order is part of what these tests
                // check.
                steps.accept((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
                // Waits until the child calls finish, by which point its result code and intent
                // are set.
                TestServer.waitFor(activity::isFinishing);
                // Passes the original intent so the result is delivered as the reply to that
                // start.
                shadowOf(batch).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            });
        }
    }

    @Test
    public void tutorAddsStudentsAndFacultyFromTheContacts() {
        // Granted up front, so the contacts screen can query without a permission prompt.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Every query against the contacts authority now reaches this provider instead of the
        // device's data.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                // The cursor takes the caller's projection, and each row supplies two values, so
                // this only fits a query for two columns, name then number.
                MatrixCursor contacts = new MatrixCursor(projection);
                // The first number is in international form and the second is local; both contain
                // spaces.
                contacts.addRow(new Object[]{"Meera Iyer", "+91 98765 00004"});
                contacts.addRow(new Object[]{"Dev Kumar", "98765 00077"});
                return contacts;
            }

            @Override
            public boolean onCreate() {
                // The remaining overrides are required by ContentProvider; the flows here only
                // query.
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Opens the batch through the home screen, logged in as the tutor.
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.TUTOR, MATH10A))) {
            scenario.onActivity(activity -> {
                // The header only exists once the details load, and the seeded batch starts with 3
                // students.
                TestServer.waitFor(() -> activity.findViewById(R.id.tv_total_students) != null && "Students (3)".equals(text(activity, R.id.tv_total_students)));
                // Starts the contacts screen for a result; returns consumes that start.
                activity.findViewById(R.id.tv_add_student).performClick();
                returns(activity, form -> {
                    // In this form, child 0 is the contacts list and child 1 is the submit button.
                    ListView contacts = (ListView) form.getChildAt(0);
                    // Each adapter item joins a contact's name and number with a newline.
                    assertEquals("Meera Iyer\n+91 98765 00004", contacts.getAdapter().getItem(0));
                    // Clicking rows 0 and 1 selects both contacts.
                    contacts.performItemClick(null, 0, 0);
                    contacts.performItemClick(null, 1, 0);
                    form.getChildAt(1).performClick();
                });
                // 3 seeded students plus the 2 contacts gives 5.
                TestServer.waitFor(() -> "Students (5)".equals(text(activity, R.id.tv_total_students)));
                activity.findViewById(R.id.layout_students).performClick();
                // Tapping the students area opens a dialog that lists every student.
                assertEquals(5, ((AlertDialog) HomeSession.dialog()).getListView().getCount());
                // Meera's number is a user's; Dev's becomes a new user.
                assertEquals(userCount + 1, users.size());
                // The new user's mobile is the second contact's number with its spaces removed.
                assertEquals("9876500077", users.get(userCount).getAsJsonObject().get("mobile").getAsString());

                activity.findViewById(R.id.tv_add_faculty).performClick();
                // The add-faculty dialog offers choices, and option 2 leads to the contacts
                // screen.
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_2).performClick();
                returns(activity, form -> {
                    // Submitting with nothing selected only shows a toast; the form stays open, so
                    // the steps that follow still run on it.
                    form.getChildAt(1).performClick();
                    assertEquals("Select the contacts to add", ShadowToast.getTextOfLatestToast());
                    ((ListView) form.getChildAt(0)).performItemClick(null, 1, 0);
                    form.getChildAt(1).performClick();
                });
                // The seeded batch has 1 faculty member, and this adds a second.
                TestServer.waitFor(() -> "Faculties (2)".equals(text(activity, R.id.tv_faculties_header)));
            });
        }
        // Dev, a new user, logs in to the student's home and opens the batch.
        assertEquals(BatchDetailsActivity.class.getName(), HomeSession.opensBatch("9876500077", MATH10A).getComponent().getClassName());
    }

    @Test
    public void ownerAddsACoOwnerThenChangesWhatHeMayDo() {
        // Same login and batch as the first test; the server state was reset by restore.
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.TUTOR, MATH10A))) {
            scenario.onActivity(activity -> {
                // The count starts at 1 here as well, because restore put the faculties back.
                TestServer.waitFor(() -> activity.findViewById(R.id.tv_faculties_header) != null && "Faculties (1)".equals(text(activity, R.id.tv_faculties_header)));
                activity.findViewById(R.id.tv_add_faculty).performClick();
                // Option 1 opens the form for entering a person by hand.
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_1).performClick();
                // In this form, child 0 is the name, 1 the mobile, 2 and 3 the rights checkboxes,
                // and 4 the save button.
                returns(activity, form -> {
                    ((EditText) form.getChildAt(0)).setText("Vikram Das");
                    ((CheckBox) form.getChildAt(2)).setChecked(true);
                    // Saving with a name but no mobile shows a toast and keeps the form open.
                    form.getChildAt(4).performClick();
                    assertEquals("Enter the mobile number", ShadowToast.getTextOfLatestToast());
                    ((EditText) form.getChildAt(1)).setText("9876500088");
                    form.getChildAt(4).performClick();
                });
                // Saving the co-owner raises the count from 1 to 2.
                TestServer.waitFor(() -> "Faculties (2)".equals(text(activity, R.id.tv_faculties_header)));

                // This opens the faculties dialog; its item 1, the added co-owner, opens the same
                // form for editing.
                activity.findViewById(R.id.layout_faculties).performClick();
                ((AlertDialog) HomeSession.dialog()).getListView().performItemClick(null, 1, 0);
                returns(activity, form -> {
                    // The form comes back filled with the saved name and the first right still
                    // checked.
                    assertEquals("Vikram Das", ((EditText) form.getChildAt(0)).getText().toString());
                    assertTrue(((CheckBox) form.getChildAt(2)).isChecked());
                    ((CheckBox) form.getChildAt(2)).setChecked(false);
                    ((CheckBox) form.getChildAt(3)).setChecked(true);
                    // Saves the rights swapped: the first is cleared and the second is set.
                    form.getChildAt(4).performClick();
                });
            });
        }
        // The co-owner, a new user, logs in to the tutor's home: he now manages the students and may not edit the batch.
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch("9876500088", MATH10A))) {
            // This scenario runs logged in by the co-owner's mobile.
            scenario.onActivity(activity -> {
                // Waiting on the batch name confirms the co-owner can open the batch at all.
                TestServer.waitFor(() -> activity.findViewById(R.id.tv_batch_name) != null && "Maths Class 10 A".equals(text(activity, R.id.tv_batch_name)));
                activity.findViewById(R.id.ctwib_edit_batch_details).performClick();
                // Without the first right, editing the batch is refused with the faculty access
                // toast.
                assertEquals(activity.getString(R.string.faculty_access_error), ShadowToast.getTextOfLatestToast());
                activity.findViewById(R.id.tv_add_student).performClick();
                // With the second right, adding students opens the contacts screen directly.
                assertEquals(AddStudentFromContactsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            });
        }
    }
}
