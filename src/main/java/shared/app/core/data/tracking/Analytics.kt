package shared.app.core.data.tracking

import android.content.Context
import co.valmera.app.ValmeraApplication
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.schedulers.Schedulers

/** Named analytics events with their properties, recorded with the server (fire and forget). */
object Analytics {
    @JvmStatic
    fun trackResellerPermissionClick(context: Context, props: HashMap<String, Any>) = track("Reseller permission click", props)

    @JvmStatic
    fun track(event: String, props: Map<String, Any>) {
        val dataManager = ValmeraApplication.getInstance()?.userPrefs ?: return
        val body = JsonObject()
        body.addProperty("event", event)
        body.add("props", Gson().toJsonTree(props))
        dataManager.sendTrackingEvent(body).subscribeOn(Schedulers.io()).subscribe { _, _ -> }
    }
}
