package app.shared.core.data.analytics.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import shared.app.core.data.analytics.EventTracker;

import java.util.Map;

import javax.inject.Inject;

/** Sends a named event with its data (through EventTracker); a player's event goes to Firebase. */
public class AnalyticsTracker {
    @Inject
    public AnalyticsTracker() {
    }

    public void sendEvent(String name, Map<String, Object> data) {
        EventTracker.INSTANCE.trackAction(name, data, null);
    }

    /** A player event: the map's "videoAction" names it, the rest are its parameters. */
    public static void sendEvent(Context context, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Object action = params.get("videoAction");
        FirebaseAnalytics.getInstance(context).logEvent(action != null ? action.toString() : "video", bundle);
    }
}
