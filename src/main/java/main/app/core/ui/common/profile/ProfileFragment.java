/*
 * Shows one user's profile as text rows and lets the host filter them. request fetches the user
 * named by the userId argument and builds one row per field, each holding "Label: value" under
 * "name". rowText shows that text. search filters only while searchEnabled is true, and
 * toggle(false) clears any filter.
 */
package main.app.core.ui.common.profile;

import android.os.Bundle;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListFragment;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/** The profile tab: a user's details, one per line; the home's search filters them while enabled. */
public class ProfileFragment extends ServerListFragment {
    /** The host. */
    public interface Listener {
    }

    /**
     * request later reads userId from these arguments. requireArguments fails if the fragment is
     * built without them.
     */
    public static class Factory {
        public static ProfileFragment newInstance(String userId, String source) {
            ProfileFragment fragment = new ProfileFragment();
            Bundle args = new Bundle();
            args.putString("userId", userId);
            args.putString("source", source);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Starts true, so search filters until toggle(false) is called.
     */
    private boolean searchEnabled = true;

    @Override
    protected Single<JsonObject> request() {
        return dataManager.getApi().getItem("users", requireArguments().getString("userId")).map(user -> {
            List<String[]> fields = new ArrayList<>();
            // Each pair is a display label and the key read from the user object. For example, a
            // user whose mobile is 12345 gives the row "Mobile: 12345".
            fields.add(new String[]{"Name", "name"});
            fields.add(new String[]{"Mobile", "mobile"});
            fields.add(new String[]{"Email", "email"});
            fields.add(new String[]{"About", "bio"});
            com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
            for (String[] field : fields) {
                JsonObject row = new JsonObject();
                row.addProperty("name", field[0] + ": " + ServerList.text(user, field[1]));
                rows.add(row);
            }
            JsonObject page = new JsonObject();
            page.add("data", rows);
            return page;
        });
    }

    @Override
    protected String rowText(JsonObject row) {
        return ServerList.text(row, "name");
    }

    public void search(String query) {
        // Before the list exists, or while search is off, the query is ignored.
        if (searchEnabled && list != null) list.filter(query);
    }

    /** Turns the search on or off; off shows every line again. */
    public void toggle(boolean enabled) {
        searchEnabled = enabled;
        // Turning search off shows all rows again through an empty filter. Turning it back on does
        // not reapply the earlier query; the next search call does.
        if (!enabled && list != null) list.filter("");
    }
}
