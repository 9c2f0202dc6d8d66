/*
 * Exercises the student side of a web-hosted live class, seed class 508, against the test server.
 * startWebClass starts the session as the tutor, clears its stored signals, signs in the student
 * and returns the tutor's token. signal posts a typed signal for class 508 over HTTP with that
 * token, and the screen reacts through its SessionClient. launched waits until the stream's player
 * is playing, and options reads the poll list as text. The tests cover joining from the batch's
 * live card, polls and their results, mic, video, screen-share and tutor-left signals, leaving and
 * the service stop, lifecycle changes while reconnecting, the binding mapper's checks and
 * LiveClassService.
 */
package co.valmera.app.ui.openvidu;

import android.app.Notification;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import app.core.main.data.DataManager;
import app.core.main.databinding.ActivityLiveSessionBinding;
import app.core.main.databinding.ItemPollOptionBinding;
import co.valmera.app.DataBinderMapperImpl;
import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.live.GoLiveActivity;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.openvidu.ui.session.LiveClassService;
import co.valmera.app.ui.openvidu.ui.session.activities.LiveSessionActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchOverviewTest;
import co.valmera.kic.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonObject;
import main.app.base.live.session.ui.screen.viewmodel.LiveSessionViewModel;
import main.app.base.live.session.ui.screen.viewmodel.SessionClient;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static co.valmera.app.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student's class hosted on the web (seed class 508 of BT001): LiveSessionActivity from the
 * batch's live card, the web host's signals and its helpers; the live-class service and the binding
 * mapper.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {
    @BeforeClass
    public static void server() {
        // Touches the shared test server once before the tests run.
        TestServer.get();
    }

    /**
     * Two options are listed with index 1 before index 0. The screen shows them in index order, as
     * the later expected text [3 , 4 ] proves.
     */
    private static final String POLL = "{\"pollId\":\"p1\",\"sessionId\":\"508\",\"question\":\"2+2?\",\"duration\":30,"
            + "\"optionList\":[{\"index\":\"1\",\"text\":\"4\"},{\"index\":\"0\",\"text\":\"3\"}]}";

    /** The web host (the seed tutor) runs class 508 with no signals yet; the student is signed in. Returns the host's token. */
    private static String startWebClass() {
        DataManager tutor = SeedLogin.as(SeedLogin.TUTOR);
        tutor.getApi().startLiveSession(508).blockingGet();
        // Dropping the stored signals means signals posted by an earlier test on the same server
        // do not reach this session.
        TestServer.get().find("live_sessions", "508").remove("signals");
        // The token is read while still signed in as the tutor. The student login that follows is
        // the one the activity will use.
        String token = tutor.getAccessToken();
        SeedLogin.as(SeedLogin.STUDENT);
        return token;
    }

    /** The web host posts a signal of its class, as the web page does. */
    private static void signal(String host, String type, String data) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("data", data);
        // The base URL comes from the valmera.base_url system property, and the tutor's token is
        // sent as a Bearer header.
        Request request = new Request.Builder().url(System.getProperty("valmera.base_url") + "live_sessions/508/signals")
                .header("Authorization", "Bearer " + host)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any code other than 201, or an IOException, fails the test.
            assertEquals(201, response.code());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static LiveSessionActivity launched(ActivityScenario<LiveSessionActivity> scenario) {
        LiveSessionActivity[] activity = new LiveSessionActivity[1];
        // The instance is captured inside onActivity through a one-element array, because the
        // lambda may only capture effectively final locals.
        scenario.onActivity(a -> activity[0] = a);
        // Each test starts only once the stream is actually playing.
        waitFor(() -> LiveSessionActivity.Companion.getSimpleExoPlayer(activity[0]).isPlaying());
        return activity[0];
    }

    /** Each shown option's text and share, in the order shown. */
    private static List<String> options(LiveSessionActivity activity) {
        RecyclerView list = LiveSessionActivity.Companion.getBinding(activity).includePollLayout.optionRv;
        List<String> options = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row reads as option text, a space, then the percent. Before results arrive the
            // percent is empty, giving [3 , 4 ]; afterwards the same rows read [3 25%, 4 75%].
            options.add(((TextView) list.getChildAt(i).findViewById(R.id.tvOptionText)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tvOptionPercent)).getText());
        }
        return options;
    }

    @Test
    public void studentJoinsTheWebHostedClassFromTheLiveCardAndSeesTheHostsPoll() {
        String host = startWebClass();
        // Goes through the student's home and batch BT001 to get the batch-details intent, as a
        // user would.
        Intent[] next = {HomeSession.opensBatch(HomeSession.STUDENT, BatchOverviewTest.BT001)};
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(next[0])) {
            scenario.onActivity(activity -> {
                waitFor(() -> activity.findViewById(R.id.ll_live_stream) != null
                        && activity.findViewById(R.id.ll_live_stream).getVisibility() == View.VISIBLE);
                // The go-live button inside the live card is tapped, and the started intent is
                // recorded for the next step.
                activity.findViewById(R.id.ll_live_stream).findViewById(R.id.tv_go_live).performClick();
                next[0] = shadowOf(activity).getNextStartedActivity();
            });
        }
        try (ActivityScenario<GoLiveActivity> scenario = ActivityScenario.launch(next[0])) {
            scenario.onActivity(activity -> {
                // For this student, GoLiveActivity finishes on its own. The intent it started is
                // what opens LiveSessionActivity.
                waitFor(activity::isFinishing);
                next[0] = shadowOf(activity).getNextStartedActivity();
            });
        }
        try (ActivityScenario<LiveSessionActivity> scenario = ActivityScenario.launch(next[0])) {
            LiveSessionActivity activity = launched(scenario);
            ActivityLiveSessionBinding binding = LiveSessionActivity.Companion.getBinding(activity);
            SimpleExoPlayer player = LiveSessionActivity.Companion.getSimpleExoPlayer(activity);
            // the session's stream, the seed class's playlist of two 6 s segments, on the screen's player
            assertEquals(12_000, player.getDuration());
            // The same player instance drives the on-screen player view.
            assertSame(player, binding.playerView.getPlayer());
            // The poll panel stays hidden until a poll signal arrives.
            assertEquals(View.GONE, binding.includePollLayout.getRoot().getVisibility());

            signal(host, SessionClient.SIGNAL_POLL, POLL);
            waitFor(() -> options(activity).size() == 2);
            assertEquals(View.VISIBLE, binding.includePollLayout.getRoot().getVisibility());
            assertEquals("2+2?", binding.includePollLayout.questionTv.getText().toString());
            assertEquals("[3 , 4 ]", options(activity).toString());
            // Results are matched by index: index 1, shown as 4, gets 75, and index 0, shown as 3,
            // gets 25. The rows keep their order and render whole numbers, so the expected text is
            // [3 25%, 4 75%].
            signal(host, LiveSessionActivity.SIGNAL_POLL_RESULT, "[{\"index\":\"1\",\"percent\":75.0},{\"index\":\"0\",\"percent\":25.0}]");
            waitFor(() -> "[3 25%, 4 75%]".equals(options(activity).toString()));
        }
    }

    @Test
    public void hostsMicVideoScreenShareAndLeaveShowUntilTheStudentLeaves() {
        String host = startWebClass();
        Intent intent = LiveSessionActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), "508", "2");
        try (ActivityScenario<LiveSessionActivity> scenario = ActivityScenario.launch(intent)) {
            LiveSessionActivity activity = launched(scenario);
            ActivityLiveSessionBinding binding = LiveSessionActivity.Companion.getBinding(activity);
            // The loading indicator is already hidden once playback runs.
            assertEquals(View.GONE, binding.pbLoading.getVisibility());

            // one message bar for the mic: unmuting replaces the muted message
            signal(host, SessionClient.SIGNAL_AUDIO_MUTED, "true");
            waitFor(() -> HomeSession.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.tutor_muted_mic)));
            signal(host, SessionClient.SIGNAL_AUDIO_MUTED, "false");
            waitFor(() -> HomeSession.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.tutor_unmuted_mic)));
            assertFalse(HomeSession.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.tutor_muted_mic)));

            signal(host, SessionClient.SIGNAL_VIDEO_MUTED, "true");
            // A video mute is shown in its own label rather than in the message bar used for the
            // mic.
            waitFor(() -> binding.tvVideoMuted.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.tutor_muted_video), binding.tvVideoMuted.getText().toString());
            signal(host, SessionClient.SIGNAL_VIDEO_MUTED, "false");
            waitFor(() -> binding.tvVideoMuted.getVisibility() == View.GONE);

            // the controls hide while the host shares its screen, and come back a second after
            signal(host, SessionClient.SIGNAL_SCREEN_SHARE, "true");
            waitFor(activity::isScreenShared);
            assertEquals(View.GONE, binding.llControls.getVisibility());
            signal(host, SessionClient.SIGNAL_SCREEN_SHARE, "false");
            waitFor(() -> !activity.isScreenShared());
            // The controls are checked as soon as screen sharing is off.
            assertEquals(View.VISIBLE, binding.llControls.getVisibility());

            // the host's presence known, its leave is told
            signal(host, SessionClient.SIGNAL_TUTOR_JOINED, "");
            signal(host, SessionClient.SIGNAL_TUTOR_LEFT, "");
            // The tutor-left message comes as a toast, checked against the app's own string.
            waitFor(() -> activity.getString(R.string.tutor_left_session).equals(ShadowToast.getTextOfLatestToast()));

            // Opening the screen started LiveClassService, and Robolectric recorded that start on
            // the activity.
            Intent service = shadowOf(activity).getNextStartedService();
            assertEquals(LiveClassService.class.getName(), service.getComponent().getClassName());
            binding.ivLeave.performClick();
            // Leaving clears the static session client held by LiveSessionViewModel and finishes
            // the screen.
            assertNull(LiveSessionViewModel.Companion.getSessionClient());
            assertTrue(activity.isFinishing());
        }
        // After the scenario closes, the service stop shows up on the application as a
        // started-service intent with the STOP action.
        Intent stop = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedService();
        assertEquals("STOP", stop.getAction());
    }

    @Test
    public void whileReconnectingLeavingTheScreenKeepsTheStreamAndThePollOtherwiseStopsAndClearsThem() {
        String host = startWebClass();
        Intent intent = LiveSessionActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), "508", "2");
        // Holds the server's stored session object, so the test can change its status directly.
        JsonObject session = TestServer.get().find("live_sessions", "508");
        try (ActivityScenario<LiveSessionActivity> scenario = ActivityScenario.launch(intent)) {
            LiveSessionActivity activity = launched(scenario);
            SimpleExoPlayer player = LiveSessionActivity.Companion.getSimpleExoPlayer(activity);
            SessionClient client = LiveSessionViewModel.Companion.getSessionClient();
            signal(host, SessionClient.SIGNAL_POLL, POLL);
            waitFor(() -> options(activity).size() == 2);

            // the class's server stops answering: the client reconnects
            session.addProperty("status", "scheduled");
            // The client's own state is polled rather than the screen.
            waitFor(() -> "RECONNECTING".equals(client.getState()));
            // Moving from RESUMED to STARTED runs onPause, and RESUMED then runs onResume. While
            // reconnecting, both the player and the poll survive this.
            scenario.moveToState(Lifecycle.State.STARTED);
            scenario.moveToState(Lifecycle.State.RESUMED);
            assertTrue(player.isPlaying());
            assertEquals(2, activity.getPollOptions().size());
            assertEquals(View.VISIBLE, LiveSessionActivity.Companion.getBinding(activity).includePollLayout.getRoot().getVisibility());

            session.addProperty("status", "live");
            // Setting the status back to live lets the client reach CONNECTED with the stream
            // playing again.
            waitFor(() -> "CONNECTED".equals(client.getState()) && player.isPlaying());
            scenario.moveToState(Lifecycle.State.STARTED);
            // Once connected, the same pause stops the player, leaving it in STATE_IDLE.
            assertEquals(Player.STATE_IDLE, player.getPlaybackState());
            scenario.moveToState(Lifecycle.State.RESUMED);
            // After the resume, the poll options are cleared, the screen is pending and the poll
            // panel is hidden.
            assertTrue(activity.getPollOptions().isEmpty());
            assertTrue(activity.isPendingState());
            assertEquals(View.GONE, LiveSessionActivity.Companion.getBinding(activity).includePollLayout.getRoot().getVisibility());
        } finally {
            // The status is restored even when an assertion fails, so later tests see a live class
            // 508.
            session.addProperty("status", "live");
        }
    }

    @Test
    public void mapperBindsOnlyTaggedLayoutsOfItsOwn() {
        LayoutInflater inflater = LayoutInflater.from(ApplicationProvider.getApplicationContext());
        // Inflating through DataBindingUtil returns the generated binding for the poll-option
        // layout.
        ItemPollOptionBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_poll_option, null, false);
        assertTrue(binding instanceof ItemPollOptionBinding);

        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View other = inflater.inflate(R.layout.item_poll_result, null, false);
        try {
            // A view inflated from item_poll_result but asked for as item_poll_option is rejected
            // with IllegalArgumentException.
            mapper.getDataBinder(null, other, R.layout.item_poll_option);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A bare FrameLayout with no layout tag also makes the mapper throw.
            mapper.getDataBinder(null, new FrameLayout(ApplicationProvider.getApplicationContext()), R.layout.item_poll_option);
            fail();
        } catch (RuntimeException expected) {
        }
        // A layout id the mapper does not handle returns null instead of throwing.
        assertNull(mapper.getDataBinder(null, other, R.layout.activity_login_landing));
    }

    @Test
    public void serviceKeepsItsNotificationUntilStopped() {
        // create runs onCreate, and the service puts itself in the foreground with its
        // notification there.
        ServiceController<LiveClassService> controller = Robolectric.buildService(LiveClassService.class).create();
        LiveClassService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Live class in progress...", shadowOf(notification).getContentTitle().toString());
        LiveClassService.LocalBinder binder = (LiveClassService.LocalBinder) service.onBind(new Intent());
        assertSame(service, binder.getService());

        // An intent with any other action leaves the service running. Only the action from
        // getStopAction stops it and drops it from the foreground.
        service.onStartCommand(new Intent("OTHER"), 0, 1);
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.onStartCommand(new Intent(service.getStopAction()), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
