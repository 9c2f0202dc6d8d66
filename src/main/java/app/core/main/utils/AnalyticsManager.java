package app.core.main.utils;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

/** Hands out the analytics clients. */
public class AnalyticsManager {
    public static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    /** Readies the analytics client for the screen about to log. */
    public void attach(Context context) {
        getCleverTapApi(context);
    }

    public CleverTapAPI getCleverTapApi(Context context) {
        return CleverTapAPI.getDefaultInstance(context);
    }

    /** The analytics client (CleverTap). */
    public CleverTapAPI getClient(Context context) {
        return getCleverTapApi(context);
    }

    public void logFacebookShare(Context context) {
        getClient(context).pushEvent("Share on Facebook", new java.util.HashMap<>());
    }

    /** Logs an event (its "ACTION" and properties). */
    public void trackEvent(java.util.Map<String, Object> props, Context context) {
        shared.app.core.data.analytics.EventTracker.INSTANCE.trackEvent(props, context);
    }

    /** Records that the user acted on a screen. */
    public void trackActivity(android.app.Activity activity) {
        shared.app.core.data.analytics.EventTracker.INSTANCE.trackEvent("Activity " + activity.getClass().getSimpleName());
    }
}
