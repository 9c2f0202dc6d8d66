/*
 * Sends the campaign JSON stored under PREF_KEY_UTM to the server as a "utm_details" item, but
 * only for an ACTION_POST_UTM start when that value has not yet been marked synced. The synced
 * flag is set only after a successful reply, so a failed post leaves it clear and a later start
 * sends it again.
 */
package co.valmera.app.ui.common.splash.updateUtm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.core.main.data.DataManager;
import co.valmera.app.ValmeraApplication;

import io.reactivex.schedulers.Schedulers;

/** ACTION_POST_UTM: sends the install's stored campaign details to the server, once. */
public class UtmUpdateService extends Service {
    public static final String PREF_KEY_UTM = "PREF_KEY_UTM";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DataManager dataManager = ((ValmeraApplication) getApplication()).userPrefs;
        String utm = dataManager.getString(PREF_KEY_UTM);
        if (intent != null && "ACTION_POST_UTM".equals(intent.getAction()) && utm != null && !dataManager.isUtmSynced()) {
            // The stored string must hold a JSON object, because getAsJsonObject throws for any
            // other JSON value.
            JsonObject body = JsonParser.parseString(utm).getAsJsonObject();
            dataManager.getApi().createItem("utm_details", body).subscribeOn(Schedulers.io())
                    .subscribe(reply -> {
                        dataManager.setUtmSynced(true);
                        // stopSelf(startId) stops the service only if no newer start has come in
                        // since, so an overlapping request keeps it running.
                        stopSelf(startId);
                    }, error -> stopSelf(startId));
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
