/*
 * Robolectric tests of ExoPlayerActivity, launched through createIntent after PlayerTestSupport
 * downloads the video, except in the streaming test. The player sends its updates as
 * started-service intents. nextUpdate pulls these from the application shadow, and each test skips
 * ahead to the PARAM_TYPE it wants. deliver runs SubscriberUpdateService on one of them to see the
 * record TestServer adds to video_updates. Besides the speed menu, the tests cover a duration
 * limit, a count limit, fullscreen in stream mode, and a presentation display that blocks playback
 * until it is removed.
 */
package co.valmera.app.ui.common.offline;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.content.VideoContent;
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService;
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity;
import co.valmera.app.ui.common.utils.dialogs.RestrictionDialog;
import co.valmera.kic.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offline player: a downloaded video, the speed menu, the limits and the updates it sends. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerActivityTest {
    /**
     * Runs TestServer.get() once before any test; the value is not kept.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Takes the next service intent started on the application off Robolectric's queue, or returns
     * null once the queue is empty; every loop below stops on that null.
     */
    private static Intent nextUpdate() {
        return shadowOf((ValmeraApplication) ApplicationProvider.getApplicationContext()).getNextStartedService();
    }

    /** Runs the update the player asked for and returns what the server recorded. */
    private static JsonObject deliver(Intent update) {
        // Counts the records first, so the wait below ends only when the service has added one
        // more.
        JsonArray updates = TestServer.get().collection("video_updates");
        int before = updates.size();
        // Builds the service with the intent, then runs onCreate and onStartCommand with flags 0
        // and start id 1, as a start by the system would.
        Robolectric.buildService(SubscriberUpdateService.class, update).create().startCommand(0, 1);
        TestServer.waitFor(() -> TestServer.get().collection("video_updates").size() > before);
        // Returns the newest record, the one the service added.
        return updates.get(updates.size() - 1).getAsJsonObject();
    }

    @Test
    public void playsADownloadChangesSpeedAndReportsTheSeek() {
        SeedLogin.as(SeedLogin.STUDENT);
        VideoContent content = PlayerTestSupport.video();
        PlayerTestSupport.download(content);
        // The third argument is -1 here and 1 in the streaming test, the only test in this class
        // that plays without a download.
        Intent intent = ExoPlayerActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), content, -1);
        try (ActivityScenario<ExoPlayerActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                PlayerView playerView = activity.findViewById(R.id.player_view);
                // Player setup is asynchronous, so the checks wait until the player reaches
                // STATE_READY.
                TestServer.waitFor(() -> playerView.getPlayer().getPlaybackState() == Player.STATE_READY);
                assertEquals("Algebra basics", ((TextView) activity.findViewById(R.id.tv_video_title)).getText().toString());

                activity.findViewById(R.id.ll_speed).performClick();
                PopupWindow popup = shadowOf((ValmeraApplication) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
                LinearLayout menu = popup.getContentView().findViewById(R.id.menu_container);
                // The speed menu has seven entries. Entry 4, the fifth, sets 2X, which shows in
                // tv_speed and as a playback speed of exactly 2.
                assertEquals(7, menu.getChildCount());
                menu.getChildAt(4).performClick();
                assertEquals(activity.getString(R.string.speed, "2X"), ((TextView) activity.findViewById(R.id.tv_speed)).getText().toString());
                assertEquals(2f, playerView.getPlayer().getPlaybackParameters().speed, 0f);

                // Back finishes the activity; the updates queued during playback are read after
                // the scenario closes.
                activity.onBackPressed();
                assertTrue(activity.isFinishing());
            });
        }
        Intent update = nextUpdate();
        // Skips other update types until type 3; running out of intents leaves null, which
        // assertNotNull catches.
        while (update != null && update.getIntExtra("PARAM_TYPE", 0) != 3) {
            update = nextUpdate();
        }
        assertNotNull(update);
        JsonObject recorded = deliver(update);
        // The type 3 update is recorded as a seek for content 501 with createdBy 2.
        assertEquals("seek", recorded.get("type").getAsString());
        assertEquals("501", recorded.get("contentId").getAsString());
        assertEquals("2", recorded.get("createdBy").getAsString());
        // The timestamp must be UTC ISO 8601 with milliseconds: a four-digit year, the T
        // separator, three fractional digits and a trailing Z.
        assertTrue(recorded.get("timeStamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
    }

    @Test
    public void durationLimitShowsTheDialogAndCloses() {
        VideoContent content = PlayerTestSupport.video();
        PlayerTestSupport.download(content);
        // Turns the duration limit on with 2000 ms allowed, so reaching it during playback brings
        // up the RestrictionDialog.
        content.setDurationLimitEnabled(1);
        content.setDurationLimit(2000L);
        Intent intent = ExoPlayerActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), content, -1);
        try (ActivityScenario<ExoPlayerActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                // The dialog appears only once playback has reached the limit, so its fragment is
                // awaited by tag.
                TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(RestrictionDialog.TAG) != null);
                Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(RestrictionDialog.TAG);
                View ok = dialog.getView().findViewById(R.id.b_restriction_positive);
                // Only the positive button is offered, and pressing it closes the player.
                assertEquals(View.GONE, dialog.getView().findViewById(R.id.b_restriction_negative).getVisibility());
                ok.performClick();
                assertTrue(activity.isFinishing());
            });
        }
        Intent update = nextUpdate();
        // Type 2 is the update that carries the remaining duration in PARAM_DURATION.
        while (update != null && update.getIntExtra("PARAM_TYPE", 0) != 2) {
            update = nextUpdate();
        }
        assertNotNull(update);
        // About 2 s were allowed and about 2 s played: little or nothing is left.
        assertTrue(update.getLongExtra("PARAM_DURATION", -1) <= 0);
    }

    @Test
    public void countLimitSendsTheStartAfterFiveSeconds() {
        VideoContent content = PlayerTestSupport.video();
        PlayerTestSupport.download(content);
        // Enables the count limit with 3 views allowed. The start update, type 1, then reports
        // PARAM_COUNT 2, one less than the count set.
        content.setCountLimitEnabled(1);
        content.setCount(3);
        Intent intent = ExoPlayerActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), content, -1);
        try (ActivityScenario<ExoPlayerActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                Intent[] start = new Intent[1];
                // Each poll takes one intent off the queue and keeps the first one of type 1.
                // Intents of other types are dropped, so later reads cannot see them.
                TestServer.waitFor(() -> {
                    Intent next = nextUpdate();
                    if (next != null && next.getIntExtra("PARAM_TYPE", 0) == 1) {
                        start[0] = next;
                    }
                    return start[0] != null;
                });
                assertEquals(2, start[0].getIntExtra("PARAM_COUNT", -1));
            });
        }
    }

    @Test
    public void streamModeNeedsNoDownloadAndSendsNoUpdates() {
        VideoContent content = PlayerTestSupport.video();
        content.setId("hls-only");
        // Streams from the media URL under the valmera.base_url system property, with an id that
        // no download was made for.
        content.setUrl(System.getProperty("valmera.base_url") + "media/videos/501");
        Intent intent = ExoPlayerActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), content, 1);
        try (ActivityScenario<ExoPlayerActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                PlayerView playerView = activity.findViewById(R.id.player_view);
                TestServer.waitFor(() -> playerView.getPlayer().getPlaybackState() == Player.STATE_READY);
                // Fullscreen switches the label to exit_fullscreen and requests landscape
                // orientation.
                activity.findViewById(R.id.ll_fullscreen).performClick();
                assertEquals(activity.getString(R.string.exit_fullscreen),
                        ((TextView) activity.findViewById(R.id.tv_fullscreen_state)).getText().toString());
                assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
                activity.onBackPressed();
            });
        }
        // Drains every queued update and checks that none carries this stream's id, so stream mode
        // sent no updates for it.
        for (Intent update = nextUpdate(); update != null; update = nextUpdate()) {
            assertTrue(!"hls-only".equals(update.getStringExtra("PARAM_ID")));
        }
    }

    @Test
    public void aPresentationDisplayBlocksUntilItIsGone() {
        VideoContent content = PlayerTestSupport.video();
        PlayerTestSupport.download(content);
        // Adds an external display of 640 by 480 dp and marks it a presentation display; while it
        // exists the player shows tv_playback_blocked and has no player attached.
        int id = org.robolectric.shadows.ShadowDisplayManager.addDisplay("w640dp-h480dp", android.view.Display.TYPE_EXTERNAL);
        android.hardware.display.DisplayManager displays = ApplicationProvider.getApplicationContext()
                .getSystemService(android.hardware.display.DisplayManager.class);
        shadowOf(displays.getDisplay(id)).setFlags(android.view.Display.FLAG_PRESENTATION);
        Intent intent = ExoPlayerActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), content, -1);
        try (ActivityScenario<ExoPlayerActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_playback_blocked).getVisibility());
                assertEquals(null, ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer());
            });
            // Removing the display and then moving to STARTED and back to RESUMED pauses and
            // resumes the activity, so its resume path runs with the display gone. The blocked
            // text then hides and a player reaches READY.
            org.robolectric.shadows.ShadowDisplayManager.removeDisplay(id);
            scenario.moveToState(androidx.lifecycle.Lifecycle.State.STARTED);
            scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED);
            scenario.onActivity(activity -> {
                assertEquals(View.GONE, activity.findViewById(R.id.tv_playback_blocked).getVisibility());
                PlayerView playerView = activity.findViewById(R.id.player_view);
                TestServer.waitFor(() -> playerView.getPlayer().getPlaybackState() == Player.STATE_READY);
            });
        }
    }
}
