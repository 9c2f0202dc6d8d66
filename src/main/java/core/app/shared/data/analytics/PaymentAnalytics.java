/*
 * Records two fee-payment button clicks as analytics events through the shared EventTracker, each
 * under a fixed action name with the caller's params as properties.
 */
package core.app.shared.data.analytics;

import android.content.Context;

import shared.app.core.data.analytics.EventTracker;

import java.util.Map;

/** Analytics events of paying fees. */
public final class PaymentAnalytics {
    public static final PaymentAnalytics instance = new PaymentAnalytics();

    public void trackPayFeesClicked(Context context, Map<String, String> params) {
        // trackAction copies params and sets ACTION to this name, so a caller's own ACTION key is
        // overwritten and its map left unchanged.
        EventTracker.INSTANCE.trackAction("Pay fees clicked", params, context);
    }

    public void trackPayWithEzCredClicked(Context context, Map<String, String> params) {
        EventTracker.INSTANCE.trackAction("Pay with EMI clicked", params, context);
    }
}
