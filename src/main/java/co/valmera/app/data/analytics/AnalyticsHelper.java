package co.valmera.app.data.analytics;

import android.content.Context;

import app.core.main.utils.AnalyticsManager;

import java.util.HashMap;

/** The homes' analytics events, sent to the analytics client (CleverTap). */
public class AnalyticsHelper {
    public static final AnalyticsHelper INSTANCE = new AnalyticsHelper();

    static void push(Context context, String event, HashMap<String, Object> properties) {
        AnalyticsManager.getInstance().getClient(context).pushEvent(event, properties);
    }

    public void updateProfile(Context context, HashMap<String, Object> properties) {
        AnalyticsManager.getInstance().getClient(context).pushProfile(properties);
    }

    public void trackEvent(Context context, String event) {
        push(context, event, new HashMap<>());
    }

    public void trackTabClick(Context context, HashMap<String, Object> properties) {
        push(context, "Home tab click", properties);
    }

    public void trackFabClick(Context context, HashMap<String, Object> properties) {
        push(context, "Home FAB click", properties);
    }

    public static class Tracker {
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
    }
}
