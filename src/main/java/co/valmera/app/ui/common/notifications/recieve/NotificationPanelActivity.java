package co.valmera.app.ui.common.notifications.recieve;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListActivity;

import io.reactivex.Single;

/** The user's notifications, newest first as the server keeps them. */
public class NotificationPanelActivity extends ServerListActivity {
    @Override
    protected Single<JsonObject> request() {
        setTitle("Notifications");
        return dataManager.getApi().listItems("notifications", ServerList.query("userId", dataManager.getUserId(), "limit", "50"));
    }

    @Override
    protected String rowText(JsonObject item) {
        return ServerList.text(item, "title") + "\n" + ServerList.text(item, "message");
    }
}
