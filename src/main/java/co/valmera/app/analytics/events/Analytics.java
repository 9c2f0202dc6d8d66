package co.valmera.app.analytics.events;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.HashMap;
import java.util.Map;

/** The app's analytics events, sent through CleverTap. */
public final class Analytics {
    private Analytics() {
    }

    /** A store event: its ACTION and the other attributes. */
    public static void logStoreBaseEvent(Context context, Map<String, ?> attributes) {
        CleverTapAPI.getDefaultInstance(context).pushEvent("Store Event", new HashMap<String, Object>(attributes));
    }
}
