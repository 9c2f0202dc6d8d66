package co.valmera.app.ui.tutor.home.dashboard;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListFragment;

import io.reactivex.Single;

/** The reports tab: the figures the server keeps for the user (a parent: the selected child). */
public class DashboardFragment extends ServerListFragment {
    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    protected Single<JsonObject> request() {
        return dataManager.getApi().listItems("reports", ServerList.query("userId", dataManager.getViewedUserId()));
    }

    @Override
    protected String rowText(JsonObject report) {
        return ServerList.text(report, "title") + ": " + ServerList.text(report, "value");
    }

    public void onTabSelected() {
        refreshData();
    }
}
