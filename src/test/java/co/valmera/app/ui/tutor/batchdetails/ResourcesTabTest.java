package co.valmera.app.ui.tutor.batchdetails;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.kic.R;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;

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
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    private static void openResources(BatchDetailsActivity activity) {
        TestServer.waitFor(() -> activity.findViewById(R.id.tl_batch_tabs) != null
                && ((TabLayout) activity.findViewById(R.id.tl_batch_tabs)).getTabCount() >= 2);
        ((TabLayout) activity.findViewById(R.id.tl_batch_tabs)).getTabAt(1).select();
        TestServer.waitFor(() -> activity.findViewById(R.id.recycler_view) != null && rows(activity).size() > 0);
    }

    /** The titles of the rows shown. */
    private static List<String> rows(BatchDetailsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_resource_title)).getText().toString());
        }
        return titles;
    }

    private static View row(BatchDetailsActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        int i = rows(activity).indexOf(title);
        return list.getChildAt(i);
    }

    @Test
    public void tutorBrowsesSearchesHidesAndDeletesVideos() {
        SeedLogin.as("9876500001");
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openResources(activity);
                assertEquals(List.of("Geometry notes", "Algebra notes", "Triangles revision", "Linear equations"), rows(activity));
                assertEquals("Total (4)", ((TextView) activity.findViewById(R.id.tv_heading)).getText().toString());

                ((SearchView) activity.findViewById(R.id.search_view)).setQuery("tri", false);
                TestServer.waitFor(() -> rows(activity).equals(List.of("Triangles revision")));
                ((SearchView) activity.findViewById(R.id.search_view)).setQuery("", false);
                TestServer.waitFor(() -> rows(activity).size() == 4);

                View video = row(activity, "Linear equations");
                TextView visibility = video.findViewById(R.id.tv_resource_visibility);
                assertEquals("Hide", visibility.getText().toString());
                visibility.performClick();
                TestServer.waitFor(() -> activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().size() == 1);
                View dialog = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0).getView();
                dialog.findViewById(R.id.b_restriction_positive).performClick();
                TestServer.waitFor(() -> "Successfully made Inactive".equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(1, TestServer.get().find("resources", "301").get("isHidden").getAsInt());

                TestServer.waitFor(() -> rows(activity).size() == 4);
                row(activity, "Triangles revision").findViewById(R.id.tv_resource_delete).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(() -> TestServer.get().find("resources", "302") == null && rows(activity).size() == 3);
            });
        } finally {
            TestServer.get().find("resources", "301").addProperty("isHidden", 0);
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
                sheet.findViewById(R.id.tv_option_1).performClick();
                Intent editor = shadowOf(activity).getNextStartedActivity();
                assertEquals(NewFolderActivity.class.getName(), editor.getComponent().getClassName());
                assertEquals(3, editor.getIntExtra("PARAM_TYPE", 0));
                assertEquals("MATH10A", editor.getStringExtra("PARAM_BATCH_RESOURCE"));
                try (ActivityScenario<NewFolderActivity> folder = ActivityScenario.launch(editor)) {
                    folder.onActivity(screen -> {
                        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
                        form.getChildAt(1).performClick();
                        assertEquals("Enter a name", ((EditText) form.getChildAt(0)).getError().toString());
                        assertEquals(false, screen.isFinishing());
                        ((EditText) form.getChildAt(0)).setText("Mock papers");
                        form.getChildAt(1).performClick();
                        TestServer.waitFor(screen::isFinishing);
                    });
                }
                JsonElement created = null;
                for (JsonElement e : TestServer.get().collection("resource_folders")) {
                    if ("Mock papers".equals(e.getAsJsonObject().get("name").getAsString())) {
                        created = e;
                    }
                }
                assertEquals("MATH10A", created.getAsJsonObject().get("batchCode").getAsString());
                TestServer.get().collection("resource_folders").remove(created);
            });
        }
    }

    @Test
    public void studentsDoNotSeeHiddenVideosOrEditorControls() {
        SeedLogin.as("9876500002");
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(BatchOverviewTest.open("MATH10A"))) {
            scenario.onActivity(activity -> {
                openResources(activity);
                List<String> titles = rows(activity);
                assertEquals(false, titles.contains("Triangles revision"));
                assertEquals(View.GONE, row(activity, "Linear equations").findViewById(R.id.tv_resource_delete).getVisibility());
                assertEquals(View.GONE, activity.findViewById(R.id.layout_header).getVisibility());
                row(activity, "Algebra notes").performClick();
                assertEquals("co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity",
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            });
        }
    }
}
