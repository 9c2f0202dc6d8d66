package shared.app.core.data.analytics;

import android.content.Context;

import co.valmera.app.ValmeraApplication;
import shared.app.core.utils.ErrorLogger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

/** Sends analytics events to the server's tracking_events; a failure is only logged. */
public class EventTracker {
    public static final EventTracker INSTANCE = new EventTracker();
    private static final Gson GSON = new Gson();

    public void trackEvent(Map<String, Object> eventData, Context context) {
        ValmeraApplication app = ValmeraApplication.getInstance();
        if (app == null || app.userPrefs == null) {
            return;
        }
        JsonObject event = GSON.toJsonTree(eventData).getAsJsonObject();
        app.userPrefs.sendTrackingEvent(event).subscribe(ok -> { }, ErrorLogger::logError);
    }

    /** The event as its properties (ACTION names it). */
    public static void trackEvent(Context context, Map<String, Object> eventData) {
        INSTANCE.trackEvent(eventData, context);
    }

    public void trackEvent(String action) {
        trackAction(action, java.util.Collections.emptyMap(), null);
    }

    /** The event named action (its ACTION), with the given properties. */
    public void trackAction(String action, Map<String, ?> properties, Context context) {
        java.util.HashMap<String, Object> event = new java.util.HashMap<>(properties);
        event.put("ACTION", action);
        trackEvent(event, context);
    }
}
