package shared.app.core.data.tracking

import android.content.Context
import shared.app.core.data.analytics.EventTracker

/** Named analytics events with their properties, recorded with the server (fire and forget). */
object Analytics {
    @JvmStatic
    fun trackResellerPermissionClick(context: Context, props: HashMap<String, Any>) =
        EventTracker.trackEvent(context, HashMap<String, Any>(props).apply { put("ACTION", "Reseller permission click") })
}
