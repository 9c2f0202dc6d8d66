/*
 * Robolectric tests that drive the live-class screens (GoLiveActivity, BatchDetailsActivity and
 * AgoraLiveClassesActivity) against the in-process TestServer, whose live_sessions and
 * live_attendance collections the tests read and edit directly. Each test signs in through
 * SeedLogin, launches a screen with ActivityScenario, and uses waitFor to poll until asynchronous
 * results appear. LivePeers joins the same channel as the other side of the class, sending
 * messages and recording the ones it receives. Intents captured from one scenario are relaunched
 * in the next, so a flow such as batch card, class form and GoLive is followed screen by screen.
 * Tests that add sessions or change them undo this in a finally block, because the server's
 * collections are shared by every test.
 */
package co.valmera.app.ui.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import app.core.main.data.DataManager;
import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog;
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity;
import co.valmera.app.ui.live.ui.StudentVideoGridContainer;
import co.valmera.app.ui.live.ui.VideoGridContainer;
import co.valmera.app.ui.liveclass.ChatSingleton;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchOverviewTest;
import co.valmera.kic.R;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static co.valmera.app.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live classes on GoLiveActivity: the tutor's, the student's, the countdown, and who is turned away; a batch's live card and its classes. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {
    /**
     * Calls TestServer.get() once before any test, so the server exists before the first activity
     * makes a request. The helpers below also reach it through TestServer.get().
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Only the session id and the tutor flag vary. The other arguments to the companion builder
     * are fixed at true, null and false in every test.
     */
    static Intent liveIntent(int sessionId, boolean tutor) {
        return GoLiveActivity.Companion.buildLiveIntent(ApplicationProvider.getApplicationContext(), sessionId, true, null, tutor, false);
    }

    /**
     * Reads the raw "status" field of the session from the server's collection. The tests poll it
     * for "live" or "ended" to confirm that a button press reached the backend.
     */
    static String status(String sessionId) {
        return TestServer.get().find("live_sessions", sessionId).get("status").getAsString();
    }

    /**
     * Returns null unless the newest dialog is an AlertDialog that is still showing. A dismissed
     * earlier alert therefore does not satisfy waitFor(() -> latestAlert() != null).
     */
    static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * The tutor goes live on session 504, a student peer joins and raises a hand, the tutor mutes,
     * and then ends the class.
     */
    @Test
    public void tutorGoesLiveSeesTheClassAndEndsIt() throws Exception {
        SeedLogin.as(SeedLogin.TUTOR);
        LivePeers.grantLivePermissions();
        try (ActivityScenario<GoLiveActivity> scenario = ActivityScenario.launch(liveIntent(504, true))) {
            scenario.onActivity(activity -> {
                // Both conditions must hold before going on: the server marks the session live,
                // and the chat connection is up. The peer's invitation below relies on the
                // connection.
                waitFor(() -> "live".equals(status("504")) && "CONNECTED".equals(ChatSingleton.Companion.getInstance().getConnectionState()));
                VideoGridContainer tutorGrid = activity.findViewById(R.id.live_video_grid_layout_tutor);
                // In the tutor grid, the tutor's own local video is listed under uid 0.
                assertEquals("[0]", tutorGrid.getUids().toString());
                assertEquals(activity.getString(R.string.going_live_now), ((TextView) activity.findViewById(R.id.tvTextShow)).getText().toString());
            });
            // A peer with uid "2" joins channel live_504. Its arrival is what raises the attendee
            // count to "1".
            LivePeers student = new LivePeers("2", "live_504");
            scenario.onActivity(activity -> {
                TextView count = activity.findViewById(R.id.tvAttendiesCount);
                waitFor(() -> "1".equals(count.getText().toString()));
                // The peer sends a call invitation to uid "1", which is how a hand is raised. The
                // wait that follows checks that "2" is listed in raisedHands.
                student.rtm.getRtmCallManager().sendLocalInvitation(student.rtm.getRtmCallManager().createLocalInvitation("1"), null);
                waitFor(() -> ChatSingleton.Companion.getInstance().getRaisedHands().contains("2"));

                // Muting has two effects that are checked separately: a toast appears and the RTC
                // engine's local audio is muted.
                activity.findViewById(R.id.live_btn_mute_audio).performClick();
                assertEquals("Mic disabled!", ShadowToast.getTextOfLatestToast());
                assertTrue(activity.getRtcEngine().isLocalAudioMuted());

                activity.findViewById(R.id.live_btn_end_session).performClick();
                // Ending needs confirmation. Pressing the positive button of the alert is what
                // ends the session on the server.
                latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitFor(() -> "ended".equals(status("504")) && activity.isFinishing());
                // The peer must receive a SESSION_ENDED message, which shows the end was broadcast
                // and not only saved.
                waitFor(() -> student.received.stream().anyMatch(m -> m.contains("SESSION_ENDED")));
                assertTrue(CleverTapAPI.getDefaultInstance(activity).getPushedEvents().contains("Live class end click"));
            });
            // The peer leaves the channel after the activity checks have finished.
            student.leave();
        }
    }

    /**
     * Copies session 505 as 507 on batch 101, so the card of batch MATH10A has a class to open.
     * The copy is removed in finally.
     */
    @Test
    public void batchLiveCardOpensTheTutorsClass() {
        SeedLogin.as(SeedLogin.TUTOR);
        com.google.gson.JsonObject session = TestServer.get().find("live_sessions", "505").deepCopy();
        session.addProperty("id", "507");
        session.addProperty("batchId", "101");
        TestServer.get().collection("live_sessions").add(session);
        Intent batch = new Intent(ApplicationProvider.getApplicationContext(), co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity.class)
                .putExtra("PARAM_BATCH_CODE", "MATH10A");
        try (ActivityScenario<co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity> scenario = ActivityScenario.launch(batch)) {
            scenario.onActivity(activity -> {
                liveCard(activity).findViewById(R.id.tv_go_live).performClick();
                Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
                assertEquals(GoLiveActivity.class.getName(), next.getComponent().getClassName());
                // The started intent carries the copied session id 507 and the tutor flag. The -1
                // and false defaults make the asserts fail if these extras are missing.
                assertEquals(507, next.getIntExtra("PARAM_SESSION_ID", -1));
                assertTrue(next.getBooleanExtra("EXTRA_IS_TUTOR", false));
            });
        } finally {
            TestServer.get().collection("live_sessions").remove(session);
        }
    }

    /**
     * The card is filled in after data loads. This waits until ll_live_stream exists and is
     * VISIBLE before returning it, and every call waits again.
     */
    static View liveCard(android.app.Activity activity) {
        waitFor(() -> activity.findViewById(R.id.ll_live_stream) != null
                && activity.findViewById(R.id.ll_live_stream).getVisibility() == View.VISIBLE);
        return activity.findViewById(R.id.ll_live_stream);
    }

    static String text(View view, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first child of the content frame. The tests then use child indexes: 1 is the title
     * field, 2 is the submit control, and 0 is the start-time field on the form or the first row
     * on the class list.
     */
    static ViewGroup form(android.app.Activity screen) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The overview comes back to the front, as it does when the screen it opened closes. */
    static void returnTo(ActivityScenario<BatchDetailsActivity> scenario) {
        // Going down to STARTED pauses the resumed screen, and going back to RESUMED runs onResume
        // again. This lets the card refresh as it would on a real return.
        scenario.moveToState(Lifecycle.State.STARTED);
        scenario.moveToState(Lifecycle.State.RESUMED);
    }

    /** MATH10A has no class: GO LIVE makes one with its title (none is refused), GoLive opens on it, and the card offers it. */
    @Test
    public void tutorStartsANewClassOnABatchWithNone() {
        // HomeSession builds the launch intent for the batch whose home card reads this label.
        Intent batch = HomeSession.opensBatch(HomeSession.TUTOR, "Maths Class 10 A\nCode: MATH10A");
        JsonArray sessions = TestServer.get().collection("live_sessions");
        // Records the collection size, so the new session is found at index count and cleanup
        // removes everything added after it.
        int count = sessions.size();
        // An array holder lets the lambdas pass intents out, since captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(batch)) {
            scenario.onActivity(activity -> {
                assertEquals("Teach your batch live", text(liveCard(activity), R.id.tv_live_text));
                liveCard(activity).findViewById(R.id.tv_go_live).performClick();
                next[0] = shadowOf(activity).getNextStartedActivity();
            });
            try (ActivityScenario<AgoraLiveClassesActivity> classes = ActivityScenario.launch(next[0])) {
                classes.onActivity(screen -> {
                    // Submitting with an empty title shows a toast and adds no session.
                    form(screen).getChildAt(2).performClick();
                    assertEquals("Enter a title for the class", ShadowToast.getTextOfLatestToast());
                    assertEquals(count, sessions.size());
                    ((EditText) form(screen).getChildAt(1)).setText("Circles live");
                    form(screen).getChildAt(2).performClick();
                    // A valid submit finishes the form. The activity the form then starts is the
                    // GoLive screen to check.
                    waitFor(screen::isFinishing);
                    next[0] = shadowOf(screen).getNextStartedActivity();
                });
            }
            // The created session is appended, so it sits at index count. Its batchId must be
            // "101", the batch behind MATH10A.
            JsonObject created = sessions.get(count).getAsJsonObject();
            assertEquals("101", created.get("batchId").getAsString());
            assertEquals(GoLiveActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals(created.get("id").getAsInt(), next[0].getIntExtra("PARAM_SESSION_ID", -1));
            assertTrue(next[0].getBooleanExtra("EXTRA_IS_TUTOR", false));
            // Brings the batch screen back after the form has closed. The card should now show the
            // new title.
            returnTo(scenario);
            scenario.onActivity(activity -> {
                waitFor(() -> "Circles live".equals(text(liveCard(activity), R.id.tv_live_text)));
                // the card's menu starts another: the batch's classes list it
                liveCard(activity).findViewById(R.id.iv_dots).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_3).performClick();
                next[0] = shadowOf(activity).getNextStartedActivity();
            });
            try (ActivityScenario<AgoraLiveClassesActivity> classes = ActivityScenario.launch(next[0])) {
                classes.onActivity(screen -> waitFor(() -> "Circles live (scheduled)".equals(((TextView) form(screen).getChildAt(0)).getText().toString())));
            }
        } finally {
            while (sessions.size() > count) sessions.remove(count);
        }
    }

    /** The card's Edit opens its class with its title; a new title and start time show on the card on return. */
    @Test
    public void tutorEditsTheCardsClassAndTheCardShowsIt() {
        // Option 1 of the card's menu is Edit. The intent it starts names the session as a string
        // extra.
        Intent batch = HomeSession.opensBatch(HomeSession.TUTOR, BatchOverviewTest.BT001);
        Intent[] edit = new Intent[1];
        JsonObject session = null;
        JsonObject before = null;
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(batch)) {
            scenario.onActivity(activity -> {
                liveCard(activity).findViewById(R.id.iv_dots).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_1).performClick();
                edit[0] = shadowOf(activity).getNextStartedActivity();
            });
            session = TestServer.get().find("live_sessions", edit[0].getStringExtra(AgoraLiveClassesActivity.PARAM_SESSION_ID));
            // A deep copy keeps the original title, so finally can restore it after the form
            // overwrites it.
            before = session.deepCopy();
            String title = session.get("title").getAsString();
            try (ActivityScenario<AgoraLiveClassesActivity> screen = ActivityScenario.launch(edit[0])) {
                screen.onActivity(activity -> {
                    EditText name = (EditText) form(activity).getChildAt(1);
                    // Waits until the form has loaded the current title, so the new text is not
                    // overwritten by the load.
                    waitFor(() -> title.equals(name.getText().toString()));
                    name.setText("Factorising live");
                    ((EditText) form(activity).getChildAt(0)).setText("2030-01-15 17:30");
                    form(activity).getChildAt(2).performClick();
                    waitFor(activity::isFinishing);
                });
            }
            returnTo(scenario);
            scenario.onActivity(activity -> {
                waitFor(() -> "Factorising live".equals(text(liveCard(activity), R.id.tv_live_text)));
                assertEquals("Starts 15 Jan, 05:30 PM", text(liveCard(activity), R.id.tv_center));
            });
        } finally {
            // session stays null if the edit intent was never captured. Otherwise the old title is
            // put back and the startTime field set by the edit is dropped.
            if (session != null) {
                session.add("title", before.get("title"));
                session.remove("startTime");
            }
        }
    }

    /** With one class of BT001 running and others scheduled, the student's card joins the running one. */
    @Test
    public void studentsCardOffersTheRunningClassBeforeAScheduledOne() {
        // The tutor starts session 501 through the API before the student opens BT001, so the card
        // has a running class to prefer over the scheduled ones.
        SeedLogin.as(SeedLogin.TUTOR).getApi().startLiveSession(501).blockingGet();
        try (ActivityScenario<BatchDetailsActivity> scenario = ActivityScenario.launch(HomeSession.opensBatch(HomeSession.STUDENT, BatchOverviewTest.BT001))) {
            scenario.onActivity(activity -> {
                liveCard(activity).findViewById(R.id.tv_go_live).performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(GoLiveActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(501, next.getIntExtra("PARAM_SESSION_ID", -1));
            });
        }
    }

    /**
     * The student joins 501, raises a hand and is put on stage, answers a poll offline and after
     * it expires, sees the results, and is shown the end.
     */
    @Test
    public void studentRaisesAHandIsPutOnStageAnswersAPollAndSeesTheEnd() throws Exception {
        DataManager tutor = SeedLogin.as(SeedLogin.TUTOR);
        tutor.getApi().startLiveSession(501).blockingGet();
        // The tutor's peer is uid 1 on live_501. With acceptHands set it accepts the student's
        // invitation, and broadcast makes uid 1 appear in the student's tutor grid.
        LivePeers tutorDevice = new LivePeers("1", "live_501");
        tutorDevice.acceptHands = true;
        tutorDevice.broadcast("live_501", 1);
        SeedLogin.as(SeedLogin.STUDENT);
        LivePeers.grantLivePermissions();
        try (ActivityScenario<GoLiveActivity> scenario = ActivityScenario.launch(liveIntent(501, false))) {
            scenario.onActivity(activity -> {
                VideoGridContainer tutorGrid = activity.findViewById(R.id.live_video_grid_layout_tutor);
                waitFor(() -> tutorGrid.getUids().contains(1));
                waitFor(() -> "CONNECTED".equals(ChatSingleton.Companion.getInstance().getConnectionState()));

                activity.findViewById(R.id.live_btn_raise_hand).performClick();
                // Raising a hand asks for confirmation first, and the positive button sends it.
                latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                StudentVideoGridContainer studentGrid = activity.findViewById(R.id.live_video_grid_layout_students);
                // Being on stage means two things: the student's own uid 0 is in the student grid,
                // and the tutor's peer sees uid 2 join.
                waitFor(() -> studentGrid.getUids().contains(0) && tutorDevice.joinedUids.contains(2));
                assertEquals(View.VISIBLE, activity.findViewById(R.id.ivStudentCameraFlip).getVisibility());

                // A poll with a duration of 30 and two options, indexes "1" and "0". The poll view
                // must show exactly two rows.
                tutorDevice.say("{\"type\":\"POLL_CREATED\",\"data\":{\"pollId\":\"p9\",\"sessionId\":\"501\",\"question\":\"2+2?\",\"duration\":30,"
                        + "\"optionList\":[{\"index\":\"1\",\"text\":\"4\"},{\"index\":\"0\",\"text\":\"\"}]}}");
                View poll = activity.findViewById(R.id.includePollLayout);
                RecyclerView options = poll.findViewById(R.id.option_rv);
                waitFor(() -> poll.getVisibility() == View.VISIBLE && options.getChildCount() == 2);
                // offline, the answer waits for the connection to come back
                android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                // Saves the current network info so it can be restored after the offline step.
                android.net.NetworkInfo online = cm.getActiveNetworkInfo();
                shadowOf(cm).setActiveNetworkInfo(null);
                options.getChildAt(1).performClick();
                waitFor(() -> true);
                // While there is no network, the tap must not send any POLL_ANSWER to the tutor.
                assertTrue(tutorDevice.received.stream().noneMatch(m -> m.contains("POLL_ANSWER")));
                shadowOf(cm).setActiveNetworkInfo(online);
                // After the network is restored, a CONNECTED event on the chat bus flushes the
                // held answer. The tutor must then receive it carrying index "1".
                ChatSingleton.Companion.getInstance().getEventBus().send(new co.valmera.app.ui.liveclass.events.ConnectionStateEvent("CONNECTED"));
                waitFor(() -> tutorDevice.received.stream().anyMatch(m -> m.contains("POLL_ANSWER") && m.contains("\"index\":\"1\"")));

                // once the poll's time is over, a tap sends nothing more
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
                assertEquals(activity.getString(R.string.time_over_poll),
                        ((TextView) poll.findViewById(R.id.timer_tv)).getText().toString());
                // Counts the answers sent so far, so the check after the late tap can show it sent
                // nothing new and only showed a toast.
                long answers = tutorDevice.received.stream().filter(m -> m.contains("POLL_ANSWER")).count();
                options.getChildAt(0).performClick();
                waitFor(() -> true);
                assertEquals(activity.getString(R.string.time_over_poll), ShadowToast.getTextOfLatestToast());
                assertEquals(answers, tutorDevice.received.stream().filter(m -> m.contains("POLL_ANSWER")).count());

                int mode = activity.getRenderMode();
                activity.findViewById(R.id.ivAspectRatio).performClick();
                // The aspect-ratio button switches the render mode between 1 and 2.
                assertEquals(mode == 1 ? 2 : 1, activity.getRenderMode());

                // Results arrive as percentages by index. The row checked must show 80.0 as "80%".
                tutorDevice.say("{\"type\":\"POLL_RESULT\",\"data\":[{\"index\":\"1\",\"percent\":80.0},{\"index\":\"0\",\"percent\":20.0}]}");
                waitFor(() -> options.getChildCount() == 2
                        && "80%".equals(((TextView) options.getChildAt(1).findViewById(R.id.tvOptionPercent)).getText().toString()));

                // An end message with an empty reason still produces the alert. Confirming it
                // finishes the screen, and the student's attendance must then be saved on the
                // server.
                tutorDevice.say("{\"type\":\"SESSION_ENDED\",\"reason\":\"\"}");
                waitFor(() -> latestAlert() != null);
                AlertDialog ended = latestAlert();
                assertEquals("Live session ended by tutor!", ((TextView) ended.findViewById(android.R.id.message)).getText().toString());
                ended.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitFor(activity::isFinishing);
                assertTrue(TestServer.get().collection("live_attendance").toString().contains("\"userId\":\"2\""));
            });
        } finally {
            tutorDevice.leave();
        }
    }

    /**
     * Session 502 is set up so that its booked time runs out. A ConfirmationDialog appears, and
     * its positive button ends the session on the server.
     */
    @Test
    public void tutorIsToldWhenTheBookedTimeRunsOut() {
        SeedLogin.as(SeedLogin.TUTOR);
        LivePeers.grantLivePermissions();
        try (ActivityScenario<GoLiveActivity> scenario = ActivityScenario.launch(liveIntent(502, true))) {
            scenario.onActivity(activity -> {
                waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmationDialog && ShadowDialog.getLatestDialog().isShowing());
                ((ConfirmationDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitFor(() -> "ended".equals(status("502")));
            });
        }
    }

    @Test
    public void tutorIsWarnedFiveMinutesBeforeTheEnd() {
        SeedLogin.as(SeedLogin.TUTOR);
        LivePeers.grantLivePermissions();
        // Copies 505 as 509 with a duration of 301, placing the end just past the five-minute
        // warning, so the notice replaces the duration display soon after start.
        com.google.gson.JsonObject session = TestServer.get().find("live_sessions", "505").deepCopy();
        session.addProperty("id", "509");
        session.addProperty("duration", 301);
        TestServer.get().collection("live_sessions").add(session);
        try (ActivityScenario<GoLiveActivity> scenario = ActivityScenario.launch(liveIntent(509, true))) {
            scenario.onActivity(activity -> {
                TextView notice = activity.findViewById(R.id.tvTextShow);
                waitFor(() -> activity.getString(R.string.live_class_end).equals(notice.getText().toString()));
                assertEquals(View.VISIBLE, notice.getVisibility());
                assertEquals(View.GONE, activity.findViewById(R.id.tvDuration).getVisibility());
                // Pressing back asks for confirmation, and accepting it ends session 509.
                activity.onBackPressed();
                latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitFor(() -> "ended".equals(status("509")));
            });
        }
    }

    /**
     * A student is turned away in three cases: 505 has not started, 503 is a class they are not
     * enrolled in, and a signed-out user is sent off at once.
     */
    @Test
    public void studentIsTurnedAwayBeforeTheStartOutsideTheBatchAndSignedOut() {
        SeedLogin.as(SeedLogin.STUDENT);
        LivePeers.grantLivePermissions();
        try (ActivityScenario<GoLiveActivity> scenario = ActivityScenario.launch(liveIntent(505, false))) {
            scenario.onActivity(activity -> {
                waitFor(() -> latestAlert() != null);
                assertEquals(activity.getString(R.string.tutor_not_started_session),
                        ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
                // Accepting the not-started alert closes the screen.
                latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitFor(activity::isFinishing);
            });
        }
        try (ActivityScenario<GoLiveActivity> scenario = ActivityScenario.launch(liveIntent(503, false))) {
            scenario.onActivity(activity -> {
                waitFor(() -> latestAlert() != null);
                assertEquals("You are not enrolled in this class",
                        ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
            });
        }
        // After logout, launching GoLive leaves it DESTROYED by the time launch returns.
        SeedLogin.as(SeedLogin.STUDENT).logout();
        try (ActivityScenario<GoLiveActivity> scenario = ActivityScenario.launch(liveIntent(505, false))) {
            assertEquals(androidx.lifecycle.Lifecycle.State.DESTROYED, scenario.getState());
        }
    }
}
