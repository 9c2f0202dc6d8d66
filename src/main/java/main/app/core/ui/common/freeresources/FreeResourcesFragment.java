/*
 * A ServerListFragment whose request asks the API for up to 100 items of the free_resources list
 * and whose rowText shows each one as its title followed by its type in parentheses.
 */
package main.app.core.ui.common.freeresources;

import android.os.Bundle;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListFragment;

import io.reactivex.Single;

/** The old store tab: the organization's free study material. */
public class FreeResourcesFragment extends ServerListFragment {
    public static class Factory {
        /**
         * The tab id goes into the arguments under tabId, so it is kept when the fragment is
         * recreated from its Bundle; no code in this class reads it.
         */
        public static FreeResourcesFragment newInstance(String tabId) {
            FreeResourcesFragment fragment = new FreeResourcesFragment();
            Bundle args = new Bundle();
            args.putString("tabId", tabId);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    protected Single<JsonObject> request() {
        return dataManager.getApi().listItems("free_resources", ServerList.query("limit", "100"));
    }

    @Override
    protected String rowText(JsonObject resource) {
        return ServerList.text(resource, "title") + " (" + ServerList.text(resource, "type") + ")";
    }
}
