package app.shared.core.ui.base

import android.content.Context
import app.core.main.data.DataManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * What the players' presenters share: the server's player settings (blocked packages and the
 * picture-in-picture flag, kept in the prefs the players read) and the video stats.
 */
open class BatchResourcesPresenter(protected val dataManager: DataManager, context: Context) {
    protected val prefs = context.getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)!!
    protected val disposables = CompositeDisposable()

    /** Fetches and stores the player settings, then hands the blocked packages on. */
    protected fun fetchPlayerSettings(onBlockedPackages: (ArrayList<String>) -> Unit) {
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
                    onBlockedPackages(packages)
                }, { Timber.e(it, "Player settings failed") })
        )
    }

    fun isPipEnabled(): Boolean = prefs.getBoolean("pip_enabled", false)

    /** mode 1: a count (count 1), 2: a view (watched ms), 3: a view without a duration limit (-1). */
    fun updateVideoStats(contentId: String, watchedMs: Long, count: Int, positionMs: Long, mode: Int) {
        val stats = JsonObject().apply {
            addProperty("contentId", contentId)
            addProperty("watchedMs", watchedMs)
            addProperty("count", count)
            addProperty("positionMs", positionMs)
            addProperty("mode", mode)
        }
        send(dataManager.api.saveVideoStats(stats))
    }

    protected fun send(call: Single<*>) {
        disposables.add(call.subscribeOn(Schedulers.io()).subscribe({ }, { Timber.e(it, "Player report failed") }))
    }
}
