package app.shared.core.analytics.tracking

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Sends a player event to analytics: the map's "videoAction" names it, the rest are its parameters. */
object AnalyticsTracker {
    @JvmStatic
    fun sendEvent(context: Context, params: Map<String, Any>) {
        val bundle = Bundle()
        params.forEach { (key, value) -> bundle.putString(key, value.toString()) }
        FirebaseAnalytics.getInstance(context).logEvent(params["videoAction"]?.toString() ?: "video", bundle)
    }
}
