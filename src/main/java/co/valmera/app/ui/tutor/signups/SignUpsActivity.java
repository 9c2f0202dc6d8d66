/*
 * Lists the signed-up students of the signed-in tutor on a server-backed list screen: request asks
 * for sign_ups filtered by the user's id as tutorId, and rowText labels each item.
 */
package co.valmera.app.ui.tutor.signups;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListActivity;

import io.reactivex.Single;

/** The students who signed up to the tutor's app (PARAM_VIEW_TYPE 69: the app downloads). */
public class SignUpsActivity extends ServerListActivity {
    @Override
    protected Single<JsonObject> request() {
        // The title is set inside request, so it follows the view type extra each time; a missing
        // extra reads as 0 and gives Sign-ups.
        setTitle(getIntent().getIntExtra("PARAM_VIEW_TYPE", 0) == 69 ? "App downloads" : "Sign-ups");
        return dataManager.getApi().listItems("sign_ups", ServerList.query("tutorId", dataManager.getUserId()));
    }

    @Override
    protected String rowText(JsonObject item) {
        // Name and mobile are joined by one space.
        return ServerList.text(item, "name") + " " + ServerList.text(item, "mobile");
    }
}
