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
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.kic.R;

import org.junit.BeforeClass;
import org.junit.Test;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chats list (ChatsListFragment) as StudentGroupsActivity hosts it, against the server stand-in. */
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
}
