package co.valmera.app.ui.openvidu;

import android.app.Notification;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import app.core.main.databinding.ActivityLiveSessionBinding;
import app.core.main.databinding.ItemPollOptionBinding;
import co.valmera.app.DataBinderMapperImpl;
import co.valmera.app.ui.openvidu.ui.session.LiveClassService;
import co.valmera.app.ui.openvidu.ui.session.activities.LiveSessionActivity;
import co.valmera.kic.R;
import com.google.android.exoplayer2.Player;
import main.app.base.live.session.ui.screen.viewmodel.LiveSessionViewModel;
import main.app.base.live.session.ui.screen.viewmodel.SessionClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static co.valmera.app.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The student's WebRTC session screen and its helpers, the live-class service and the binding mapper. */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {
    private static final String SESSION = "{\"pollId\":\"p1\",\"sessionId\":\"s1\",\"question\":\"2+2?\",\"duration\":30,"
            + "\"optionList\":[{\"index\":\"1\",\"text\":\"4\"},{\"index\":\"0\",\"text\":\"3\"}]}";

    @Test
    public void studentFollowsTheTutorsSignalsAndLeaves() {
        Intent intent = LiveSessionActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), "s1", "2");
        try (ActivityScenario<LiveSessionActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                waitFor(() -> "CONNECTED".equals(LiveSessionViewModel.Companion.getSessionClient().getState()));
                SessionClient client = LiveSessionViewModel.Companion.getSessionClient();
                ActivityLiveSessionBinding binding = LiveSessionActivity.Companion.getBinding(activity);
                assertEquals(View.GONE, binding.pbLoading.getVisibility());

                client.onSignal(SessionClient.SIGNAL_VIDEO_MUTED, "true");
                waitFor(() -> binding.tvVideoMuted.getVisibility() == View.VISIBLE);
                assertEquals(activity.getString(R.string.tutor_muted_video), binding.tvVideoMuted.getText().toString());
                client.onSignal(SessionClient.SIGNAL_VIDEO_MUTED, "false");
                waitFor(() -> binding.tvVideoMuted.getVisibility() == View.GONE);

                client.onSignal(SessionClient.SIGNAL_POLL, SESSION);
                assertEquals("0", activity.getPollOptions().get(0).getIndex());
                client.onSignal(LiveSessionActivity.SIGNAL_POLL_RESULT, "[{\"index\":\"1\",\"percent\":75.0}]");
                assertEquals(75f, activity.getPollOptions().get(1).getPercent(), 0f);

                // presence unknown: no toast; an explicit "left" shows it
                client.onSignal("tutorJoined", "");
                client.onSignal(SessionClient.SIGNAL_TUTOR_LEFT, "");
                assertEquals(activity.getString(R.string.tutor_left_session), ShadowToast.getTextOfLatestToast());

                Intent service = shadowOf(activity).getNextStartedService();
                assertEquals(LiveClassService.class.getName(), service.getComponent().getClassName());

                binding.ivLeave.performClick();
                assertNull(LiveSessionViewModel.Companion.getSessionClient());
                assertTrue(activity.isFinishing());
            });
        }
        Intent stop = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedService();
        assertEquals("STOP", stop.getAction());
    }

    @Test
    public void reconnectKeepsPlayerAndPollsButScreenShareEndRestoresControls() {
        Intent intent = LiveSessionActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), "s2", "2");
        try (ActivityScenario<LiveSessionActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                waitFor(() -> LiveSessionViewModel.Companion.getSessionClient() != null
                        && "CONNECTED".equals(LiveSessionViewModel.Companion.getSessionClient().getState()));
                SessionClient client = LiveSessionViewModel.Companion.getSessionClient();
                client.onSignal(SessionClient.SIGNAL_POLL, SESSION);
                LiveSessionActivity.Companion.getSimpleExoPlayer(activity).setPlayWhenReady(true);
                LiveSessionActivity.Companion.setPendingState(activity, false);
                client.onSignal(SessionClient.SIGNAL_RECONNECTING, "");
            });
            scenario.moveToState(androidx.lifecycle.Lifecycle.State.STARTED);
            scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED);
            scenario.onActivity(activity -> {
                assertTrue(LiveSessionActivity.Companion.getSimpleExoPlayer(activity).getPlayWhenReady());
                assertEquals(2, activity.getPollOptions().size());
                assertFalse(activity.isPendingState());

                ActivityLiveSessionBinding binding = LiveSessionActivity.Companion.getBinding(activity);
                SessionClient client = LiveSessionViewModel.Companion.getSessionClient();
                client.onSignal(SessionClient.SIGNAL_SCREEN_SHARE, "true");
                assertEquals(View.GONE, binding.llControls.getVisibility());
                client.onSignal(SessionClient.SIGNAL_SCREEN_SHARE, "false");
                waitFor(() -> !activity.isScreenShared());
                assertEquals(View.VISIBLE, binding.llControls.getVisibility());
            });
        }
    }

    @Test
    public void mapperBindsOnlyTaggedLayoutsOfItsOwn() {
        LayoutInflater inflater = LayoutInflater.from(ApplicationProvider.getApplicationContext());
        ItemPollOptionBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_poll_option, null, false);
        assertTrue(binding instanceof ItemPollOptionBinding);

        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View other = inflater.inflate(R.layout.item_poll_result, null, false);
        try {
            mapper.getDataBinder(null, other, R.layout.item_poll_option);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            mapper.getDataBinder(null, new FrameLayout(ApplicationProvider.getApplicationContext()), R.layout.item_poll_option);
            fail();
        } catch (RuntimeException expected) {
        }
        assertNull(mapper.getDataBinder(null, other, R.layout.activity_login_landing));
    }

    @Test
    public void serviceKeepsItsNotificationUntilStopped() {
        ServiceController<LiveClassService> controller = Robolectric.buildService(LiveClassService.class).create();
        LiveClassService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Live class in progress...", shadowOf(notification).getContentTitle().toString());
        LiveClassService.LocalBinder binder = (LiveClassService.LocalBinder) service.onBind(new Intent());
        assertSame(service, binder.getService());

        service.onStartCommand(new Intent("OTHER"), 0, 1);
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.onStartCommand(new Intent(service.getStopAction()), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
