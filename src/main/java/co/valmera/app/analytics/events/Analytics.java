package co.valmera.app.analytics.events;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

import shared.app.core.data.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/** The app's analytics events: store events through CleverTap, the others recorded with the server. */
public final class Analytics {
    private Analytics() {
    }

    /** A store event: its ACTION and the other attributes. */
    public static void logStoreBaseEvent(Context context, Map<String, ?> attributes) {
        CleverTapAPI.getDefaultInstance(context).pushEvent("Store Event", new HashMap<String, Object>(attributes));
    }

    /** The reseller permission click, recorded with the server (fire and forget). */
    public static void trackResellerPermissionClick(Context context, HashMap<String, Object> props) {
        HashMap<String, Object> event = new HashMap<>(props);
        event.put("ACTION", "Reseller permission click");
        EventTracker.trackEvent(context, event);
    }
}
