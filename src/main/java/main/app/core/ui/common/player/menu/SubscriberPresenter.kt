package main.app.core.ui.common.player.menu

import android.content.Context
import app.core.main.data.DataManager
import co.valmera.app.data.model.jwplayer.SubscriberData
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import main.app.core.ui.base.CouponShareView
import timber.log.Timber

/**
 * The online player's server calls: the player settings (blocked packages, picture-in-picture),
 * video stats and subscriber updates. The settings are kept in the prefs the players read.
 */
class SubscriberPresenter<V : CouponShareView> @Inject constructor(
    private val dataManager: DataManager,
    context: Context
) {
    private val prefs = context.getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
    private val disposables = CompositeDisposable()
    private var view: V? = null

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        disposables.clear()
        view = null
    }

    /** Stores the server's blocked packages and picture-in-picture setting, then hands the list to the view. */
    fun fetchBlockedPackages() {
        disposables.add(
            dataManager.api.fetchPlayerSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ reply ->
                    val settings = reply.getAsJsonArray("data")?.firstOrNull()?.asJsonObject ?: return@subscribe
                    val packages = ArrayList<String>()
                    settings.getAsJsonArray("blockedPackages")?.forEach { packages.add(it.asString) }
                    prefs.edit()
                        .putString("packages", Gson().toJson(packages))
                        .putBoolean("pip_enabled", settings.get("pipEnabled")?.asInt == 1)
                        .apply()
                    view?.onBlockedPackagesFetched(packages)
                }, { Timber.e(it, "Player settings failed") })
        )
    }

    fun isPipAllowed(): Boolean = prefs.getBoolean("pip_enabled", false)

    /** mode 1: a count (count 1), mode 2: a view (watched ms, -1 when unlimited). */
    fun saveVideoStats(contentId: String, watchedMs: Long, count: Int, positionMs: Long, mode: Int) {
        val stats = JsonObject().apply {
            addProperty("contentId", contentId)
            addProperty("watchedMs", watchedMs)
            addProperty("count", count)
            addProperty("positionMs", positionMs)
            addProperty("mode", mode)
        }
        send(dataManager.api.saveVideoStats(stats))
    }

    fun sendSubscriberData(data: SubscriberData) {
        send(dataManager.api.sendVideoUpdate(Gson().toJsonTree(data).asJsonObject))
    }

    private fun send(call: io.reactivex.Single<*>) {
        disposables.add(call.subscribeOn(Schedulers.io()).subscribe({ }, { Timber.e(it, "Player report failed") }))
    }
}
