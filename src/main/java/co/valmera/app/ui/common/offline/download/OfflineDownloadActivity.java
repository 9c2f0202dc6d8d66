package co.valmera.app.ui.common.offline.download;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListActivity;

import io.reactivex.Single;

/** The videos the user saved for offline viewing. */
public class OfflineDownloadActivity extends ServerListActivity {
    @Override
    protected Single<JsonObject> request() {
        setTitle("Offline downloads");
        return dataManager.getApi().listItems("offline_downloads", ServerList.query("userId", dataManager.getUserId()));
    }

    @Override
    protected String rowText(JsonObject item) {
        return ServerList.text(item, "title");
    }
}
