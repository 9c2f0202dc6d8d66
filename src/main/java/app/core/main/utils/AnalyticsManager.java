package app.core.main.utils;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

/** Hands out the analytics clients. */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public CleverTapAPI getCleverTapApi(Context context) {
        return CleverTapAPI.getDefaultInstance(context);
    }

    /** Records that the user acted on a screen. */
    public void trackActivity(android.app.Activity activity) {
        shared.app.core.data.analytics.EventTracker.INSTANCE.trackEvent("Activity " + activity.getClass().getSimpleName());
    }
}
