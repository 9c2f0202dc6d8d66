/*
 * Robolectric tests that start the batches list either from a home screen's search icon or
 * directly by intent. Each test then polls TestServer.waitFor until the RecyclerView's adapter
 * reaches an expected count before it checks names, titles and started intents. A signed-in role
 * is set through HomeSession or SeedLogin before any activity launches, because the launched
 * screens load as that user. name() forces a layout so rows can be read, and searchIcon() captures
 * the intent a home records rather than following it. The archived test changes server data for a
 * while and restores it in a finally block.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.kic.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** All and archived batches: paging, search, sort, opening a batch, reload after it changes. */
@RunWith(RobolectricTestRunner.class)
public class AllBatchesTest {
    @BeforeClass
    public static void server() {
        // Starts the shared server once for the class, before any activity asks it for data; the
        // returned instance is not kept.
        TestServer.get();
    }

    private static String name(RecyclerView list, int position) {
        // Robolectric does not lay views out by itself here, so the list is measured and laid out
        // at a fixed 800 by 3000 size; without this, findViewHolderForAdapterPosition can return
        // null for rows that were never bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 3000);
        // A row beyond the laid-out 3000 pixel height has no view holder, and this line then
        // throws a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_batch_name)).getText().toString();
    }

    /** The screen a home's search icon starts. */
    private static <T extends BaseHomeActivity> Intent searchIcon(Class<T> homeClass) {
        // A one-element array lets the lambda, which cannot assign a captured local, hand the
        // started intent out of onActivity.
        Intent[] opened = new Intent[1];
        // The home closes when the try block ends; only the intent it recorded is returned, and
        // the caller launches it in its own scenario.
        try (ActivityScenario<T> scenario = ActivityScenario.launch(homeClass)) {
            scenario.onActivity(home -> {
                home.findViewById(R.id.ivSearch).performClick();
                // The click is recorded but not carried out; the result is null if the click
                // started nothing.
                opened[0] = shadowOf(home).getNextStartedActivity();
            });
        }
        return opened[0];
    }

    @Test
    public void parentsSearchIconListsTheViewedChildsBatches() {
        HomeSession.as(HomeSession.PARENT);
        try (ActivityScenario<AllBatchesActivity> scenario = ActivityScenario.launch(searchIcon(ParentHomeActivity.class))) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_batches);
                // The parent's first page holds 10 batches, and the query "maths" narrows it to 2,
                // of which the second row is checked.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
                ((SearchView) activity.findViewById(R.id.search_view)).setQuery("maths", false);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
                assertEquals("Maths Class 10 A", name(list, 1));
            });
        }
    }

    @Test
    public void allBatchesArchivedCountOpensTheArchivedList() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        try (ActivityScenario<AllBatchesActivity> scenario = ActivityScenario.launch(searchIcon(HomeActivity.class))) {
            scenario.onActivity(activity -> {
                // The archived count becomes visible only after data arrives, so the click waits
                // for it.
                TestServer.waitFor(() -> activity.findViewById(R.id.tv_archived_count).getVisibility() == View.VISIBLE);
                activity.findViewById(R.id.tv_archived_count).performClick();
                // The screen must be started for result with request code 1011 and PARAM_TYPE 1,
                // the same type the archived test passes to Launcher.createIntent.
                ShadowActivity.IntentForResult archived = shadowOf(activity).getNextStartedActivityForResult();
                assertEquals(1011, archived.requestCode);
                assertEquals(1, archived.intent.getIntExtra("PARAM_TYPE", 0));
            });
        }
    }

    @Test
    public void homeSearchIconOpensAllBatchesPagedSearchedAndSorted() {
        SeedLogin.as(SeedLogin.TUTOR);
        // As BaseHomeActivity opens it: no PARAM_TYPE.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AllBatchesActivity.class);
        try (ActivityScenario<AllBatchesActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_batches);
                assertEquals("All Batches", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
                // Paging works like this: the first page holds 10 rows, and scrolling to the last
                // one, position 9, loads the rest, for 13 in all.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
                assertEquals("Olympiad Prep", name(list, 0));
                list.scrollToPosition(9);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 13);

                // Search keeps to the active batches: the archived "Old Algebra 2023" is not found.
                ((SearchView) activity.findViewById(R.id.search_view)).setQuery("algebra", false);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
                assertEquals("Algebra Morning", name(list, 0));

                ((SearchView) activity.findViewById(R.id.search_view)).setQuery("", false);
                // Clearing the query brings back the first page of 10 in its default order.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
                assertEquals("Olympiad Prep", name(list, 0));
                activity.findViewById(R.id.ll_sort).performClick();
                // Robolectric keeps the popup shown by the sort click, so running the batch-name
                // item on it plays the user's choice.
                org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.sort_option_batch_name, 0);
                // The wait is on the first row's name rather than on the count, because sorting
                // leaves the count at 10.
                TestServer.waitFor(() -> name(list, 0).equals("Algebra Morning"));
                assertEquals("Batch name", ((TextView) activity.findViewById(R.id.tv_sort_by)).getText().toString());

                list.findViewHolderForAdapterPosition(0).itemView.performClick();
                Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
                assertEquals(BatchDetailsActivity.class.getName(), opened.getComponent().getClassName());
                // The first row after sorting by name is the batch with code BT001, and its
                // details screen is started for result with that code.
                assertEquals("BT001", opened.getStringExtra("PARAM_BATCH_CODE"));
            });
        }
    }

    @Test
    public void archivedListReloadsArchivedAfterABatchChanges() {
        SeedLogin.as(SeedLogin.TUTOR);
        // Type 1 selects the archived list, which the title and the hidden sort row confirm.
        Intent intent = AllBatchesActivity.Launcher.createIntent(ApplicationProvider.getApplicationContext(), 1);
        try (ActivityScenario<AllBatchesActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_batches);
                assertEquals("Archived Batches", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
                assertEquals(View.GONE, activity.findViewById(R.id.ll_sort).getVisibility());
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
                assertEquals("2 ARCHIVED BATCHES", ((TextView) activity.findViewById(R.id.tv_archived_count)).getText().toString());

                // Archiving b12 on the server gives the reload one more archived batch, so the
                // count goes from 2 to 3.
                TestServer.get().find("batches", "b12").addProperty("isArchive", 1);
                try {
                    list.findViewHolderForAdapterPosition(0).itemView.performClick();
                    Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
                    // Delivering result code 12322 as if the details screen had returned is what
                    // triggers the reload.
                    shadowOf(activity).receiveResult(opened, 12322, null);
                    TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
                    // The all-batches list that opened it reloads too.
                    assertEquals(12322, shadowOf(activity).getResultCode());
                    assertEquals("3 ARCHIVED BATCHES", ((TextView) activity.findViewById(R.id.tv_archived_count)).getText().toString());
                } finally {
                    // The restore runs in finally so that later tests, which share the one
                    // TestServer, find b12 active even if an assertion fails.
                    TestServer.get().find("batches", "b12").addProperty("isArchive", 0);
                }
            });
        }
    }
}
