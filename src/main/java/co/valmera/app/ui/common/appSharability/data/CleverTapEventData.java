/*
 * Pairs an event name with its property map, both fixed at construction.
 */
package co.valmera.app.ui.common.appSharability.data;

import java.util.HashMap;

/** An analytics event's name and properties. */
public class CleverTapEventData {
    private final String eventName;
    private final HashMap<String, Object> properties;

    public CleverTapEventData(String eventName, HashMap<String, Object> properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public String getEventName() {
        return eventName;
    }

    public HashMap<String, Object> getProperties() {
        // A null map gives a new empty one each call, so writes into it are lost; otherwise the
        // constructor's map itself comes back.
        return properties == null ? new HashMap<>() : properties;
    }
}
