/*
 * Robolectric tests of OnlineExoPlayerActivity, streaming videos from URLs under the
 * valmera.base_url system property. Four tests start from content() and launch through intent().
 * Three of them change the id to 601, 602 or 603, so lastWith can tell their records apart in
 * TestServer's video_updates and video_stats collections. Besides playback and the view, count and
 * stats records, the tests cover several more cases. These are picture-in-picture from the
 * settings stored in the blocked_packages preferences, and a deep link that plays a timed sample
 * and reports it in the result. The rest are the quality menu's track override, a deep link
 * without a URL, and an installed blocked package that stops playback.
 */
package co.valmera.app.ui.common.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.data.model.videostore.content.ContentBaseModel;
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity;
import co.valmera.kic.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online player: streaming from the server stand-in, its reports, sampling by deep link, blocked apps. */
@RunWith(RobolectricTestRunner.class)
public class OnlineExoPlayerActivityTest {
    /**
     * Runs TestServer.get() once before any test; the value is not kept.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Base content for these tests: id 501 in course 7, type 1, named Algebra basics, with -1 for
     * both the view count and duration limits. Tests that need a limit set a positive value.
     */
    private static ContentBaseModel content() {
        ContentBaseModel content = new ContentBaseModel();
        content.setId(501);
        content.setCourseId(7);
        content.setType(1);
        content.setName("Algebra basics");
        content.setUrl(System.getProperty("valmera.base_url") + "media/videos/501");
        content.setVideoMaxCount(-1);
        content.setVideoMaxDuration(-1L);
        return content;
    }

