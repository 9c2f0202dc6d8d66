package core.app.shared.data.analytics;

import android.content.Context;

import java.util.Map;

/** Analytics events of paying fees. */
public final class PaymentAnalytics {
    public static final PaymentAnalytics instance = new PaymentAnalytics();

    public void trackPayFeesClicked(Context context, Map<String, String> params) {
        AnalyticsHelper.Tracker.track(context, "Pay fees clicked", params);
    }

    public void trackPayWithEzCredClicked(Context context, Map<String, String> params) {
        AnalyticsHelper.Tracker.track(context, "Pay with EMI clicked", params);
    }
}
