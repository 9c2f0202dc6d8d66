/*
 * Pushes a copy of the given properties, ACTION included, to the default CleverTap instance, and
 * drops the event when no instance is returned.
 */
package co.valmera.app.data.analytics;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.HashMap;
import java.util.Map;

/** Sends an analytics event, named by its "ACTION" property, to CleverTap. */
public final class CleverTapEvents {
    private CleverTapEvents() {
    }

    public static void logEvent(Map<String, Object> properties, Context context) {
        CleverTapAPI api = CleverTapAPI.getDefaultInstance(context);
        if (api != null) {
            // String.valueOf turns a missing ACTION into the event name "null".
            api.pushEvent(String.valueOf(properties.get("ACTION")), new HashMap<>(properties));
        }
    }
}
