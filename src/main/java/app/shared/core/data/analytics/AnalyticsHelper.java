package app.shared.core.data.analytics;

import android.content.Context;

import shared.app.core.data.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/** The batch screens' named analytics events. */
public class AnalyticsHelper {
    public static class Tracker {
        private static void track(String action, Map<String, Object> payload, Context context) {
            HashMap<String, Object> event = new HashMap<>(payload);
            event.put("ACTION", action);
            EventTracker.INSTANCE.trackEvent(event, context);
        }

        public static void trackEditDetails(Context context, Map<String, Object> payload) {
            track("Batch edit details click", payload, context);
        }

        public static void trackAddFaculty(Context context, Map<String, Object> payload) {
            track("Batch add faculty click", payload, context);
        }

        public static void trackAttendance(Context context, Map<String, Object> payload) {
            track("Batch attendance click", payload, context);
        }

        public static void trackAddStudents(Context context, Map<String, Object> payload) {
            track("Batch add students click", payload, context);
        }
    }
}
