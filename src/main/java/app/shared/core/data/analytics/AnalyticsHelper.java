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

        // issue 10: notifications and chat
        public static void trackNotificationSent(Context context, Map<String, Object> payload) {
            track("Notification sent", payload, context);
        }

        public static void trackAddImageClicked(Context context, Map<String, Object> payload) {
            track("Notification add image click", payload, context);
        }

        public static void trackScheduleToggled(Context context, Map<String, Object> payload) {
            track("Notification schedule toggle", payload, context);
        }

        public static void trackLandingScreenClicked(Context context, Map<String, Object> payload) {
            track("Notification landing screen click", payload, context);
        }

        public static void trackAddRecipientClicked(Context context, Map<String, Object> payload) {
            track("Notification add recipient click", payload, context);
        }

        public static void trackSendSmsClicked(Context context, Map<String, Object> payload) {
            track("Notification send SMS click", payload, context);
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
