/*
 * Helpers shared by the home-screen tests. as logs in a seed user and stores its login details.
 * opensBatch builds on it: it launches the home activity for the user's type, switches to the
 * batches tab, taps a named row and returns the intent the home started. rows, waitForRows and
 * chatsTab read the pager's current tab and poll with TestServer.waitFor until its list or
 * conversations have loaded. dialog and texts inspect what is shown on screen.
 */
package co.valmera.app.ui.main.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.core.main.data.DataManager;
import app.shared.core.utils.DeeplinkHandler;
import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The homes' tests: a seed user's session with its login details, and what a tab shows. */
public final class HomeSession {
    /**
     * Mobile numbers of the three seed users. opensBatch picks the home from the logged-in user
     * type, not from these numbers.
     */
    public static final String TUTOR = "9876500001", STUDENT = "9876500002", PARENT = "9876500003";

    /** Logs in as LoginLandingActivity does: the session, then the login details. */
    public static DataManager as(String mobile) {
        DataManager dataManager = SeedLogin.as(mobile);
        // Blocks until the user's login_details item arrives from the server, then saves it. This
        // is the second step after the session that SeedLogin sets up.
        dataManager.saveLoginDetails(dataManager.getApi().getItem("login_details", dataManager.getUserId()).blockingGet());
        return dataManager;
    }

    /** The lines of the list the pager's current tab shows, once loaded. */
    public static List<String> rows(BaseHomeActivity home) {
        // rows(home) dereferences pagerAdapter, so callers wait for it first, as waitForRows does.
        // A tab whose view has not been created yet gives a null view, which the View overload
        // turns into an empty list.
        Fragment tab = home.pagerAdapter.getItem(home.viewPager.getCurrentItem());
        return rows(tab.getView());
    }

    public static List<String> rows(View root) {
        List<String> rows = new ArrayList<>();
        // A null root, or a layout without list_items, yields an empty list.
        ListView list = root == null ? null : root.findViewById(R.id.list_items);
        if (list != null) {
            // Rows are read from the adapter rather than from child views, so rows scrolled off
            // screen are included. Each item becomes text through String.valueOf.
            for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    public static void waitForRows(BaseHomeActivity home, String row) {
        // The null check comes first because pagerAdapter is set up after launch. The row must
        // equal the String.valueOf text exactly.
        TestServer.waitFor(() -> home.pagerAdapter != null && rows(home).contains(row));
    }

    /** The home a SCREEN_CHATS deeplink opens for the user type (DeeplinkHandler). */
    public static Intent chatsDeeplink(int userType) {
        DeeplinkModel chats = new DeeplinkModel();
        chats.setScreen("SCREEN_CHATS");
        // Only the screen is set on the model, and userType decides which home activity the
        // navigator's intent targets.
        return DeeplinkHandler.DeeplinkNavigator.getIntent(ApplicationProvider.getApplicationContext(), chats, userType);
    }

    /** The current tab once it is the chats tab with its conversations loaded. */
    public static ChatsListFragment chatsTab(BaseHomeActivity home) {
        // Waits until three things hold: the current tab is the chats fragment, its adapter exists
        // and it has at least one conversation.
        TestServer.waitFor(() -> {
            Fragment tab = home.pagerAdapter == null ? null : home.pagerAdapter.getItem(home.viewPager.getCurrentItem());
            return tab instanceof ChatsListFragment && ((ChatsListFragment) tab).conversationsAdapter != null
                    && ((ChatsListFragment) tab).conversationsAdapter.getItemCount() > 0;
        });
        return (ChatsListFragment) home.pagerAdapter.getItem(home.viewPager.getCurrentItem());
    }

    /** The user opens a batch as a user does: the home's batches tab, a tap on its row; the screen it starts. */
    public static Intent opensBatch(String user, String row) {
        DataManager session = as(user);
        session.setPermissionAccepted(true);
        Intent[] opened = new Intent[1];
        // A tutor maps to HomeActivity, a parent to ParentHomeActivity and any other type to
        // StudentHomeActivity.
        Class<? extends BaseHomeActivity> type = session.getUserType() == AppConstants.UserType2.TUTOR.getValue() ? HomeActivity.class
                : session.getUserType() == AppConstants.UserType2.PARENT.getValue() ? ParentHomeActivity.class : StudentHomeActivity.class;
        try (ActivityScenario<? extends BaseHomeActivity> scenario = ActivityScenario.launch(type)) {
            scenario.onActivity(home -> {
                BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
                // The bottom menu is filled in after launch, so the test waits for all 5 items
                // before selecting one.
                TestServer.waitFor(() -> nav.getMenu().size() == 5);
                // The BATCHES screen type's value serves as the menu item id.
                nav.setSelectedItemId(AppConstants.ScreenType.BATCHES.getValue());
                waitForRows(home, row);
                ListView list = home.pagerAdapter.getItem(home.viewPager.getCurrentItem()).getView().findViewById(R.id.list_items);
                // The position comes from rows(home), so it matches the adapter index of the row
                // text. The view passed is null and the id is 0.
                list.performItemClick(null, rows(home).indexOf(row), 0);
                // Robolectric records the start instead of performing it. The intent is captured
                // inside onActivity and returned after the scenario closes, or null if the tap
                // started nothing.
                opened[0] = shadowOf(home).getNextStartedActivity();
            });
        }
        return opened[0];
    }

    /** The last dialog shown, while it shows. */
    public static Dialog dialog() {
        // Waits until the latest dialog is both present and showing, so a dialog that has already
        // been dismissed is not returned.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // The walk is depth first, with a view's own text before its children's. Buttons are
        // TextViews, so their labels are included too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
