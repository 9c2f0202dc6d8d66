/*
 * Robolectric tests that launch JWPlayerActivity from intents and check three things: what the
 * player shows, what the activity writes to the shared TestServer, and what result it returns.
 * Each test builds an Intent, usually from byUrl plus restriction extras, and launches it with
 * ActivityScenario. It then polls with TestServer.waitFor until the player, the activity or the
 * server reaches the expected state. lastWith reads back the records the activity left in server
 * collections, which is why the server is created once in server() before any test runs. The first
 * test subscribes to the application's RxBus before launch. After the scenario closes, it runs
 * SubscriberUpdateService itself from the intent the activity started, because under Robolectric a
 * started service is only recorded, not run.
 */
package co.valmera.app.ui.common.jwplayer;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import app.shared.core.data.events.FinishEvent;
import app.shared.core.ui.common.dialogs.message.MessageDialog;
import app.shared.core.utils.events.VideoClosedEvent;
import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.videostore.content.ContentBaseModel;
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService;
import co.valmera.kic.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The JW player: a video by URL or by key, the view count and reports, the duration budget, sampling, the bus. */
@RunWith(RobolectricTestRunner.class)
public class JWPlayerActivityTest {
    @BeforeClass
    public static void server() {
        // Touches the shared server once before any test, so every launch below talks to it; the
        // returned instance is not kept.
        TestServer.get();
    }

    private static String videoUrl() {
        // The base comes from the valmera.base_url system property; if the property is unset,
        // concatenation turns it into the text "null" at the front of the URL.
        return System.getProperty("valmera.base_url") + "media/videos/501";
    }

    private static Intent byUrl() {
        // The extras of a full launch by URL: file, key, title, watermark, content id 501, course
        // id 7, type 1 and orientation "1". Tests add restriction or sampling extras on top of
        // this.
        return new Intent(ApplicationProvider.getApplicationContext(), JWPlayerActivity.class)
                .putExtra(JWPlayerActivity.PARAM_URL, videoUrl())
                .putExtra(JWPlayerActivity.PARAM_KEY, "jw501")
                .putExtra(JWPlayerActivity.PARAM_TITLE, "Algebra basics")
                .putExtra(JWPlayerActivity.PARAM_WATERMARK_LOGO, "https://valmera.test/logo.png")
                .putExtra(JWPlayerActivity.PARAM_CONTENT_ID, 501)
                .putExtra(JWPlayerActivity.PARAM_COURSE_ID, 7)
                .putExtra(JWPlayerActivity.PARAM_CONTENT_TYPE, 1)
                .putExtra(JWPlayerActivity.PARAM_VIDEO_ORIENTATION, "1");
    }

