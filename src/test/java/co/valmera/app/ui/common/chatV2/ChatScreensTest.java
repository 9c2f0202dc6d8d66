/*
 * Drives the chat screens under Robolectric against TestServer. Each test reads or edits the
 * server's collections directly to set up data and to check what the app sent. Tests sign in with
 * SeedLogin or HomeSession, launch a screen with an explicit intent, act on its views inside
 * onActivity, and use TestServer.waitFor wherever a result depends on a network reply or a delayed
 * update. A screen started by another screen is taken from the shadow activity and launched in a
 * following scenario.
 */
package co.valmera.app.ui.common.chatV2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import co.valmera.app.TestServer;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.filters.UserType;
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity;
import co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.chatV2.options.CategoryActivity;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.app.ui.common.utils.multipleselection.MultipleSelectionActivity;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.SeedLogin;
import co.valmera.kic.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chat screens (recipients, groups, filters, categories, multiple selection) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    @BeforeClass
    public static void server() {
        // TestServer.get keeps one instance, so the calls inside SeedLogin reuse this one.
        TestServer.get();
    }

    private static View row(RecyclerView list, int position) {
        // A measure and a layout at 1000 x 4000 pixels make the list bind its holders now. A
        // position with no bound holder gives null, and the itemView access then throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position) {
        // The row's root view must be a TextView; a CheckBox is one too.
        return ((TextView) row(list, position)).getText().toString();
    }

    private static Intent launch(Class<?> screen) {
        return new Intent(ApplicationProvider.getApplicationContext(), screen);
    }

    private static void grantChatPermissions() {
        // Camera and storage are granted in advance, so permission checks on the way to the chat
        // pass.
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void multipleSelectionTicksSearchesAndReturnsTheSelection() {
        // Three items, with the first passed in as already selected.
        ArrayList<MyBottomSheetDTO> items = new ArrayList<>();
        items.add(new MyBottomSheetDTO("Maths 10", null, 1));
        items.add(new MyBottomSheetDTO("Physics 12", null, 2));
        items.add(new MyBottomSheetDTO("Chemistry 11", null, 3));
        ArrayList<MyBottomSheetDTO> selected = new ArrayList<>();
        selected.add(items.get(0));
        Intent intent = launch(MultipleSelectionActivity.class).putParcelableArrayListExtra("extra_selectable_items", items)
                .putParcelableArrayListExtra("extra_selected_items", selected).putExtra("extra_type", "TYPE_MULTI_ANNOUNCEMENT");
        try (ActivityScenario<MultipleSelectionActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_list);
                TextView header = activity.findViewById(R.id.tv_header);
                assertEquals("BATCHES (3)", header.getText().toString());
                assertTrue(((CheckBox) row(list, 0)).isChecked());
                // Clicking the third row ticks it, and it is added to the selection returned
                // below.
                row(list, 2).performClick();
                assertEquals("BATCHES (2)", header.getText().toString());
                ((EditText) activity.findViewById(R.id.et_search)).setText("phys");
                // The search text filters the rows. waitFor covers a filter that is applied some
                // time after the text changes.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
                assertEquals("Physics 12", rowText(list, 0));
                ((EditText) activity.findViewById(R.id.et_search)).setText("");
                // Clearing the search brings all three rows back, and the result shows the ticks
                // survived it.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
                Button done = activity.findViewById(R.id.btn_create_batch_announcement);
                assertEquals(activity.getString(R.string.done), done.getText().toString());
                done.performClick();
            });
            // The result holds the two ticked items, with the newly ticked Chemistry item second,
            // and the full selectable list of three.
            Intent result = scenario.getResult().getResultData();
            ArrayList<MyBottomSheetDTO> chosen = result.getParcelableArrayListExtra("extra_selected_items");
            assertEquals(2, chosen.size());
            assertEquals("Chemistry 11", chosen.get(1).getTitle());
            assertEquals(3, result.getParcelableArrayListExtra("extra_selectable_items").size());
        }
    }

    @Test
    public void homeOfAUserWithoutCategoriesOpensThemAndTheChoiceGoesToChats() {
        // The test relies on removing the seeded row uc2 from user_categories to leave the student
        // without categories, so that home opens CategoryActivity on its own.
        HomeSession.as(HomeSession.STUDENT);
        JsonArray chosen = TestServer.get().collection("user_categories");
        chosen.remove(TestServer.get().find("user_categories", "uc2"));
        // A lambda cannot assign a local variable, so the started intent leaves it through a
        // one-element array.
        Intent[] opened = new Intent[1];
        try (ActivityScenario<StudentHomeActivity> home = ActivityScenario.launch(StudentHomeActivity.class)) {
            home.onActivity(h -> {
                // Waits for a started activity instead of checking once, since home may start
                // CategoryActivity only after a reply arrives.
                TestServer.waitFor(() -> shadowOf(h).peekNextStartedActivity() != null);
                opened[0] = shadowOf(h).getNextStartedActivity();
            });
        }
        // Robolectric only records started intents, so the captured one is launched in its own
        // scenario.
        assertEquals(CategoryActivity.class.getName(), opened[0].getComponent().getClassName());
        try (ActivityScenario<CategoryActivity> scenario = ActivityScenario.launch(opened[0])) {
            scenario.onActivity(activity -> {
                // The sheet is looked up again on every call, since it may not be added yet when
                // the screen starts.
                java.util.function.Supplier<View> sheet = () -> {
                    androidx.fragment.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag("OptionsBottomSheet");
                    return f == null ? null : f.getView();
                };
                // Two check boxes mean the top level has arrived.
                TestServer.waitFor(() -> sheet.get() != null
                        && ((android.view.ViewGroup) sheet.get().findViewById(R.id.ll_options)).getChildCount() == 2);
                android.view.ViewGroup options = sheet.get().findViewById(R.id.ll_options);
                assertEquals("School", ((CheckBox) options.getChildAt(0)).getText().toString());
                // The top level is single-choice, so the tick alone moves to the next level, as
                // the title check below confirms.
                options.getChildAt(0).performClick();
                TestServer.waitFor(() -> "Pick your subjects".equals(((TextView) sheet.get().findViewById(R.id.tv_options_title)).getText().toString()));
                Button submit = sheet.get().findViewById(R.id.btn_next);
                assertEquals("Submit", submit.getText().toString());
                submit.performClick();
                // Submitting with no ticks is refused by CategoryPresenter with this toast.
                TestServer.waitFor(() -> "Select at least one category".equals(ShadowToast.getTextOfLatestToast()));
                // options is the same container the sheet refills on each render, so child 1 is
                // now a box of the subjects level.
                options.getChildAt(1).performClick();
                submit.performClick();
                // Ticking a box and pressing Submit posts the choice, and success shows an
                // AlertDialog.
                TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
                // The server's newest user_categories row holds what was posted: the student's id
                // and category 12, the ticked box.
                JsonArray saved = TestServer.get().collection("user_categories");
                JsonObject last = saved.get(saved.size() - 1).getAsJsonObject();
                assertEquals("2", last.get("userId").getAsString());
                assertEquals(12, last.getAsJsonArray("categoryIds").get(0).getAsInt());
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Confirming the dialog and idling the looper finishes the screen and opens
                // student home on the chats tab.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertTrue(activity.isFinishing());
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(StudentHomeActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("SCREEN_CHATS", next.getStringExtra("PARAM_TAB_NAME"));
            });
        }
    }

    /** A category or filter sheet that shows when the screen is made again closes, and the screen goes on. */
    @Test
    public void sheetsShownWhenTheScreenIsMadeAgainClose() {
        HomeSession.as(HomeSession.STUDENT);
        try (ActivityScenario<CategoryActivity> scenario = ActivityScenario.launch(launch(CategoryActivity.class))) {
            // The category screen is recreated once. Exactly one OptionsBottomSheet then remains,
            // so the restored sheet did not stack with another.
            scenario.recreate();
            scenario.onActivity(activity -> {
                // idle runs pending main-thread work, such as the restored sheet's dismiss, before
                // the count is taken.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof shared.app.main.ui.common.chatv2.options.OptionsBottomSheet).count());
            });
        }
        SeedLogin.as("9876500001");
        try (ActivityScenario<SelectRecipientActivity> scenario = ActivityScenario.launch(
                launch(SelectRecipientActivity.class).putExtra("extra_type", "start_group_chat"))) {
            // Clicks the filter entry on each wait round until a sheet with that tag exists, so
            // the test does not depend on when a single click takes effect.
            scenario.onActivity(activity -> TestServer.waitFor(() -> {
                if (activity.getSupportFragmentManager().findFragmentByTag("FILTER_BOTTOM_SHEET") == null) {
                    activity.findViewById(R.id.filters_layout).performClick();
                }
                return activity.getSupportFragmentManager().findFragmentByTag("FILTER_BOTTOM_SHEET") != null;
            }));
            // After recreation, no sheet with the filter tag is left.
            scenario.recreate();
            scenario.onActivity(activity -> {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertNull(activity.getSupportFragmentManager().findFragmentByTag("FILTER_BOTTOM_SHEET"));
            });
        }
    }

    @Test
    public void startAConversationOpensTheChatWithThePickedUser() {
        SeedLogin.as("9876500001");
        grantChatPermissions();
        try (ActivityScenario<SelectRecipientActivity> scenario = ActivityScenario.launch(
                launch(SelectRecipientActivity.class).putExtra("extra_type", "start_a_conversation"))) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_list);
                // Three users load for this mode, and the filter entry is shown.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
                assertEquals("USERS (3)", ((TextView) activity.findViewById(R.id.tv_header)).getText().toString());
                assertTrue(activity.findViewById(R.id.filters_layout).isShown());
                assertEquals("Rohan Mehta", rowText(list, 0));
                // One tap on a user opens the chat of conversation 501 and finishes the picker,
                // with no separate confirm.
                row(list, 0).performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(ChatWindowActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(501, next.getIntExtra("PARAM_CONVERSATION_ID", 0));
                assertTrue(activity.isFinishing());
            });
        }
    }

    @Test
    public void chatsTabsNewGroupOptionOpensTheGroupPicker() {
        // HomeSession.chatsDeeplink(1) starts tutor home, and chatsTab below takes its chats
        // fragment.
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        Intent[] picker = new Intent[1];
        try (ActivityScenario<co.valmera.app.ui.tutor.home.HomeActivity> home = ActivityScenario.launch(HomeSession.chatsDeeplink(1))) {
            home.onActivity(h -> {
                ChatsListFragment chats = HomeSession.chatsTab(h);
                // Waits until chats has built its options sheet before the fab is used.
                TestServer.waitFor(() -> chats.bottomSheetDialog != null);
                chats.fabChat.performClick();
                RecyclerView options = chats.bottomSheetDialog.findViewById(R.id.rvBottomSheetOptions);
                // Option rows: 1 is New group and 2 is Broadcast. The broadcast test below uses
                // the same position.
                assertEquals("Broadcast", rowText(options, 2));
                assertEquals("New group", rowText(options, 1));
                row(options, 1).performClick();
                picker[0] = shadowOf(h).getNextStartedActivity();
            });
        }
        assertEquals("start_group_chat", picker[0].getStringExtra("extra_type"));
        try (ActivityScenario<SelectRecipientActivity> scenario = ActivityScenario.launch(picker[0])) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_list);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
                row(list, 0).performClick();
                // In group mode a tap only selects: the header counts one and no screen opens.
                assertEquals("SELECTED (1)", ((TextView) activity.findViewById(R.id.tv_header)).getText().toString());
                assertNull(shadowOf(activity).getNextStartedActivity());
            });
        }
    }

    @Test
    public void groupPickerFiltersByBatchAndHandsTheSelectionToCreateGroup() {
        SeedLogin.as("9876500001");
        try (ActivityScenario<SelectRecipientActivity> scenario = ActivityScenario.launch(
                launch(SelectRecipientActivity.class).putExtra("extra_type", "start_group_chat"))) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_list);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
                java.util.function.Supplier<View> sheet = () -> {
                    androidx.fragment.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag("FILTER_BOTTOM_SHEET");
                    return f == null ? null : f.getView();
                };
                TestServer.waitFor(() -> {
                    if (activity.getSupportFragmentManager().findFragmentByTag("FILTER_BOTTOM_SHEET") == null) {
                        activity.findViewById(R.id.filters_layout).performClick();
                    }
                    return sheet.get() != null;
                });
                assertNotNull(sheet.get().findViewById(R.id.tv_show_all_batches));
                android.view.ViewGroup filters = sheet.get().findViewById(R.id.ll_filters);
                // The batch list is found by position, as the fourth child of ll_filters.
                RecyclerView batches = (RecyclerView) filters.getChildAt(3);
                assertEquals(3, batches.getAdapter().getItemCount());
                assertEquals("Class 12 Physics", rowText(batches, 1));
                // Choosing the second batch and applying the filter narrows the users to the
                // single one in that batch.
                row(batches, 1).performClick();
                sheet.get().findViewById(R.id.btn_apply_filters).performClick();
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
                assertEquals("Meera Iyer", rowText(list, 0));
                row(list, 0).performClick();
                assertEquals("SELECTED (1)", ((TextView) activity.findViewById(R.id.tv_header)).getText().toString());
                // Create passes the selection to CreateGroupActivity in mode 1, with participants
                // keyed by user id, 4 here.
                activity.findViewById(R.id.btn_create_batch_announcement).performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(CreateGroupActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(1, next.getIntExtra("PARAM_UI_TYPE", 0));
                assertTrue(((HashMap<?, ?>) next.getSerializableExtra("PARAM_PARTICIPANT_LIST")).containsKey(4));
            });
        }
    }

    @Test
    public void showAllFiltersSearchesTicksAndReturnsTheMap() {
        SeedLogin.as("9876500001");
        HashMap<Integer, UserType> chosen = new HashMap<>();
        chosen.put(11, new UserType(11, "Class 10 Maths"));
        // Filter type 1, with batch 11 already selected.
        Intent intent = launch(ShowAllFiltersActivity.class).putExtra("PARAM_FILTER_TYPE", 1).putExtra("PARAM_SELECTED_FILTERS", chosen);
        try (ActivityScenario<ShowAllFiltersActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.recipients_recyclerview);
                // Four filters load, and the preselected one shows ticked in the first row.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 4);
                assertTrue(((CheckBox) row(list, 0)).isChecked());
                ((androidx.appcompat.widget.SearchView) activity.findViewById(R.id.search_view)).setQuery("chem", false);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
                // After the search, ticking the only row makes two selected. Done returns them as
                // a map that holds 14 next to the earlier 11.
                row(list, 0).performClick();
                assertEquals("2 selected", ((TextView) activity.findViewById(R.id.tv_batches_label)).getText().toString());
                activity.findViewById(R.id.done_button).performClick();
            });
            HashMap<?, ?> result = (HashMap<?, ?>) scenario.getResult().getResultData().getSerializableExtra("PARAM_SELECTED_FILTERS");
            assertEquals(2, result.size());
            assertTrue(result.containsKey(14));
        }
    }

    @Test
    public void createGroupMakesTheGroupAndOpensIt() {
        SeedLogin.as("9876500001");
        HashMap<Integer, ChatUser> picked = new HashMap<>();
        for (int id : new int[]{2, 4}) {
            ChatUser user = new ChatUser();
            user.setUserId(id);
            user.setName(id == 2 ? "Rohan Mehta" : "Meera Iyer");
            picked.put(id, user);
        }
        Intent intent = launch(CreateGroupActivity.class).putExtra("PARAM_UI_TYPE", 1).putExtra("PARAM_PARTICIPANT_LIST", picked);
        try (ActivityScenario<CreateGroupActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            ArrayList<Object> events = new ArrayList<>();
            // The subscription starts before any click, so the event sent when the group is made
            // is caught.
            ValmeraApplication.getInstance().getSocketEventRxBus().getEvents().subscribe(events::add);
            scenario.onActivity(activity -> {
                assertEquals(activity.getString(R.string.selected_participants, 2),
                        ((TextView) activity.findViewById(R.id.tv_participants_group)).getText().toString());
                // An empty name is refused at once with a toast.
                activity.findViewById(R.id.btn_done).performClick();
                assertEquals("Group name required", ShadowToast.getTextOfLatestToast());
                ((EditText) activity.findViewById(R.id.et_grp_name)).setText("  ");
                // A name of spaces gets past that first check, and a different refusal arrives
                // later, hence the wait.
                activity.findViewById(R.id.btn_done).performClick();
                TestServer.waitFor(() -> "A group needs a name and participants".equals(ShadowToast.getTextOfLatestToast()));
                ((EditText) activity.findViewById(R.id.et_grp_name)).setText("Exam prep");
                activity.findViewById(R.id.btn_done).performClick();
                // The screen finishes once the group is made, having started its chat window.
                TestServer.waitFor(activity::isFinishing);
                Intent chat = shadowOf(activity).getNextStartedActivity();
                assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
            });
            // The result extra is 1. The new conversation on the server has three participants:
            // the two picked and one more.
            assertEquals(1, scenario.getResult().getResultData().getIntExtra("extra_result_intent", 0));
            JsonObject group = null;
            for (JsonElement e : TestServer.get().collection("conversations")) {
                if ("Exam prep".equals(e.getAsJsonObject().get("name").getAsString())) {
                    group = e.getAsJsonObject();
                }
            }
            assertNotNull(group);
            assertEquals(3, group.getAsJsonArray("participants").size());
            // Exactly one event reached the bus.
            assertEquals(1, events.size());
        }
    }

    @Test
    public void groupAdminRenamesTogglesRepliesAndRemoves() {
        // The conversation is fetched through the API first. Mode 2 is given both its id and the
        // fetched object.
        co.valmera.app.data.model.chatV2.Conversation conversation =
                SeedLogin.as("9876500001").getApi().getConversation(503).blockingGet();
        Intent intent = launch(CreateGroupActivity.class).putExtra("PARAM_UI_TYPE", 2).putExtra("PARAM_CONVERSATION_ID", 503)
                .putExtra("PARAM_CONVERSATION", conversation);
        try (ActivityScenario<CreateGroupActivity> scenario = ActivityScenario.launch(intent)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_participants);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
                assertEquals("Participants (3)", ((TextView) activity.findViewById(R.id.tv_participants_group)).getText().toString());

                // tv_edit is clicked once before typing and once after, which saves the new name
                // to both the title and the server.
                TextView edit = activity.findViewById(R.id.tv_edit);
                edit.performClick();
                ((EditText) activity.findViewById(R.id.et_grp_name)).setText("Class 10 doubts (new)");
                edit.performClick();
                TestServer.waitFor(() -> "Class 10 doubts (new)".equals(((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString()));
                assertEquals("Class 10 doubts (new)", TestServer.get().find("conversations", "503").get("name").getAsString());

                // A participant row opens an options dialog. Option 2 turns replies off, which the
                // server stores as replyOff with that user's id, and the row's role then reads
                // Replies off.
                row(list, 1).performClick();
                // Idling the main looper lets the dialog show before it is read.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                View toggle = ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_2);
                toggle.performClick();
                TestServer.waitFor(() -> TestServer.get().find("conversations", "503").has("replyOff"));
                assertEquals("2", TestServer.get().find("conversations", "503").getAsJsonArray("replyOff").get(0).getAsString());
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && "Replies off".equals(
                        ((TextView) row(list, 1).findViewById(R.id.tv_participant_role)).getText().toString()));
                row(list, 1).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                // Option 1 removes the participant after a confirm dialog. The list drops to two
                // and the server's participants lose user 2.
                View remove = ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_1);
                assertEquals(activity.getString(R.string.label_remove_participants), ((TextView) remove).getText().toString());
                remove.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
                assertFalse(TestServer.get().find("conversations", "503").getAsJsonArray("participants").toString().contains("\"2\""));
            });
        }
    }

    @Test
    public void addingToAGroupListsOnlyThoseNotInItAndAddsThem() {
        SeedLogin.as("9876500001");
        // A group with users 1 and 4, and 1 as admin, is added straight to the server's
        // conversations.
        JsonObject group = new JsonObject();
        group.addProperty("id", "7001");
        group.addProperty("name", "Olympiad team");
        group.add("participants", com.google.gson.JsonParser.parseString("[\"1\", \"4\"]"));
        group.add("admins", com.google.gson.JsonParser.parseString("[\"1\"]"));
        TestServer.get().collection("conversations").add(group);
        Intent intent = launch(SelectRecipientActivity.class).putExtra("extra_type", "update_group_chat").putExtra("PARAM_CONVERSATION_ID", 7001);
        try (ActivityScenario<SelectRecipientActivity> scenario = ActivityScenario.launchActivityForResult(intent)) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_list);
                // Only the two users outside the group are listed.
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
                assertEquals("Rohan Mehta", rowText(list, 0));
                row(list, 0).performClick();
                activity.findViewById(R.id.btn_create_batch_announcement).performClick();
                TestServer.waitFor(activity::isFinishing);
            });
            // Adding finishes with RESULT_OK, and user 2 joins the server's participants.
            assertEquals(Activity.RESULT_OK, scenario.getResult().getResultCode());
            assertTrue(TestServer.get().find("conversations", "7001").getAsJsonArray("participants").toString().contains("\"2\""));
        }
    }

    /** The last message of the one-to-one chat of the tutor (1) and the user. */
    private static String lastMessageWith(String userId) {
        for (JsonElement e : TestServer.get().collection("conversations")) {
            JsonObject c = e.getAsJsonObject();
            // A conversation counts as one-to-one when peerUserId is present and non-zero. The
            // participant match is on the quoted id, so "2" does not match "12". When no
            // conversation matches, null is returned, which assertNotEquals accepts.
            if (c.has("peerUserId") && c.get("peerUserId").getAsInt() != 0 && c.getAsJsonArray("participants").toString().contains("\"" + userId + "\"")) {
                return c.getAsJsonObject("lastMessageDetails").get("lastMessage").getAsString();
            }
        }
        return null;
    }

    /** Sends the broadcast the picker opened, first with no message (refused), then with the text; its result. */
    private static Intent broadcast(Intent composer, String text) {
        assertEquals(CreateBroadcastActivity.class.getName(), composer.getComponent().getClassName());
        try (ActivityScenario<CreateBroadcastActivity> scenario = ActivityScenario.launchActivityForResult(composer)) {
            scenario.onActivity(activity -> {
                // The form is reached by child index: the content's first child, whose child 1 is
                // the message field and child 2 the send control.
                android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                // Sending with no text shows a toast and keeps the screen open.
                form.getChildAt(2).performClick();
                assertEquals("Enter a message", ShadowToast.getTextOfLatestToast());
                assertFalse(activity.isFinishing());
                ((EditText) form.getChildAt(1)).setText(text);
                form.getChildAt(2).performClick();
                // With text, the screen sends and finishes, and its result data is returned.
                TestServer.waitFor(activity::isFinishing);
            });
            return scenario.getResult().getResultData();
        }
    }

    @Test
    public void chatsTabsBroadcastSendsTheMessageToEachPickedUsersChat() {
        HomeSession.as(HomeSession.TUTOR).setPermissionAccepted(true);
        Intent[] next = new Intent[1];
        try (ActivityScenario<co.valmera.app.ui.tutor.home.HomeActivity> home = ActivityScenario.launch(HomeSession.chatsDeeplink(1))) {
            home.onActivity(h -> {
                ChatsListFragment chats = HomeSession.chatsTab(h);
                TestServer.waitFor(() -> chats.bottomSheetDialog != null);
                chats.fabChat.performClick();
                // Row 2 of the chats options is Broadcast.
                row(chats.bottomSheetDialog.findViewById(R.id.rvBottomSheetOptions), 2).performClick();
                next[0] = shadowOf(h).getNextStartedActivity();
            });
        }
        try (ActivityScenario<SelectRecipientActivity> scenario = ActivityScenario.launch(next[0])) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_list);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
                // Rows 0 and 2 are ticked, and the checks below show these are users 2 and 4, so
                // user 3's chat must not get the message.
                row(list, 0).performClick();
                row(list, 2).performClick();
                activity.findViewById(R.id.btn_create_batch_announcement).performClick();
                next[0] = shadowOf(activity).getNextStartedActivity();
            });
        }
        // The composer's result extra is 1 once it has sent.
        assertEquals(1, broadcast(next[0], "Holiday on Friday").getIntExtra("extra_result_intent", 0));
        assertEquals("Holiday on Friday", lastMessageWith("2"));
        assertEquals("Holiday on Friday", lastMessageWith("4"));
        assertNotEquals("Holiday on Friday", lastMessageWith("3"));
    }

    @Test
    public void broadcastToAllGoesToAllButTheUnselected() {
        SeedLogin.as("9876500001");
        Intent[] composer = new Intent[1];
        try (ActivityScenario<SelectRecipientActivity> scenario = ActivityScenario.launch(
                launch(SelectRecipientActivity.class).putExtra("extra_type", "broadcast"))) {
            scenario.onActivity(activity -> {
                RecyclerView list = activity.findViewById(R.id.rv_list);
                TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
                // Select all, then unticking row 0 leaves one user out.
                activity.onSelectAllClick();
                row(list, 0).performClick();
                activity.findViewById(R.id.btn_create_batch_announcement).performClick();
                composer[0] = shadowOf(activity).getNextStartedActivity();
            });
        }
        // The composer is told that everything is selected, yet the message reaches users 3 and 4
        // and not the unticked user 2.
        assertTrue(composer[0].getBooleanExtra("PARAM_IS_ALL_SELECTED", false));
        broadcast(composer[0], "Fees due on the 5th");
        assertEquals("Fees due on the 5th", lastMessageWith("3"));
        assertEquals("Fees due on the 5th", lastMessageWith("4"));
        assertNotEquals("Fees due on the 5th", lastMessageWith("2"));
    }
}
