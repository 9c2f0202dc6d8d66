/*
 * Opens a server-backed list of free_resources items, filtered by the type passed in the intent
 * when there is one, and shows each item's title as its row.
 */
package co.valmera.app.ui.common.freeresources;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListActivity;

import io.reactivex.Single;

/** The organization's free study material of one type (PARAM_TAB_NAME), as a push or a link opens it. */
public class FreeResourcesActivity extends ServerListActivity {
    public static void start(Context context, String entityType, String entityId) {
        context.startActivity(new Intent(context, FreeResourcesActivity.class)
                .putExtra("PARAM_TAB_NAME", entityType).putExtra("PARAM_VIDEO_ID", entityId));
    }

    @Override
    protected Single<JsonObject> request() {
        setTitle("Study material");
        String type = getIntent().getStringExtra("PARAM_TAB_NAME");
        // With no type extra the query carries no filter; otherwise it filters on type.
        return dataManager.getApi().listItems("free_resources", type == null ? ServerList.query() : ServerList.query("type", type));
    }

    @Override
    protected String rowText(JsonObject item) {
        return ServerList.text(item, "title");
    }
}
