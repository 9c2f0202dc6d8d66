package core.app.shared.data.analytics.tracking.events

import android.content.Context
import android.os.Bundle
import shared.app.core.data.analytics.EventTracker

/** Logs a named event with the bundle's values as its properties. */
object BundleEventLogger {
    @JvmStatic
    fun logEvent(context: Context, eventName: String, params: Bundle) {
        val props = HashMap<String, Any>()
        props["ACTION"] = eventName
        for (key in params.keySet()) params.get(key)?.let { props[key] = it }
        EventTracker.trackEvent(context, props)
    }
}
