/*
 * Robolectric tests of ChatsListFragment as StudentGroupsActivity and the tutor and student homes'
 * chats tabs host it, and of the chat window, group details, recipient picker and profile screens
 * reached from it. Each test signs in with SeedLogin or HomeSession before launch, then polls
 * TestServer.waitFor for loads that finish later, and reads the fragment's package-visible fields
 * directly. Screens opened from a click are not followed: helpers capture the recorded intent, the
 * test launches it in its own ActivityScenario, and receiveResult feeds results back so the list's
 * reload on return can be checked. Socket updates are played by sending events on the
 * application's RxBus.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.kic.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chats list (ChatsListFragment) as StudentGroupsActivity and the homes' chats tab host it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatsListTest {
    @BeforeClass
    public static void server() {
        // Starts the shared server once for the class, before any activity asks it for data.
        TestServer.get();
    }

    private static ChatsListFragment fragment(StudentGroupsActivity activity) {
        // The fragment is looked up in the R.id.frameLayout container, and the cast fails if a
        // different fragment type sits there.
        return (ChatsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static String name(ChatsListFragment f, int position) {
        // Reads the adapter's item list rather than the views, so no layout is needed, and the
        // order matches the list's display order.
        return f.conversationsAdapter.getItems().get(position).getConversationName();
    }

    /** The user taps the row of the chats tab's list (or the new-chat sheet's); the screen it starts. */
    private static Intent tap(BaseHomeActivity home, RecyclerView list, int position) {
        // The list is laid out at 1000 by 2000 so the view holder at position exists to click; a
        // row beyond that height has none, and the click throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The intent is read from the home passed in, so it is null if that activity recorded no
        // start.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The group's admin opens its details from the chat window's menu. */
    private static Intent groupInfo(ChatWindowActivity w) {
        RoboMenu menu = new RoboMenu(w);
        // The menu item may appear only after data arrives, so on each poll the menu is cleared
        // and rebuilt until option_1 exists; clearing keeps items from piling up across polls.
        TestServer.waitFor(() -> {
            menu.clear();
            w.onCreateOptionsMenu(menu);
            return menu.findItem(R.id.option_1) != null;
        });
        // Selecting the item records the group-details intent, which the caller launches itself.
        w.onOptionsItemSelected(menu.findItem(R.id.option_1));
        return shadowOf(w).getNextStartedActivity();
    }

    /** The window's title once its messages are the given lines. */
    private static String messagesShown(ChatWindowActivity w, String... lines) {
        // The rows are compared as an ordered list, so their count and order must match exactly,
        // and with no lines given the wait is for an empty window.
        TestServer.waitFor(() -> HomeSession.rows(w.getWindow().getDecorView()).equals(java.util.Arrays.asList(lines)));
        return w.getTitle().toString();
    }

    private static void send(ChatWindowActivity w, String text) {
        // The input bar is taken as the second child of the message list's parent, with the text
        // field at index 0 and the send button at index 1; if that layout order changes, this
        // helper breaks.
        ViewGroup bar = (ViewGroup) ((ViewGroup) w.findViewById(R.id.list_items).getParent()).getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText(text);
        bar.getChildAt(1).performClick();
    }

    @Test
    public void tutorSeesStudentGroupsAndOpensOne() {
        // Signs in by the seeded user's phone number; this user's groups supply the one
        // conversation below.
        SeedLogin.as("9876500001");
        // Camera and storage permissions are granted on the application before launch, so the
        // screens find them already granted.
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (ActivityScenario<StudentGroupsActivity> scenario = ActivityScenario.launch(StudentGroupsActivity.class)) {
            scenario.onActivity(activity -> {
                ChatsListFragment f = fragment(activity);
                // The wait needs both the single conversation and the end of the refresh, so the
                // later visibility checks see the finished state.
                TestServer.waitFor(() -> f.conversationsAdapter.getItemCount() == 1 && !f.swipe_refresh_layout.isRefreshing());
                assertEquals("Maths study group", name(f, 0));
                assertEquals("Study groups of your students", f.tvHeaderTitle.getText().toString());
                assertEquals(View.GONE, f.ll_no_chat.getVisibility());
                // The unreplied list fills separately from the main list, so it gets its own wait.
                TestServer.waitFor(() -> f.unRepliedAdapter.getItemCount() == 1);
                assertEquals(View.VISIBLE, f.llUnRepliedConversationContainer.getVisibility());
                // The tutor's own disappearing group is no students' group.
                TestServer.waitFor(() -> !f.presenter.isDisappearingLoading());
                assertEquals(View.GONE, f.llDisappearingGroupsContainer.getVisibility());
                assertEquals(View.VISIBLE, f.fabChat.getVisibility());

                RecyclerView list = f.recyclerViewConversations;
                // Laid out at 1000 by 2000 so row 0 has a view holder; tapping it opens the chat
                // window for conversation 505.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                list.findViewHolderForAdapterPosition(0).itemView.performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(ChatWindowActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(505, next.getIntExtra("PARAM_CONVERSATION_ID", 0));
            });
        }
    }

    @Test
    public void socketEventsKeepTheListCurrent() {
        SeedLogin.as("9876500001");
        try (ActivityScenario<StudentGroupsActivity> scenario = ActivityScenario.launch(StudentGroupsActivity.class)) {
            scenario.onActivity(activity -> {
                ChatsListFragment f = fragment(activity);
                TestServer.waitFor(() -> f.conversationsAdapter.getItemCount() == 1);
                ValmeraApplication app = ValmeraApplication.getInstance();

                // An ADD event for conversation 777 whose last message was created by user 1; the
                // test expects it at the top with an unread count of 0 even though 4 was set.
                Conversation added = new Conversation();
                added.setConversationId(777);
                added.setConversationName("Physics group");
                added.setUnreadMessageCount(4);
                added.setLastMessageDetails(new Conversation.LastMessageDetails());
                added.getLastMessageDetails().setLastMessageCreatedBy(1);
                app.getSocketEventRxBus().send(new ConversationSocketEvent("ADD", added, 777));
                TestServer.waitFor(() -> f.conversationsAdapter.getItemCount() == 2);
                assertEquals("Physics group", name(f, 0));
                assertEquals(0, f.conversationsAdapter.getItems().get(0).getUnreadMessageCount());

                // A message from user 4 in conversation 505 moves the Maths group back to the top,
                // sets its last message and raises its unread count to 1.
                DbMessage message = new DbMessage();
                message.setConversationId(505);
                message.setMessage("Solved it");
                message.setCreatedBy(4);
                app.getSocketEventRxBus().send(new MessageSocketEvent(message));
                TestServer.waitFor(() -> "Maths study group".equals(name(f, 0)));
                assertEquals("Solved it", f.conversationsAdapter.getItems().get(0).getLastMessageDetails().getLastMessage());
                assertEquals(1, f.conversationsAdapter.getItems().get(0).getUnreadMessageCount());

                // A typing event from user 4 in 505 sets the flag, and idling the main looper for
                // 4 seconds must clear it again.
                app.getSocketEventRxBus().send(new TypingSocketEvent(505, 4));
                TestServer.waitFor(() -> f.conversationsAdapter.getItems().get(0).getTyping());
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                assertFalse(f.conversationsAdapter.getItems().get(0).getTyping());

                // Lowercase "delete" is accepted as well as uppercase "ADD"; removing 777 and then
                // 505 empties the list.
                app.getSocketEventRxBus().send(new ConversationSocketEvent("delete", null, 777));
                TestServer.waitFor(() -> f.conversationsAdapter.getItemCount() == 1);
                app.getSocketEventRxBus().send(new ConversationSocketEvent("delete", null, 505));
                TestServer.waitFor(() -> f.conversationsAdapter.getItemCount() == 0);
            });
        }
    }

    @Test
    public void searchAndRefreshReloadTheList() {
        SeedLogin.as("9876500002");
        try (ActivityScenario<StudentGroupsActivity> scenario = ActivityScenario.launch(StudentGroupsActivity.class)) {
            scenario.onActivity(activity -> {
                ChatsListFragment f = fragment(activity);
                // Waits for the first load to finish, so the search result below is not
                // overwritten by it.
                TestServer.waitFor(() -> f.conversationsAdapter.getItemCount() == 1 && !f.isRefreshing());
                // This student has no group that matches "physics", so the list empties and the
                // empty-state title shows.
                f.svBatches.setQuery("physics", false);
                TestServer.waitFor(() -> f.conversationsAdapter.getItemCount() == 0);
                assertEquals(View.VISIBLE, f.ll_no_chat.getVisibility());
                assertEquals("No student groups yet", ((TextView) f.getView().findViewById(R.id.tvEmptyTitle)).getText().toString());

                // While the swipe loader shows, refreshConversations leaves the fragment still
                // refreshing.
                f.showSwipeLoader();
                f.refreshConversations();
                assertTrue(f.isRefreshing());
                f.hideSwipeLoader();
                // After the loader is hidden, the refresh ends with the one conversation back and
                // no refresh running, even though the "physics" query was set earlier.
                f.refreshConversations();
                TestServer.waitFor(() -> f.conversationsAdapter.getItemCount() == 1 && !f.isRefreshing());
                assertNotNull(f.svBatches);
            });
        }
    }

    @Test
    public void groupAdminOpensTheGroupFromItsChatAndTheListTakesTheNewName() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // chatsDeeplink(1) opens the tutor home on its chats tab; the student test below passes 2.
        try (ActivityScenario<HomeActivity> home = ActivityScenario.launch(HomeSession.chatsDeeplink(1))) {
            Intent[] chat = new Intent[1];
            // Row 2 of the tutor's chats is the group that this test edits.
            home.onActivity(h -> chat[0] = tap(h, HomeSession.chatsTab(h).recyclerViewConversations, 2));
            Intent[] group = new Intent[1];
            // Launched for result so window.getResult() can be read once the window finishes.
            try (ActivityScenario<ChatWindowActivity> window = ActivityScenario.launchActivityForResult(chat[0])) {
                window.onActivity(w -> {
                    group[0] = groupInfo(w);
                    // The details screen opens in EDITABLE_GROUP mode for conversation 503.
                    assertEquals(CreateGroupActivity.EDITABLE_GROUP, group[0].getIntExtra("PARAM_UI_TYPE", 0));
                    assertEquals(503, group[0].getIntExtra("PARAM_CONVERSATION_ID", 0));
                });
                try (ActivityScenario<CreateGroupActivity> details = ActivityScenario.launchActivityForResult(group[0])) {
                    details.onActivity(d -> {
                        // The first tv_edit click makes the name editable and the second saves it;
                        // the wait then holds until the title shows the saved name.
                        d.findViewById(R.id.tv_edit).performClick();
                        ((android.widget.EditText) d.findViewById(R.id.et_grp_name)).setText("Class 10 doubts (renamed)");
                        d.findViewById(R.id.tv_edit).performClick();
                        TestServer.waitFor(() -> "Class 10 doubts (renamed)".equals(((TextView) d.findViewById(R.id.tv_title_name)).getText().toString()));
                        // Going back finishes the details screen, so its result is ready to read.
                        d.onBackPressed();
                    });
                    window.onActivity(w -> {
                        // The window gets the details screen's result and then finishes, which
                        // makes its own result ready for the home.
                        shadowOf(w).receiveResult(group[0], details.getResult().getResultCode(), details.getResult().getResultData());
                        w.finish();
                    });
                }
                home.onActivity(h -> {
                    // Passing the window's result to the home makes the chats tab reload, and row
                    // 2 takes the new name.
                    shadowOf(h).receiveResult(chat[0], window.getResult().getResultCode(), window.getResult().getResultData());
                    ChatsListFragment f = HomeSession.chatsTab(h);
                    TestServer.waitFor(() -> "Class 10 doubts (renamed)".equals(name(f, 2)));
                });
            }
        }
    }

    @Test
    public void aNewGroupOpensOneChatWindow() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        // Participants are keyed by user id, with 4 as the only student picked.
        HashMap<Integer, ChatUser> picked = new HashMap<>();
        ChatUser student = new ChatUser();
        student.setUserId(4);
        student.setName("Meera Iyer");
        picked.put(4, student);
        Intent[] chat = new Intent[1];
        try (ActivityScenario<HomeActivity> home = ActivityScenario.launch(HomeSession.chatsDeeplink(1))) {
            // Reaches the chats tab once while the group is created; the returned fragment is
            // discarded.
            home.onActivity(HomeSession::chatsTab);
            Intent create = new Intent(ApplicationProvider.getApplicationContext(), CreateGroupActivity.class)
                    .putExtra("PARAM_UI_TYPE", 1).putExtra("PARAM_PARTICIPANT_LIST", picked);
            try (ActivityScenario<CreateGroupActivity> group = ActivityScenario.launch(create)) {
                group.onActivity(g -> {
                    ((android.widget.EditText) g.findViewById(R.id.et_grp_name)).setText("Physics doubts");
                    g.findViewById(R.id.btn_done).performClick();
                    // Creating the group finishes the screen after the server answers, and only
                    // then is the chat-window intent read.
                    TestServer.waitFor(g::isFinishing);
                    chat[0] = shadowOf(g).getNextStartedActivity();
                });
            }
            // The window, opened with the new group's id alone, takes the group's name.
            try (ActivityScenario<ChatWindowActivity> window = ActivityScenario.launch(chat[0])) {
                window.onActivity(w -> TestServer.waitFor(() -> "Physics doubts".contentEquals(w.getTitle())));
            }
            home.onActivity(h -> {
                // The home shows the success toast and starts no window of its own, so only the
                // one window opens.
                TestServer.waitFor(() -> "Group created successfully!".equals(ShadowToast.getTextOfLatestToast()));
                assertNull(shadowOf(h).getNextStartedActivity());
            });
        }
    }

    @Test
    public void aMessageSentInAChatReachesTheOtherParticipant() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (ActivityScenario<HomeActivity> home = ActivityScenario.launch(HomeSession.chatsDeeplink(1))) {
            Intent[] chat = new Intent[1];
            home.onActivity(h -> chat[0] = tap(h, HomeSession.chatsTab(h).recyclerViewConversations, 0));
            try (ActivityScenario<ChatWindowActivity> window = ActivityScenario.launchActivityForResult(chat[0])) {
                window.onActivity(w -> {
                    // The window is titled with the other participant's name. The spaces-only send
                    // adds no row, because the list that follows holds just the two lines.
                    assertEquals("Rohan Mehta", messagesShown(w, "Rohan Mehta: Sir, is there class tomorrow?"));
                    send(w, "   ");
                    send(w, "Yes, at 5 pm");
                    messagesShown(w, "Rohan Mehta: Sir, is there class tomorrow?", "Asha Rao: Yes, at 5 pm");
                    w.finish();
                });
                home.onActivity(h -> {
                    shadowOf(h).receiveResult(chat[0], window.getResult().getResultCode(), window.getResult().getResultData());
                    ChatsListFragment f = HomeSession.chatsTab(h);
                    // After the window's result reaches the home, the top conversation's last
                    // message is the one just sent.
                    TestServer.waitFor(() -> "Yes, at 5 pm".equals(f.conversationsAdapter.getItems().get(0).getLastMessageDetails().getLastMessage()));
                });
            }
        }
        // The same server state is then read as the student, who must see the tutor's reply.
        HomeSession.as(HomeSession.STUDENT).setPermissionAccepted(true);
        try (ActivityScenario<StudentHomeActivity> home = ActivityScenario.launch(HomeSession.chatsDeeplink(2))) {
            Intent[] chat = new Intent[1];
            home.onActivity(h -> {
                ChatsListFragment f = HomeSession.chatsTab(h);
                // The student's top conversation is named after the tutor and carries the reply.
                assertEquals("Asha Rao", name(f, 0));
                assertEquals("Yes, at 5 pm", f.conversationsAdapter.getItems().get(0).getLastMessageDetails().getLastMessage());
                chat[0] = tap(h, f.recyclerViewConversations, 0);
            });
            try (ActivityScenario<ChatWindowActivity> window = ActivityScenario.launch(chat[0])) {
                window.onActivity(w -> messagesShown(w, "Rohan Mehta: Sir, is there class tomorrow?", "Asha Rao: Yes, at 5 pm"));
            }
        }
    }

    @Test
    public void aNewChatStartsItsConversationOnTheFirstMessage() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (ActivityScenario<HomeActivity> home = ActivityScenario.launch(HomeSession.chatsDeeplink(1))) {
            Intent[] next = new Intent[1];
            home.onActivity(h -> {
                ChatsListFragment f = HomeSession.chatsTab(h);
                // The new-chat sheet is built after a load, so the fab is clicked only once it
                // exists.
                TestServer.waitFor(() -> f.bottomSheetDialog != null);
                f.fabChat.performClick();
                // The sheet's first option records the recipient picker's intent on the home.
                next[0] = tap(h, f.bottomSheetDialog.findViewById(R.id.rvBottomSheetOptions), 0);
            });
            try (ActivityScenario<SelectRecipientActivity> picker = ActivityScenario.launch(next[0])) {
                picker.onActivity(p -> {
                    RecyclerView users = p.findViewById(R.id.rv_list);
                    // The picker lists 3 users, and the third row is picked.
                    TestServer.waitFor(() -> users.getAdapter().getItemCount() == 3);
                    users.measure(0, 0);
                    users.layout(0, 0, 1000, 2000);
                    users.findViewHolderForAdapterPosition(2).itemView.performClick();
                    next[0] = shadowOf(p).getNextStartedActivity();
                });
            }
            // Conversation id 0 marks a chat that the first message has not yet created.
            assertEquals(0, next[0].getIntExtra("PARAM_CONVERSATION_ID", -1));
            try (ActivityScenario<ChatWindowActivity> window = ActivityScenario.launch(next[0])) {
                window.onActivity(w -> {
                    // The window opens empty and is titled with the recipient's name.
                    assertEquals("Meera Iyer", messagesShown(w));
                    send(w, "Welcome, Meera");
                    messagesShown(w, "Asha Rao: Welcome, Meera");
                    send(w, "See you in class");
                    // The second message lands in the same conversation as the first.
                    messagesShown(w, "Asha Rao: Welcome, Meera", "Asha Rao: See you in class");
                });
            }
            home.onActivity(h -> {
                ChatsListFragment f = HomeSession.chatsTab(h);
                TestServer.waitFor(() -> "Meera Iyer".equals(name(f, 0)));
                // Exactly one row for Meera Iyer means the first message created a single
                // conversation.
                assertEquals(1, f.conversationsAdapter.getItems().stream().filter(c -> "Meera Iyer".equals(c.getConversationName())).count());
            });
        }
    }

    @Test
    public void aGroupParticipantsProfileShowsTheirDetails() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent[] next = new Intent[1];
        try (ActivityScenario<HomeActivity> home = ActivityScenario.launch(HomeSession.chatsDeeplink(1))) {
            home.onActivity(h -> next[0] = tap(h, HomeSession.chatsTab(h).recyclerViewConversations, 2));
            try (ActivityScenario<ChatWindowActivity> window = ActivityScenario.launch(next[0])) {
                window.onActivity(w -> next[0] = groupInfo(w));
            }
            try (ActivityScenario<CreateGroupActivity> group = ActivityScenario.launch(next[0])) {
                group.onActivity(g -> {
                    RecyclerView list = g.findViewById(R.id.rv_participants);
                    // The group shows 3 participants, and row 0 is the tutor's own.
                    TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
                    list.measure(0, 0);
                    list.layout(0, 0, 1000, 2000);
                    // Tapping the participant's picture, not the row, opens the profile.
                    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_participant_image).performClick();
                    next[0] = shadowOf(g).getNextStartedActivity();
                    // A second read of the next started activity is null, so the tap started one
                    // screen only.
                    assertNull("one profile opens for a tutor's own picture", shadowOf(g).getNextStartedActivity());
                });
            }
        }
        // Checked after the group screen and home have closed, using the captured intent.
        assertEquals(UserProfileActivity.class.getName(), next[0].getComponent().getClassName());
        try (ActivityScenario<UserProfileActivity> profile = ActivityScenario.launch(next[0])) {
            // The profile's texts, joined by newlines, must include the tutor's name, phone number
            // and role.
            profile.onActivity(p -> TestServer.waitFor(() -> HomeSession.texts(p.getWindow().getDecorView()).contains("Asha Rao\n9876500001\nTutor")));
        }
    }
}
