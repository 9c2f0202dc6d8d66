package co.valmera.app.ui.main.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import app.core.main.data.DataManager;
import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.kic.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The homes' tests: a seed user's session with its login details, and what a tab shows. */
public final class HomeSession {
    public static final String TUTOR = "9876500001", STUDENT = "9876500002", PARENT = "9876500003";

    /** Logs in as LoginLandingActivity does: the session, then the login details. */
    public static DataManager as(String mobile) {
        DataManager dataManager = SeedLogin.as(mobile);
        dataManager.saveLoginDetails(dataManager.getApi().getItem("login_details", dataManager.getUserId()).blockingGet());
        return dataManager;
    }

    /** The lines of the list the pager's current tab shows, once loaded. */
    public static List<String> rows(BaseHomeActivity home) {
        Fragment tab = home.pagerAdapter.getItem(home.viewPager.getCurrentItem());
        return rows(tab.getView());
    }

    public static List<String> rows(View root) {
        List<String> rows = new ArrayList<>();
        ListView list = root == null ? null : root.findViewById(R.id.list_items);
        if (list != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    public static void waitForRows(BaseHomeActivity home, String row) {
        TestServer.waitFor(() -> home.pagerAdapter != null && rows(home).contains(row));
    }

    /** The tutor opens a batch as a user does: the home's batches tab, a tap on its row; the screen it starts. */
    public static Intent tutorOpensBatch(String row) {
        as(TUTOR).setPermissionAccepted(true);
        Intent[] opened = new Intent[1];
        try (ActivityScenario<HomeActivity> scenario = ActivityScenario.launch(HomeActivity.class)) {
            scenario.onActivity(home -> {
                waitForRows(home, row);
                ListView list = home.pagerAdapter.getItem(home.viewPager.getCurrentItem()).getView().findViewById(R.id.list_items);
                list.performItemClick(null, rows(home).indexOf(row), 0);
                opened[0] = shadowOf(home).getNextStartedActivity();
            });
        }
        return opened[0];
    }

    /** The last dialog shown, while it shows. */
    public static Dialog dialog() {
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
