package co.valmera.app.ui.tutor.feemanagement;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListActivity;

import io.reactivex.Single;

/** The fee payments of the user (a parent: of the selected child). */
public class PaymentsActivity extends ServerListActivity {
    @Override
    protected Single<JsonObject> request() {
        setTitle("Payments");
        return dataManager.getApi().listItems("payments", dataManager.getUserType() == 1
                ? ServerList.query("tutorId", dataManager.getUserId()) : ServerList.query("userId", dataManager.getViewedUserId()));
    }

    @Override
    protected String rowText(JsonObject item) {
        return ServerList.text(item, "title") + ": " + ServerList.text(item, "amount") + " (" + ServerList.text(item, "status") + ")";
    }
}