    /** The last record of a collection for video 501 whose field has the value, or null. */
    private static JsonObject lastWith(String collection, String field, String value) {
        // Each match overwrites found, so the last matching record in collection order wins, and
        // null comes back when nothing matches.
        JsonObject found = null;
        for (JsonElement e : TestServer.get().collection(collection)) {
            JsonObject o = e.getAsJsonObject();
            // The has and isJsonNull checks come first because get on a missing field gives null
            // and getAsString throws on JSON null. contentId is compared as text, so the number
            // 501 and the string "501" both match.
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)
                    && o.has("contentId") && o.get("contentId").getAsString().equals("501")) {
                found = o;
            }
        }
        return found;
    }

    @Test
    public void playsByUrlCountsTheViewAndReportsOnClose() {
        SeedLogin.as(SeedLogin.STUDENT);
        ValmeraApplication app = ApplicationProvider.getApplicationContext();
        List<Object> bus = new ArrayList<>();
        // Subscribing before launch captures every event the activity sends, including the
        // VideoClosedEvent sent when it is destroyed.
        app.getRxBus().getEvents().subscribe(bus::add);
        // Count and duration restrictions are on, with a budget of 600000 ms (ten minutes), far
        // more than this test plays, so the budget never stops playback here.
        Intent intent = byUrl().putExtra(JWPlayerActivity.PARAM_IS_COUNT_RESTRICTED, true)
                .putExtra(JWPlayerActivity.PARAM_IS_DURATION_RESTRICTED, true)
                .putExtra(JWPlayerActivity.PARAM_RESTRICT_DURATION, 600000L);
        // The remaining duration is read before playback so the last check can compare it with
        // what the server keeps after the view report.
        long available = TestServer.get().find("videos", "501").get("videoDurationAvailable").getAsLong();
        try (ActivityScenario<JWPlayerActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                JWPlayerView player = activity.findViewById(R.id.jwplayer);
                TestServer.waitFor(() -> player.getState() == PlayerState.PLAYING);
                assertEquals(videoUrl(), player.getConfig().getPlaylist().get(0).getFile());
                assertEquals("https://valmera.test/logo.png", player.getConfig().getLogoConfig().getFile());
                assertEquals("top-right", player.getConfig().getLogoConfig().getPosition());
                assertTrue(FirebaseAnalytics.getInstance(activity).getLoggedEvents().contains("JW First Frame"));
                // The view is counted 5 s after the first frame.
                TestServer.waitFor(() -> lastWith("video_updates", "activityType", "count") != null
                        && lastWith("video_stats", "mode", "1") != null);
                // The player's position in seconds goes to the stats in milliseconds.
                assertTrue(lastWith("video_stats", "mode", "1").get("positionMs").getAsLong() >= 1000);
                // Holds the activity open for more than another second of wall-clock time so that
                // watchedDuration in the closing report reaches at least 1000 ms.
                long start = System.currentTimeMillis();
                TestServer.waitFor(() -> System.currentTimeMillis() - start > 1000);
            });
        }
        // Leaving the try block closes the scenario and destroys the activity; only after that
        // must the bus hold a VideoClosedEvent.
        assertTrue(bus.stream().anyMatch(e -> e instanceof VideoClosedEvent));
        // Started services are read in order until one carries PARAM_SUBSCRIBER_DATA; other
        // service intents are skipped, and null means the activity started none.
        Intent update = shadowOf(app).getNextStartedService();
        while (update != null && !update.hasExtra("PARAM_SUBSCRIBER_DATA")) {
            update = shadowOf(app).getNextStartedService();
        }
        assertNotNull(update);
        // The collection size is taken before the service runs so the wait below can tell when the
        // new view record has arrived.
        int before = TestServer.get().collection("video_updates").size();
        // Runs the recorded update intent through a real service instance with flags 0 and start
        // id 1.
        Robolectric.buildService(SubscriberUpdateService.class, update).create().startCommand(0, 1);
        TestServer.waitFor(() -> TestServer.get().collection("video_updates").size() > before);
        JsonObject view = lastWith("video_updates", "activityType", "view");
        // For example, if available was 600000 and watched is 1500, the view record must carry
        // durationAvailable 598500.
        long watched = view.get("watchedDuration").getAsLong();
        assertTrue(watched >= 1000);
        // The server took the watched time off what the video has left.
        assertEquals(available - watched, view.get("durationAvailable").getAsLong());
        assertEquals("2", view.get("createdBy").getAsString());
    }

    @Test
    public void fetchesTheVideoByKey() {
        // Only a key and a content id are given, so the activity has to fetch the video by key; it
        // is expected to resolve to the same file URL that byUrl passes directly.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), JWPlayerActivity.class)
                .putExtra(JWPlayerActivity.PARAM_KEY, "jw501").putExtra(JWPlayerActivity.PARAM_CONTENT_ID, 501);
        try (ActivityScenario<JWPlayerActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                JWPlayerView player = activity.findViewById(R.id.jwplayer);
                TestServer.waitFor(() -> player.getConfig() != null);
                assertEquals(videoUrl(), player.getConfig().getPlaylist().get(0).getFile());
                // This launch, without an orientation extra, is also expected to open the player
                // in fullscreen.
                assertTrue(player.getFullscreen());
            });
        }
    }

    @Test
    public void unknownKeyClosesWithAnError() {
        // "missing" is a key for which the server holds no video, so the fetch fails.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), JWPlayerActivity.class)
                .putExtra(JWPlayerActivity.PARAM_KEY, "missing").putExtra(JWPlayerActivity.PARAM_CONTENT_ID, 501);
        try (ActivityScenario<JWPlayerActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                // The activity finishes on the failed fetch, and the error toast has to have been
                // shown by then.
                TestServer.waitFor(activity::isFinishing);
                assertEquals("Error fetching data!!\nTry again", ShadowToast.getTextOfLatestToast());
            });
        }
    }

    @Test
    public void durationBudgetEndsInTheMessageDialog() {
        // A budget of 800 ms runs out within the first second of playback.
        Intent intent = byUrl().putExtra(JWPlayerActivity.PARAM_IS_DURATION_RESTRICTED, true)
                .putExtra(JWPlayerActivity.PARAM_RESTRICT_DURATION, 800L);
        // launchActivityForResult is needed so that getResult can read the code the activity sets
        // when it finishes.
        try (ActivityScenario<JWPlayerActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            scenario.onActivity(activity -> {
                TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG) != null);
                JWPlayerView player = activity.findViewById(R.id.jwplayer);
                assertEquals(PlayerState.PAUSED, player.getState());
                Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG);
                // The negative button is hidden, so the positive button is the only way out;
                // clicking it pauses nothing further and finishes the activity with RESULT_OK.
                assertEquals(View.GONE, dialog.getView().findViewById(R.id.b_restriction_negative).getVisibility());
                dialog.getView().findViewById(R.id.b_restriction_positive).performClick();
                TestServer.waitFor(activity::isFinishing);
            });
            assertEquals(android.app.Activity.RESULT_OK, scenario.getResult().getResultCode());
        }
    }

    @Test
    public void samplingFromTheModelReturnsItsResult() {
        // The model is serialized with Gson into PARAM_CONTINUE_LEARNING_DETAIL, so the key, ids,
        // name and sampling settings (enabled 1, 800 ms) arrive as one JSON string instead of
        // separate extras.
        ContentBaseModel model = new ContentBaseModel();
        model.setId(501);
        model.setCourseId(7);
        model.setType(1);
        model.setName("Algebra basics");
        model.setVidKey("jw501");
        model.setSamplingEnabled(1);
        model.setSamplingDuration(800L);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), JWPlayerActivity.class)
                .putExtra(JWPlayerActivity.PARAM_CONTINUE_LEARNING_DETAIL, new Gson().toJson(model));
        try (ActivityScenario<JWPlayerActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            scenario.onActivity(activity -> {
                // The rotation icon turning visible shows that the player controls are up; at that
                // point the sampling label must end with "Free".
                TestServer.waitFor(() -> activity.findViewById(R.id.ivRotation).getVisibility() == View.VISIBLE);
                assertTrue(((android.widget.TextView) activity.findViewById(R.id.tvSamplingTime)).getText().toString().endsWith("Free"));
                TestServer.waitFor(activity::isFinishing);
            });
            // The result data must echo the sampling flag and the 800 ms duration taken from the
            // model.
            Intent result = scenario.getResult().getResultData();
            assertTrue(result.getBooleanExtra(JWPlayerActivity.PARAM_SAMPLING_ENABLED, false));
            assertEquals(800L, result.getLongExtra(JWPlayerActivity.PARAM_SAMPLING_DURATION, 0));
        }
    }

    @Test
    public void finishEventOnTheBusClosesThePlayer() {
        try (ActivityScenario<JWPlayerActivity> scenario = ActivityScenario.launch(byUrl())) {
            scenario.onActivity(activity -> {
                ((ValmeraApplication) activity.getApplication()).getRxBus().send(new FinishEvent());
                assertTrue(activity.isFinishing());
            });
        }
    }
}
