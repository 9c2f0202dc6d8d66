package shared.app.core.data.analytics

import android.content.Context
import co.valmera.app.ValmeraApplication
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.schedulers.Schedulers

/** Sends an analytics event (its properties, with the user) to the server's tracking events. */
object EventTracker {
    @JvmStatic
    fun trackEvent(properties: Map<String, Any?>, context: Context) {
        val dataManager = (context.applicationContext as ValmeraApplication).userPrefs ?: return
        val event = Gson().toJsonTree(properties).asJsonObject
        event.addProperty("userId", dataManager.userId)
        dataManager.sendTrackingEvent(event).subscribeOn(Schedulers.io()).subscribe({}, {})
    }
}
