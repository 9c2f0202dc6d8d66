package app.shared.core.data.analytics.tracking;

import shared.app.core.data.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/** Sends a named event with its data (through EventTracker). */
public class AnalyticsTracker {
    @Inject
    public AnalyticsTracker() {
    }

    public void sendEvent(String name, Map<String, Object> data) {
        HashMap<String, Object> event = new HashMap<>(data);
        event.put("ACTION", name);
        EventTracker.INSTANCE.trackEvent(event, null);
    }
}
