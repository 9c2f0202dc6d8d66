/*
 * Gives ServerListActivity the notifications request and the row text. It also adds a Create menu
 * entry for tutors that opens CreateNotificationsActivity.
 */
package co.valmera.app.ui.common.notifications.recieve;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListActivity;
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

import io.reactivex.Single;

/** The user's notifications, newest first as the server keeps them; a tutor creates one from here. */
public class NotificationPanelActivity extends ServerListActivity {
    @Override
    protected Single<JsonObject> request() {
        setTitle("Notifications");
        // Asks for the current user's notifications with limit 50 and no offset, so a single page
        // is requested.
        return dataManager.getApi().listItems("notifications", ServerList.query("userId", dataManager.getUserId(), "limit", "50"));
    }

    @Override
    protected String rowText(JsonObject item) {
        // Each row has two lines: the title, then the message, as ServerList.text reads them.
        return ServerList.text(item, "title") + "\n" + ServerList.text(item, "message");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only tutors get the item. For other users the method still returns true, with no items.
        if (dataManager.getUserType() == AppConstants.UserType.TUTOR.getValue()) {
            menu.add(Menu.NONE, R.id.option_1, Menu.NONE, "Create");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.option_1) return super.onOptionsItemSelected(item);
        startActivity(new Intent(this, CreateNotificationsActivity.class));
        return true;
    }
}
