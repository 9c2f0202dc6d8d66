package co.valmera.app.analytics.logging

import android.content.Context
import shared.app.core.data.analytics.EventTracker

/** Logs an analytics event (its properties, ACTION naming it) through the app's EventTracker. */
object EventLogger {
    @JvmStatic
    fun logEvent(properties: HashMap<String, Any?>, context: Context) {
        EventTracker.INSTANCE.trackEvent(HashMap<String, Any>().also { m -> properties.forEach { (k, v) -> if (v != null) m[k] = v } }, context)
    }
}
