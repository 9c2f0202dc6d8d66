package main.app.core.data.analytics;

import android.content.Context;

import co.valmera.app.data.analytics.AnalyticsHelper;

import java.util.HashMap;

/** Sends an action (the map's ACTION) as an analytics event. */
public class EventTracker {
    public static final EventTracker instance = new EventTracker();

    public void track(HashMap<String, Object> properties, Context context) {
        AnalyticsHelper.INSTANCE.trackEvent(context, String.valueOf(properties.get("ACTION")));
    }
}
