package main.app.core.ui.common.store;

import android.os.Bundle;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListFragment;

import io.reactivex.Single;

/** The store tab: the organization's courses (the tab's query, e.g. "search=maths", narrows them). */
public class StoreFragment extends ServerListFragment {
    public static class Factory {
        public static StoreFragment newInstance(String query, String tabId, boolean fromHome) {
            StoreFragment fragment = new StoreFragment();
            Bundle args = new Bundle();
            args.putString("query", query);
            args.putString("tabId", tabId);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    protected Single<JsonObject> request() {
        java.util.Map<String, String> query = ServerList.query("limit", "100");
        String tabQuery = requireArguments().getString("query");
        if (tabQuery != null && tabQuery.contains("=")) {
            for (String pair : tabQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) query.put(kv[0], kv[1]);
            }
        }
        return dataManager.getApi().listItems("courses", query);
    }

    @Override
    protected String rowText(JsonObject course) {
        return ServerList.text(course, "name") + "  ₹" + ServerList.text(course, "price");
    }
}
