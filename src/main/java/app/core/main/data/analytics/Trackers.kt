/*
 * Sends analytics events through the shared EventTracker: the resource tracker adds a default
 * ACTION, and the batch and video trackers pass the map straight through.
 */
package app.core.main.data.analytics

import android.content.Context
import shared.app.core.data.analytics.EventTracker

/** The resource screens' analytics events, sent through EventTracker. */
object ResourceEventTracker {
    fun sendEvent(context: Context, props: HashMap<String, Any?>) {
        // Copies the map first, so the caller's map is not changed; an ACTION already present is
        // kept.
        EventTracker.INSTANCE.trackEvent(HashMap<String, Any?>(props).apply { putIfAbsent("ACTION", "Add resource click") }, context)
    }
}

object BatchEventTracker {
    fun trackEvent(props: HashMap<String, Any?>, context: Context) = EventTracker.INSTANCE.trackEvent(props, context)
}

object VideoEventTracker {
    fun trackEvent(props: HashMap<String, Any?>, context: Context) = EventTracker.INSTANCE.trackEvent(props, context)
}