    private static Intent intent(ContentBaseModel content) {
        // The last two arguments are mp4 and true here; the quality test passes null in place of
        // mp4.
        return OnlineExoPlayerActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), content, -1, "mp4", true);
    }

    /** The last record of a collection for the content whose field has the value, or null. */
    private static JsonObject lastWith(String collection, int contentId, String field, String value) {
        // found is overwritten on each match, so the last match in collection order wins. Values
        // are compared as strings, so both a number 601 and a string 601 match. Any record that
        // has the field must also carry contentId.
        JsonObject found = null;
        for (JsonElement e : TestServer.get().collection(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)
                    && o.get("contentId").getAsString().equals(String.valueOf(contentId))) {
                found = o;
            }
        }
        return found;
    }

    @Test
    public void streamsAndReportsTheViewOnBack() {
        SeedLogin.as(SeedLogin.STUDENT);
        ContentBaseModel content = content();
        content.setId(601);
        content.setVideoMaxDuration(60000L);
        content.setVideoDurationAvailable(60000L);
        // launchActivityForResult is used so getResult can read what pressing back sets.
        try (ActivityScenario<OnlineExoPlayerActivity> scenario = ActivityScenario.launchActivityForResult(intent(content))) {
            scenario.onActivity(activity -> {
                PlayerView playerView = activity.findViewById(R.id.player_view);
                TestServer.waitFor(() -> playerView.getPlayer().getPlaybackState() == Player.STATE_READY);
                // Once ready, the blank overlay is hidden and the title shows the content name.
                assertEquals(View.GONE, activity.findViewById(R.id.blank_view).getVisibility());
                assertEquals("Algebra basics", ((TextView) activity.findViewById(R.id.tv_video_title)).getText().toString());
                // The presenter stored the server's player settings.
                TestServer.waitFor(() -> activity.getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
                        .getBoolean("pip_enabled", false));
                // The stored blocked list holds the screen recorder package that the last test
                // installs.
                assertTrue(activity.getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
                        .getString("packages", "").contains("com.example.screenrecorder"));
                // The server allows picture-in-picture: leaving the screen keeps the video in a small window.
                shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
                // callActivityOnUserLeaving runs the user-leave hint, as leaving by Home would;
                // with the system feature enabled, the activity enters picture-in-picture.
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(activity);
                assertTrue(activity.isInPictureInPictureMode());
                // Waits about 2.5 s of wall-clock time through waitFor so real playback time
                // builds up; the stats check below needs at least 1000 ms watched.
                long start = System.currentTimeMillis();
                TestServer.waitFor(() -> System.currentTimeMillis() - start > 2500);
                activity.onBackPressed();
            });
            // Back returns RESULT_OK. Because the sampling flag defaults to true here, the
            // activity must set it to false for the check to pass.
            assertEquals(Activity.RESULT_OK, scenario.getResult().getResultCode());
            assertFalse(scenario.getResult().getResultData().getBooleanExtra("PARAM_SAMPLING_ENABLED", true));
        }
        // The reports arrive asynchronously after the activity closes, so the test waits for both
        // a view update and a mode 2 stats record for 601.
        TestServer.waitFor(() -> lastWith("video_updates", 601, "activityType", "view") != null
                && lastWith("video_stats", 601, "mode", "2") != null);
        JsonObject view = lastWith("video_updates", 601, "activityType", "view");
        // The view record carries course 7 from content() and createdBy 2.
        assertEquals(7, view.get("courseId").getAsInt());
        assertEquals("2", view.get("createdBy").getAsString());
        boolean watched = false;
        // Any stats record for 601 with at least 1000 ms watched counts, not only the last one.
        for (JsonElement e : TestServer.get().collection("video_stats")) {
            JsonObject o = e.getAsJsonObject();
            watched |= o.get("contentId").getAsString().equals("601") && o.get("watchedMs").getAsLong() >= 1000;
        }
        assertTrue(watched);
    }

    @Test
    public void countLimitReportsACountAfterFiveSeconds() {
        ContentBaseModel content = content();
        content.setId(602);
        // With 3 views allowed, playing reports a count update, and the mode 1 stats record then
        // holds a count of 1.
        content.setVideoMaxCount(3);
        try (ActivityScenario<OnlineExoPlayerActivity> scenario = ActivityScenario.launchActivityForResult(intent(content))) {
            // The wait runs inside onActivity, so the activity stays alive until the count update
            // is recorded.
            scenario.onActivity(activity -> TestServer.waitFor(() -> lastWith("video_updates", 602, "activityType", "count") != null));
        }
        JsonObject stats = lastWith("video_stats", 602, "mode", "1");
        assertNotNull(stats);
        assertEquals(1, stats.get("count").getAsInt());
    }

    @Test
    public void deepLinkPlaysASampleUntilItsLength() {
        String url = System.getProperty("valmera.base_url") + "media/videos/502";
        // The link's path is play, video, the media URL in Base64, the title, and the sample
        // length of 3000 ms. NO_WRAP keeps line breaks out of the Base64 segment. appendPath
        // encodes the space in the title, and the title view shows it decoded.
        Uri link = new Uri.Builder().scheme("https").authority("valmera.test").appendPath("play")
                .appendPath("video").appendPath(Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .appendPath("Sample lesson").appendPath("3000").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, link)
                .setComponent(new ComponentName(ApplicationProvider.getApplicationContext(), OnlineExoPlayerActivity.class));
        try (ActivityScenario<OnlineExoPlayerActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            scenario.onActivity(activity -> {
                PlayerView playerView = activity.findViewById(R.id.player_view);
                TestServer.waitFor(() -> playerView.getPlayer().getPlaybackState() == Player.STATE_READY);
                // The stream's length comes from its playlist (two 6 s segments).
                assertEquals(12000L, playerView.getPlayer().getDuration());
                assertEquals("Sample lesson", ((TextView) activity.findViewById(R.id.tv_video_title)).getText().toString());
                // In sample mode the seek bar and the speed control are hidden.
                assertEquals(View.GONE, activity.findViewById(R.id.exo_progress).getVisibility());
                assertEquals(View.GONE, activity.findViewById(R.id.ll_speed).getVisibility());
                long before = playerView.getPlayer().getCurrentPosition();
                activity.findViewById(R.id.exo_ffwd).performClick();
                assertTrue(playerView.getPlayer().getCurrentPosition() < before + 15000);
                TextView left = activity.findViewById(R.id.tv_left_time);
                // The left-time text switches to a Free label during the sample; it is awaited
                // because it updates as playback runs.
                TestServer.waitFor(() -> left.getText().toString().startsWith("Free"));
                assertEquals(View.VISIBLE, left.getVisibility());
                // The activity closes itself at the end of the sample, by which point playback is
                // at or past 3000 ms.
                TestServer.waitFor(activity::isFinishing);
                assertTrue(playerView.getPlayer().getCurrentPosition() >= 3000);
            });
            Intent result = scenario.getResult().getResultData();
            // The result reports sampling on, with the 3000 ms length from the link. The flag
            // defaults to false here, so the activity must set it to true.
            assertTrue(result.getBooleanExtra("PARAM_SAMPLING_ENABLED", false));
            assertEquals(3000L, result.getLongExtra("PARAM_SAMPLING_DURATION", 0));
        }
    }

    @Test
    public void qualityMenuSelectsAVariant() {
        ContentBaseModel content = content();
        content.setId(603);
        content.setUrl(System.getProperty("valmera.base_url") + "media/videos/503");
        // URL 503 with null as the format argument gives a stream whose quality control is shown.
        Intent intent = OnlineExoPlayerActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), content, -1, null, true);
        try (ActivityScenario<OnlineExoPlayerActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                PlayerView playerView = activity.findViewById(R.id.player_view);
                TestServer.waitFor(() -> playerView.getPlayer().getPlaybackState() == Player.STATE_READY);
                assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_quality).getVisibility());
                activity.findViewById(R.id.ll_quality).performClick();
                PopupWindow popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
                LinearLayout menu = popup.getContentView().findViewById(R.id.menu_container);
                // The menu has two entries; entry 1 is the 1280 x 720 variant.
                assertEquals(2, menu.getChildCount());
                assertEquals("1280 x 720", ((TextView) menu.getChildAt(1)).getText().toString());
                menu.getChildAt(1).performClick();
                // Reads the override the click set for renderer 0 on its current track groups; in
                // this stream, track index 1 matches menu entry 1.
                DefaultTrackSelector selector = (DefaultTrackSelector) ((SimpleExoPlayer) playerView.getPlayer()).getTrackSelector();
                DefaultTrackSelector.SelectionOverride chosen = selector.getParameters()
                        .getSelectionOverride(0, selector.getCurrentMappedTrackInfo().getTrackGroups(0));
                assertEquals(1, chosen.tracks[0]);
            });
        }
    }

    @Test
    public void deepLinkWithoutAUrlCloses() {
        // A view intent for the play path with nothing after it carries no video URL, so the
        // launch shows the Error loading!! toast.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://valmera.test/play"))
                .setComponent(new ComponentName(ApplicationProvider.getApplicationContext(), OnlineExoPlayerActivity.class));
        try (ActivityScenario<OnlineExoPlayerActivity> scenario = ActivityScenario.launch(intent)) {
            assertEquals("Error loading!!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void blockedAppStopsPlayback() {
        // Installs a package with the same name that the stored blocked list holds; launching the
        // player then shows a dialog naming it.
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.example.screenrecorder";
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).installPackage(recorder);
        try (ActivityScenario<OnlineExoPlayerActivity> scenario = ActivityScenario.launch(intent(content()))) {
            scenario.onActivity(activity -> {
                TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(shadowOf(dialog).getMessage().toString().contains("com.example.screenrecorder"));
                // The player still exists but has playWhenReady false, and a recording event has
                // been logged.
                assertFalse(((PlayerView) activity.findViewById(R.id.player_view)).getPlayer().getPlayWhenReady());
                assertTrue(FirebaseAnalytics.getInstance(activity).getLoggedEvents().contains("recording"));
                // Confirming the dialog closes the activity.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(activity::isFinishing);
            });
        }
    }
}
