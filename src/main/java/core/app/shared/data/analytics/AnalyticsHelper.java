package core.app.shared.data.analytics;

import android.content.Context;

import shared.app.core.data.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/** Named analytics events of the fee screens, sent through EventTracker. */
public final class AnalyticsHelper {
    private AnalyticsHelper() {
    }

    public static final class Tracker {
        private Tracker() {
        }

        static void track(Context context, String action, Map<String, ?> params) {
            HashMap<String, Object> event = new HashMap<>(params);
            event.put("ACTION", action);
            EventTracker.INSTANCE.trackEvent(event, context);
        }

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
