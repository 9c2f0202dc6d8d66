/*
 * Forwards event logging to AppConstants.logEvent; @JvmStatic lets Java call it without INSTANCE.
 */
package common.app.core.utils

import android.content.Context
import co.valmera.app.utils.AppConstants

/** Logs a named analytics event. */
object AnalyticsUtil {
    @JvmStatic
    fun logEvent(context: Context, eventName: String) = AppConstants.logEvent(context, eventName)
}
