package shared.app.core.data.analytics

import android.content.Context
import shared.app.core.data.tracking.Analytics

/** Records an event whose name is the ACTION property. */
object EventTracker {
    @JvmStatic
    fun trackEvent(context: Context, props: HashMap<String, Any>) = Analytics.track(props["ACTION"]?.toString() ?: "event", props)
}
