/*
 * Robolectric tests that drive the second tab of the batch details screen against a shared
 * TestServer, which is started once for the class. Each test logs in or builds a home session,
 * launches BatchDetailsActivity and calls openResources before any row lookup. It then taps rows
 * through rows, row and choose, and checks either the next started intent or the server's
 * collections. Tests that change server data put it back afterwards, either in a finally block or
 * by removing what they created, so later tests start from the seed data.
 */
package co.valmera.app.ui.tutor.batchdetails;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.common.jwplayer.JWPlayerActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity;
import co.valmera.kic.R;

import com.google.android.material.tabs.TabLayout;
import com.google.android.exoplayer2.offline.Download;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The batch's resources tab: folders and videos from the server, search, and the editors' changes. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTabTest {
    /**
     * Batch label that HomeSession.opensBatch receives to pick the batch; the newline separates
     * the name line from the code line.
     */
    private static final String MATH10A = "Maths Class 10 A\nCode: MATH10A";

    @BeforeClass
    public static void server() {
        // Called only so the server is running before any test; the returned instance is not kept.
        TestServer.get();
    }

    private static void openResources(BatchDetailsActivity activity) {
        // Requires at least two tabs, because getTabAt(1) returns null until the second tab exists
        // and the select call would then throw.
        TestServer.waitFor(() -> activity.findViewById(R.id.tl_batch_tabs) != null
                && ((TabLayout) activity.findViewById(R.id.tl_batch_tabs)).getTabCount() >= 2);
        ((TabLayout) activity.findViewById(R.id.tl_batch_tabs)).getTabAt(1).select();
        // A non-empty rows result means the adapter has bound data; rows itself forces the layout
        // pass that makes rows appear as children.
        TestServer.waitFor(() -> activity.findViewById(R.id.recycler_view) != null && rows(activity).size() > 0);
    }

    /** The titles of the rows shown. */
    private static List<String> rows(android.app.Activity activity) {
        // Activities are not laid out in a real window here, so the list is measured and laid out
        // by hand before its children are read.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Fixed 1000px width and UNSPECIFIED height, so the measured height is not capped by a
        // viewport and the rows can be laid out as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Lays the list out at exactly its measured height.
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child must contain a tv_resource_title view; titles are collected in child
            // order, which is the on-screen order.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_resource_title)).getText().toString());
        }
        return titles;
    }

    private static View row(android.app.Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The index from rows matches the child index, because both come from the same layout
        // pass. A missing title gives -1, and getChildAt(-1) returns null, so the caller's click
        // fails with a NullPointerException.
        int i = rows(activity).indexOf(title);
        return list.getChildAt(i);
    }

    /** Taps the video's row and the option (0 play, 1 download) of the dialog it opens. */
    private static void choose(android.app.Activity activity, String title, int option) {
        // The row click opens an AlertDialog. ShadowDialog.getLatestDialog returns the most recent
        // one, and the item click uses option as both position and id.
        row(activity, title).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
    }

    /** The user opens MATH10A from their home and taps the row in its Resources tab; the screen it starts. */
    private static Intent opensFromTheTab(String user, String title) {
        // A one-element array lets the lambda hand back the intent, since it cannot assign a local
        // variable.
        Intent[] opened = new Intent[1];
        // The scenario is closed when the try ends, but the captured intent stays valid for the
        // caller to launch.
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(user, MATH10A))) {
            scenario.onActivity(activity -> {
                openResources(activity);
                row(activity, title).performClick();
                // getNextStartedActivity removes and returns the next intent the activity started,
                // or null if none was started.
                opened[0] = shadowOf(activity).getNextStartedActivity();
            });
        }
        return opened[0];
    }

    @Test
    public void videoPlaysInTheJwPlayerOrDownloadsItsVideo() {
        SeedLogin.as("9876500001");
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openResources(activity);
                choose(activity, "Triangles revision", 0);
                Intent player = shadowOf(activity).getNextStartedActivity();
                // Option 0 must start JWPlayerActivity.
                assertEquals(JWPlayerActivity.class.getName(), player.getComponent().getClassName());
                assertEquals("jw501", player.getStringExtra(JWPlayerActivity.PARAM_KEY));
                // The default of -1 makes a missing content id fail the assertion instead of
                // matching.
                assertEquals(302, player.getIntExtra(JWPlayerActivity.PARAM_CONTENT_ID, -1));

                choose(activity, "Triangles revision", 1);
                // Option 1 is expected to queue a download that the app's download service
                // finishes. The wait ends once a download with request id "501" reaches
                // STATE_COMPLETED.
                TestServer.waitFor(() -> ValmeraApplication.getInstance().getDownloadService().getDownloads().stream()
                        .anyMatch(d -> d.request.id.equals("501") && d.state == Download.STATE_COMPLETED));
            });
        }
    }

    @Test
    public void closingTheJwPlayerReportsItsStats() {
        SeedLogin.as("9876500001");
        // Holds the player intent out of the first scenario so a second scenario can launch it.
        Intent[] player = new Intent[1];
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openResources(activity);
                choose(activity, "Triangles revision", 0);
                player[0] = shadowOf(activity).getNextStartedActivity();
            });
        }
        // Closing this scenario destroys the player after it reached PLAYING, and that close is
        // what the stats check below depends on.
        try (ActivityScenario<JWPlayerActivity> scenario = ActivityScenario.launch(player[0])) {
            scenario.onActivity(activity -> TestServer.waitFor(() -> ((JWPlayerView) activity.findViewById(R.id.jwplayer)).getState() == PlayerState.PLAYING));
        }
        TestServer.waitFor(() -> {
            for (JsonElement e : TestServer.get().collection("video_stats")) {
                JsonObject stats = e.getAsJsonObject();
                // contentId is read with getAsString, so it matches whether the server stored it
                // as a number or a string; 302 is the content id asserted in the previous test.
                if ("302".equals(stats.get("contentId").getAsString()) && stats.get("mode").getAsInt() == 3) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void tutorBrowsesSearchesHidesAndDeletesVideos() {
        SeedLogin.as("9876500001");
        // A detached copy of resource 302, taken before the test deletes it, so the finally block
        // can put the seed entry back.
        JsonObject triangles = TestServer.get().find("resources", "302").deepCopy();
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openResources(activity);
                // The tutor sees all four seed rows, and the heading counts them.
                assertEquals(List.of("Geometry notes", "Algebra notes", "Triangles revision", "Linear equations"), rows(activity));
                assertEquals("Total (4)", ((TextView) activity.findViewById(R.id.tv_heading)).getText().toString());

                ((SearchView) activity.findViewById(R.id.search_view)).setQuery("tri", false);
                // setQuery is called with submit false, so the list is expected to filter from the
                // typed text alone; "tri" leaves only "Triangles revision".
                TestServer.waitFor(() -> rows(activity).equals(List.of("Triangles revision")));
                ((SearchView) activity.findViewById(R.id.search_view)).setQuery("", false);
                // Clearing the query brings back all four rows.
                TestServer.waitFor(() -> rows(activity).size() == 4);

                View video = row(activity, "Linear equations");
                TextView visibility = video.findViewById(R.id.tv_resource_visibility);
                assertEquals("Hide", visibility.getText().toString());
                visibility.performClick();
                // The confirmation is a dialog fragment, found as the only child fragment of the
                // activity's first fragment.
                TestServer.waitFor(() -> activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().size() == 1);
                View dialog = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0).getView();
                dialog.findViewById(R.id.b_restriction_positive).performClick();
                TestServer.waitFor(() -> "Successfully made Inactive".equals(ShadowToast.getTextOfLatestToast()));
                // The server marks "Linear equations" (resource 301) as hidden, with isHidden set
                // to 1.
                assertEquals(1, TestServer.get().find("resources", "301").get("isHidden").getAsInt());

                // After hiding, the tutor still sees four rows; only the delete removes one.
                TestServer.waitFor(() -> rows(activity).size() == 4);
                row(activity, "Triangles revision").findViewById(R.id.tv_resource_delete).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // The delete is confirmed on the server, where resource 302 is gone, and in the
                // list, which drops to three rows.
                TestServer.waitFor(() -> TestServer.get().find("resources", "302") == null && rows(activity).size() == 3);
            });
        } finally {
            // Runs even when an assertion above fails: it clears the hidden flag on 301 and
            // re-adds 302 only if it was actually deleted.
            TestServer.get().find("resources", "301").addProperty("isHidden", 0);
            if (TestServer.get().find("resources", "302") == null) {
                TestServer.get().collection("resources").add(triangles);
            }
        }
    }

    @Test
    public void tutorCreatesAFolderInTheBatch() {
        SeedLogin.as("9876500001");
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openResources(activity);
                activity.findViewById(R.id.button_add_resource).performClick();
                Dialog sheet = ShadowDialog.getLatestDialog();
                // The first option of the add sheet opens the new-folder editor.
                sheet.findViewById(R.id.tv_option_1).performClick();
                Intent editor = shadowOf(activity).getNextStartedActivity();
                assertEquals(NewFolderActivity.class.getName(), editor.getComponent().getClassName());
                // The editor gets type 3 and the batch code as extras.
                assertEquals(3, editor.getIntExtra("PARAM_TYPE", 0));
                assertEquals("MATH10A", editor.getStringExtra("PARAM_BATCH_RESOURCE"));
                try (ActivityScenario<NewFolderActivity> folder = ActivityScenario.launch(editor)) {
                    folder.onActivity(screen -> {
                        // The form is the first child of the content root; its child 0 is the name
                        // field and child 1 is the submit control.
                        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
                        form.getChildAt(1).performClick();
                        // Submitting an empty name sets an error on the field and leaves the
                        // screen open.
                        assertEquals("Enter a name", ((EditText) form.getChildAt(0)).getError().toString());
                        assertEquals(false, screen.isFinishing());
                        ((EditText) form.getChildAt(0)).setText("Mock papers");
                        form.getChildAt(1).performClick();
                        // With a name entered, the screen finishes once the save completes.
                        TestServer.waitFor(screen::isFinishing);
                    });
                }
                // Stays null when no folder has that name, and then the next assertion fails with
                // a NullPointerException. If several match, the last one wins.
                JsonElement created = null;
                for (JsonElement e : TestServer.get().collection("resource_folders")) {
                    if ("Mock papers".equals(e.getAsJsonObject().get("name").getAsString())) {
                        created = e;
                    }
                }
                assertEquals("MATH10A", created.getAsJsonObject().get("batchCode").getAsString());
                // Removes the folder so the seed folder list is unchanged for other tests.
                TestServer.get().collection("resource_folders").remove(created);
            });
        }
    }

    @Test
    public void studentsDoNotSeeHiddenVideosOrEditorControls() {
        // A second seed account, for which the tab hides the video and the editor controls.
        SeedLogin.as("9876500002");
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openResources(activity);
                List<String> titles = rows(activity);
                // "Triangles revision" is visible to the tutor but must not be listed for this
                // user.
                assertEquals(false, titles.contains("Triangles revision"));
                assertEquals(View.GONE, row(activity, "Linear equations").findViewById(R.id.tv_resource_delete).getVisibility());
                // The header that holds the add button is gone for this user.
                assertEquals(View.GONE, activity.findViewById(R.id.layout_header).getVisibility());
                row(activity, "Algebra notes").performClick();
                assertEquals("co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity",
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            });
        }
    }

    /** A folder lists what it holds as the tab does (no hidden video for a student) and opens it the same way. */
    @Test
    public void studentOpensAFolderAndWhatItHolds() {
        Intent folder = opensFromTheTab(HomeSession.STUDENT, "Algebra notes");
        try (ActivityScenario<MultilevelFolderDetailsActivity> scenario = ActivityScenario.launch(folder)) {
            scenario.onActivity(activity -> {
                assertEquals("Algebra notes", activity.getTitle().toString());
                // The folder's rows load after launch, so the test waits before comparing them.
                TestServer.waitFor(() -> rows(activity).size() > 0);
                // The folder screen uses the same list and title ids, so rows and row work here
                // too.
                assertEquals(List.of("Worksheets", "Factorisation"), rows(activity));
                row(activity, "Worksheets").performClick();
                Intent sub = shadowOf(activity).getNextStartedActivity();
                assertEquals(MultilevelFolderDetailsActivity.class.getName(), sub.getComponent().getClassName());
                // A subfolder opens another MultilevelFolderDetailsActivity, given its folder id.
                assertEquals(204, sub.getIntExtra("PARAM_ID", 0));
                row(activity, "Factorisation").performClick();
                // A YouTube video row starts its player directly, with no play or download dialog,
                // passing its link as PARAM_VIDEO_KEY.
                assertEquals("https://youtu.be/fact0r1sat10n", shadowOf(activity).getNextStartedActivity().getStringExtra("PARAM_VIDEO_KEY"));
            });
        }
    }

    /** Each seed video plays: the folder's "Quadratic roots" (jw502) by its key. */
    @Test
    public void aFoldersVideoPlaysInTheJwPlayer() {
        // Holds the folder intent first, and the lambda then replaces it with the player intent.
        Intent[] opened = {opensFromTheTab(HomeSession.TUTOR, "Algebra notes")};
        try (ActivityScenario<MultilevelFolderDetailsActivity> scenario = ActivityScenario.launch(opened[0])) {
            scenario.onActivity(activity -> {
                // Waits for the specific row, not just any row, before choosing play on it.
                TestServer.waitFor(() -> rows(activity).contains("Quadratic roots"));
                choose(activity, "Quadratic roots", 0);
                opened[0] = shadowOf(activity).getNextStartedActivity();
            });
        }
        try (ActivityScenario<JWPlayerActivity> scenario = ActivityScenario.launch(opened[0])) {
            scenario.onActivity(activity -> TestServer.waitFor(() -> ((JWPlayerView) activity.findViewById(R.id.jwplayer)).getState() == PlayerState.PLAYING));
        }
    }

    @Test
    public void youTubeVideoPlaysItsEmbedPage() {
        Intent player = opensFromTheTab(HomeSession.TUTOR, "Linear equations");
        // A live (YOUTUBE_LIVE) or shorts link plays its video's embed page too.
        for (String key : List.of("", "https://www.youtube.com/live/abcDEF12345?si=x1", "https://youtube.com/shorts/abcDEF12345")) {
            // The first pass launches the intent as the tab built it; the later passes copy it
            // with new Intent and replace PARAM_VIDEO_KEY, so the tab's intent is never changed.
            try (ActivityScenario<YTPlayerActivity> scenario = ActivityScenario.launch(key.isEmpty() ? player : new Intent(player).putExtra("PARAM_VIDEO_KEY", key))) {
                // All three keys must end up loading the same embed URL in the WebView, which is
                // the content root's first child.
                scenario.onActivity(activity -> assertEquals("https://www.youtube.com/embed/abcDEF12345",
                        shadowOf((WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl()));
            }
        }
    }
}
