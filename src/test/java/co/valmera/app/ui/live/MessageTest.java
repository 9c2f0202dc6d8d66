/*
 * Drives the live-class chat under Robolectric against the test server. The first test logs in as
 * the tutor, launches GoLiveActivity for class 506 and captures the chat intent it starts for a
 * result. It then runs MessageActivity with a LivePeers student on channel live_506, covering sent
 * and received chat, the room tab's member count, an accepted raised hand, a reconnect through the
 * banner and a session-ended dialog. Finally it feeds the cancelled result back to GoLiveActivity
 * and checks that the server marks the class ended. The second test opens the chat directly as a
 * student and checks how a back press finishes it.
 */
package co.valmera.app.ui.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.live.ui.message.MessageActivity;
import co.valmera.app.ui.liveclass.ChatSingleton;
import co.valmera.app.ui.liveclass.events.SessionEndedEvent;
import co.valmera.kic.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static co.valmera.app.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live class's chat (MessageActivity), opened from GoLiveActivity, and the results GoLive reads. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @BeforeClass
    public static void server() {
        // TestServer.get is called once before the tests so the server is available. The returned
        // instance is not kept.
        TestServer.get();
    }

    @Test
    public void tutorChatsWithTheClassAndAnEndedClassIsEndedOnTheServer() throws Exception {
        // The tutor session and permissions are set before the live screen is launched, because
        // that screen starts with them.
        SeedLogin.as(SeedLogin.TUTOR);
        LivePeers.grantLivePermissions();
        // The live screen's scenario stays open for the whole test, so the chat's result can be
        // handed back to it at the end.
        try (ActivityScenario<GoLiveActivity> live = ActivityScenario.launch(GoLiveTest.liveIntent(506, true))) {
            // A one-element array lets the lambda pass the captured intent out, since lambdas may
            // only capture effectively final locals.
            Intent[] chat = new Intent[1];
            live.onActivity(activity -> {
                // The chat icon is tapped only after the shared chat client reports CONNECTED.
                waitFor(() -> "CONNECTED".equals(ChatSingleton.Companion.getInstance().getConnectionState()));
                activity.findViewById(R.id.ivChat).performClick();
                // Robolectric records the start instead of performing it. The intent and its
                // request code (the test expects 1313) are taken, so the test can launch the chat
                // itself and later return its result.
                ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
                assertEquals(1313, opened.requestCode);
                chat[0] = opened.intent;
            });
            // Student user 2 joins the same channel, live_506, so it receives whatever the tutor's
            // chat posts there.
            LivePeers student = new LivePeers("2", "live_506");
            // launchActivityForResult is needed so that scenario.getResult can be read once the
            // chat finishes.
            try (ActivityScenario<MessageActivity> scenario = ActivityScenario.launchActivityForResult(chat[0])) {
                scenario.onActivity(activity -> {
                    TabLayout tabs = activity.findViewById(R.id.tab_layout_message);
                    // A tutor's chat has two tabs; the student chat in the second test has one.
                    assertEquals(2, tabs.getTabCount());
                    waitFor(() -> activity.findViewById(R.id.rvChat) != null);
                    ((EditText) activity.findViewById(R.id.etMessage)).setText("Open page 12");
                    activity.findViewById(R.id.ivSend).performClick();
                    // The check matches by substring, so it passes even if the app wraps the text
                    // inside a larger message payload.
                    waitFor(() -> student.received.stream().anyMatch(m -> m.contains("Open page 12")));

                    student.say("{\"type\":\"CHAT\",\"text\":\"Done\",\"name\":\"Rohan Mehta\"}");
                    RecyclerView messages = activity.findViewById(R.id.rvChat);
                    // Two rows means the tutor's own message and then the student's reply, so the
                    // reply's sender is read from child 1.
                    waitFor(() -> messages.getChildCount() == 2);
                    assertEquals("Rohan Mehta", ((TextView) messages.getChildAt(1).findViewById(R.id.tvSender)).getText().toString());
                    // The room tab's label carries the member count: tutor plus student gives
                    // Room(2), and after the student leaves it drops to Room(1).
                    assertEquals("Room(2)", tabs.getTabAt(1).getText().toString());

                    // the room: a raised hand, accepted by the tutor
                    student.rtm.getRtmCallManager().sendLocalInvitation(student.rtm.getRtmCallManager().createLocalInvitation("1"), null);
                    tabs.getTabAt(1).select();
                    // The accept button appears in the room tab only after the tab is selected, so
                    // the wait checks that it exists and that it is shown.
                    waitFor(() -> activity.findViewById(R.id.bAcceptHand) != null && activity.findViewById(R.id.bAcceptHand).isShown());
                    assertEquals("Rohan Mehta", ((TextView) activity.findViewById(R.id.tvRaisedName)).getText().toString());
                    activity.findViewById(R.id.bAcceptHand).performClick();
                    // The count rises through the student's onLocalInvitationAccepted callback
                    // when the tutor taps accept.
                    waitFor(() -> student.handsAccepted == 1);
                    // The student leaving the channel is what brings the room label down to
                    // Room(1).
                    student.leave();
                    waitFor(() -> tabs.getTabAt(1).getText().toString().equals("Room(1)"));

                    // a lost connection: the banner offers a reconnect, and the class goes on
                    ChatSingleton.Companion.getInstance().loginRtm(null, 1, "live_506", true);
                    TextView banner = activity.findViewById(R.id.tv_internet_banner);
                    waitFor(() -> "Disconnected! Tap to Refresh".equals(banner.getText().toString()));
                    // Tapping the banner reconnects, and the banner text changes to Connected.
                    banner.performClick();
                    waitFor(() -> "Connected".equals(banner.getText().toString()));

                    // Posts a session-ended event with the reason kicked on the shared event bus.
                    // The screen answers with an alert whose message ends with the reason in
                    // parentheses.
                    ChatSingleton.Companion.getInstance().getEventBus().send(new SessionEndedEvent("kicked"));
                    waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                            && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
                    android.app.AlertDialog ended = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
                    assertEquals("Live session ended by tutor! (kicked)", ((TextView) ended.findViewById(android.R.id.message)).getText().toString());
                    // The positive button is what finishes the chat here.
                    ended.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    waitFor(activity::isFinishing);
                });
                // Ending through the dialog yields RESULT_CANCELED, while a back press in the
                // second test yields RESULT_OK.
                assertEquals(Activity.RESULT_CANCELED, scenario.getResult().getResultCode());
            }
            live.onActivity(activity -> {
                // Hands the cancelled result back to GoLiveActivity as if the chat had returned.
                // The test then waits until the server's status for class 506 reads ended.
                shadowOf(activity).receiveResult(chat[0], Activity.RESULT_CANCELED, null);
                waitFor(() -> "ended".equals(GoLiveTest.status("506")));
            });
        }
    }

    @Test
    public void backFromChatReturnsToTheClass() {
        // Builds the chat intent directly as a student, user 2, without going through
        // GoLiveActivity or a login.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MessageActivity.class)
                .putExtra("isTutor", false).putExtra("targetName", "live_x").putExtra("userId", 2);
        try (ActivityScenario<MessageActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            scenario.onActivity(activity -> {
                assertEquals(1, ((TabLayout) activity.findViewById(R.id.tab_layout_message)).getTabCount());
                activity.onBackPressed();
                // The back press finishes the activity straight away, and the result code is read
                // after the scenario has seen it finish.
                assertTrue(activity.isFinishing());
            });
            assertEquals(Activity.RESULT_OK, scenario.getResult().getResultCode());
        }
    }
}
