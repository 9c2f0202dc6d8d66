/*
 * Records a tap on the offline button as an analytics event with a fixed name, sent through
 * AnalyticsHelper.
 */
package shared.app.core.analytics.events;

import android.content.Context;

import co.valmera.app.data.analytics.AnalyticsHelper;

import java.util.HashMap;

/** Analytics events of the offline downloads. */
public class OfflineAnalytics {
    public static class Events {
        public static void logOfflineButtonClicked(Context context, HashMap<String, Object> properties) {
            AnalyticsHelper.INSTANCE.trackEvent(context, "Offline button click");
        }
    }
}
