package co.valmera.app.ui.tutor.home.chatslist;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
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
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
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
        TestServer.get();
    }

    private static ChatsListFragment fragment(StudentGroupsActivity activity) {
        return (ChatsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static String name(ChatsListFragment f, int position) {
        return f.conversationsAdapter.getItems().get(position).getConversationName();
    }

    @Test
    public void tutorSeesStudentGroupsAndOpensOne() {
        SeedLogin.as("9876500001");
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (ActivityScenario<StudentGroupsActivity> scenario = ActivityScenario.launch(StudentGroupsActivity.class)) {
            scenario.onActivity(activity -> {
                ChatsListFragment f = fragment(activity);
                TestServer.waitFor(() -> f.conversationsAdapter.getItemCount() == 1 && !f.swipe_refresh_layout.isRefreshing());
                assertEquals("Maths study group", name(f, 0));
                assertEquals("Study groups of your students", f.tvHeaderTitle.getText().toString());
                assertEquals(View.GONE, f.ll_no_chat.getVisibility());
                TestServer.waitFor(() -> f.unRepliedAdapter.getItemCount() == 1);
                assertEquals(View.VISIBLE, f.llUnRepliedConversationContainer.getVisibility());
                // The tutor's own disappearing group is no students' group.
                TestServer.waitFor(() -> !f.presenter.isDisappearingLoading());
                assertEquals(View.GONE, f.llDisappearingGroupsContainer.getVisibility());
                assertEquals(View.VISIBLE, f.fabChat.getVisibility());

                RecyclerView list = f.recyclerViewConversations;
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

                DbMessage message = new DbMessage();
                message.setConversationId(505);
                message.setMessage("Solved it");
                message.setCreatedBy(4);
                app.getSocketEventRxBus().send(new MessageSocketEvent(message));
                TestServer.waitFor(() -> "Maths study group".equals(name(f, 0)));
                assertEquals("Solved it", f.conversationsAdapter.getItems().get(0).getLastMessageDetails().getLastMessage());
                assertEquals(1, f.conversationsAdapter.getItems().get(0).getUnreadMessageCount());

                app.getSocketEventRxBus().send(new TypingSocketEvent(505, 4));
                TestServer.waitFor(() -> f.conversationsAdapter.getItems().get(0).getTyping());
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                assertFalse(f.conversationsAdapter.getItems().get(0).getTyping());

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
                TestServer.waitFor(() -> f.conversationsAdapter.getItemCount() == 1 && !f.isRefreshing());
                f.svBatches.setQuery("physics", false);
                TestServer.waitFor(() -> f.conversationsAdapter.getItemCount() == 0);
                assertEquals(View.VISIBLE, f.ll_no_chat.getVisibility());
                assertEquals("No student groups yet", ((TextView) f.getView().findViewById(R.id.tvEmptyTitle)).getText().toString());

                f.showSwipeLoader();
                f.refreshConversations();
                assertTrue(f.isRefreshing());
                f.hideSwipeLoader();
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
        try (ActivityScenario<HomeActivity> home = ActivityScenario.launch(HomeSession.chatsDeeplink(1))) {
            Intent[] chat = new Intent[1];
            home.onActivity(h -> {
                RecyclerView list = HomeSession.chatsTab(h).recyclerViewConversations;
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                list.findViewHolderForAdapterPosition(2).itemView.performClick();
                chat[0] = shadowOf(h).getNextStartedActivity();
            });
            Intent[] group = new Intent[1];
            try (ActivityScenario<ChatWindowActivity> window = ActivityScenario.launchActivityForResult(chat[0])) {
                window.onActivity(w -> {
                    RoboMenu menu = new RoboMenu(w);
                    TestServer.waitFor(() -> {
                        menu.clear();
                        w.onCreateOptionsMenu(menu);
                        return menu.findItem(R.id.option_1) != null;
                    });
                    w.onOptionsItemSelected(menu.findItem(R.id.option_1));
                    group[0] = shadowOf(w).getNextStartedActivity();
                    assertEquals(CreateGroupActivity.EDITABLE_GROUP, group[0].getIntExtra("PARAM_UI_TYPE", 0));
                    assertEquals(503, group[0].getIntExtra("PARAM_CONVERSATION_ID", 0));
                });
                try (ActivityScenario<CreateGroupActivity> details = ActivityScenario.launchActivityForResult(group[0])) {
                    details.onActivity(d -> {
                        d.findViewById(R.id.tv_edit).performClick();
                        ((android.widget.EditText) d.findViewById(R.id.et_grp_name)).setText("Class 10 doubts (renamed)");
                        d.findViewById(R.id.tv_edit).performClick();
                        TestServer.waitFor(() -> "Class 10 doubts (renamed)".equals(((TextView) d.findViewById(R.id.tv_title_name)).getText().toString()));
                        d.onBackPressed();
                    });
                    window.onActivity(w -> {
                        shadowOf(w).receiveResult(group[0], details.getResult().getResultCode(), details.getResult().getResultData());
                        w.finish();
                    });
                }
                home.onActivity(h -> {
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
        HashMap<Integer, ChatUser> picked = new HashMap<>();
        ChatUser student = new ChatUser();
        student.setUserId(4);
        student.setName("Meera Iyer");
        picked.put(4, student);
        try (ActivityScenario<HomeActivity> home = ActivityScenario.launch(HomeSession.chatsDeeplink(1))) {
            home.onActivity(HomeSession::chatsTab);
            Intent create = new Intent(ApplicationProvider.getApplicationContext(), CreateGroupActivity.class)
                    .putExtra("PARAM_UI_TYPE", 1).putExtra("PARAM_PARTICIPANT_LIST", picked);
            try (ActivityScenario<CreateGroupActivity> group = ActivityScenario.launch(create)) {
                group.onActivity(g -> {
                    ((android.widget.EditText) g.findViewById(R.id.et_grp_name)).setText("Physics doubts");
                    g.findViewById(R.id.btn_done).performClick();
                    TestServer.waitFor(g::isFinishing);
                    assertEquals(ChatWindowActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
                });
            }
            home.onActivity(h -> {
                TestServer.waitFor(() -> "Group created successfully!".equals(ShadowToast.getTextOfLatestToast()));
                assertNull(shadowOf(h).getNextStartedActivity());
            });
        }
    }
}
