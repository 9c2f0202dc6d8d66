/*
 * Sends tests-tab analytics: each public method names its action, and send copies the caller's
 * attributes into a new map with that ACTION before handing it to EventTracker.
 */
package core.app.main.data.analytics;

import android.content.Context;

import shared.app.core.data.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/** The tests tab's analytics events (a test viewed or attempted, assign clicked), sent through EventTracker. */
public class EventTracker2 {
    public static final EventTracker2 tracker = new EventTracker2();

    public void trackTestAction(Context context, Map<String, Object> attributes) {
        send(context, "Test action", attributes);
    }

    public void trackAssignClick(Context context, Map<String, Object> attributes) {
        send(context, "Assign test click", attributes);
    }

    private static void send(Context context, String action, Map<String, Object> attributes) {
        // The copy leaves the caller's map untouched; an ACTION key in it is overwritten only in
        // the sent event.
        HashMap<String, Object> event = new HashMap<>(attributes);
        event.put("ACTION", action);
        EventTracker.INSTANCE.trackEvent(event, context);
    }
}
