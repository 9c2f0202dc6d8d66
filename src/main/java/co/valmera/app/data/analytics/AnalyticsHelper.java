/*
 * Two routes share this class. push hands an event name and properties to the client that
 * AnalyticsManager returns for the context. The private Tracker.track hands an action name and
 * payload to EventTracker.INSTANCE.trackAction. trackEvent, trackTabClick, trackFabClick and the
 * first four Tracker methods use push, and the remaining Tracker methods use track; updateProfile
 * sends its properties as profile data rather than as an event. Each public method fixes its event
 * name, so callers supply only the context and properties.
 */
package co.valmera.app.data.analytics;

import android.content.Context;

import app.core.main.utils.AnalyticsManager;
import shared.app.core.data.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's named analytics events: the homes' go to the analytics client (CleverTap), the
 * notification, batch and fee screens' to the tracking events (EventTracker).
 */
public class AnalyticsHelper {
    public static final AnalyticsHelper INSTANCE = new AnalyticsHelper();

    /**
     * Looks the client up from AnalyticsManager on every call. It is static and package-visible so
     * that both the instance methods and the nested Tracker can use it.
     */
    static void push(Context context, String event, HashMap<String, Object> properties) {
        AnalyticsManager.getInstance().getClient(context).pushEvent(event, properties);
    }

    public void updateProfile(Context context, HashMap<String, Object> properties) {
        AnalyticsManager.getInstance().getClient(context).pushProfile(properties);
    }

    /**
     * Sends an empty map rather than null when the event has no properties.
     */
    public void trackEvent(Context context, String event) {
        push(context, event, new HashMap<>());
    }

    public void trackTabClick(Context context, HashMap<String, Object> properties) {
        push(context, "Home tab click", properties);
    }

    public void trackFabClick(Context context, HashMap<String, Object> properties) {
        push(context, "Home FAB click", properties);
    }

    /**
     * Tracker.logEvent and logEventWithParams send the same event names as trackTabClick and
     * trackFabClick, so both routes land as one event, and a name changed in one place must change
     * in the other.
     */
    public static class Tracker {
        /**
         * This public track overload and the private one below differ only in parameter types;
         * this one sends a fixed "Drawer opened" event through push.
         */
        public static void track(Context context, HashMap<String, Object> properties) {
            push(context, "Drawer opened", properties);
        }

        public static void logEvent(Context context, HashMap<String, Object> properties) {
            push(context, "Home tab click", properties);
        }

        public static void logEventWithParams(Context context, HashMap<String, Object> properties) {
            push(context, "Home FAB click", properties);
        }

        public static void logNotificationPanelClicked(Context context, HashMap<String, Object> properties) {
            push(context, "Notification panel click", properties);
        }

        /**
         * Takes Map<String, ?> so each caller below can pass its payload unchanged; these events
         * go to EventTracker, not to the client that push uses.
         */
        private static void track(Context context, String action, Map<String, ?> payload) {
            EventTracker.INSTANCE.trackAction(action, payload, context);
        }

        public static void trackNotificationSent(Context context, Map<String, Object> payload) {
            track(context, "Notification sent", payload);
        }

        public static void trackAddImageClicked(Context context, Map<String, Object> payload) {
            track(context, "Notification add image click", payload);
        }

        public static void trackScheduleToggled(Context context, Map<String, Object> payload) {
            track(context, "Notification schedule toggle", payload);
        }

        public static void trackLandingScreenClicked(Context context, Map<String, Object> payload) {
            track(context, "Notification landing screen click", payload);
        }

        public static void trackAddRecipientClicked(Context context, Map<String, Object> payload) {
            track(context, "Notification add recipient click", payload);
        }

        public static void trackSendSmsClicked(Context context, Map<String, Object> payload) {
            track(context, "Notification send SMS click", payload);
        }

        public static void trackEditDetails(Context context, Map<String, Object> payload) {
            track(context, "Batch edit details click", payload);
        }

        public static void trackAddFaculty(Context context, Map<String, Object> payload) {
            track(context, "Batch add faculty click", payload);
        }

        public static void trackAttendance(Context context, Map<String, Object> payload) {
            track(context, "Batch attendance click", payload);
        }

        public static void trackAddStudents(Context context, Map<String, Object> payload) {
            track(context, "Batch add students click", payload);
        }

        /**
         * These five take the same track path as the notification and batch methods above; only
         * the parameter name differs.
         */
        public static void trackTransactionClicked(Context context, Map<String, Object> params) {
            track(context, "Transaction clicked", params);
        }

        public static void trackFilterClicked(Context context, Map<String, Object> params) {
            track(context, "Filter clicked", params);
        }

        public static void trackSendReminderClicked(Context context, Map<String, Object> params) {
            track(context, "Send reminder clicked", params);
        }

        public static void trackRecordPaymentClicked(Context context, Map<String, Object> params) {
            track(context, "Record payment clicked", params);
        }

        public static void trackViewInstalmentsClicked(Context context, Map<String, Object> params) {
            track(context, "View instalments clicked", params);
        }
    }
}
