/*
 * Runs the JW player's server calls on the disposables shared through BatchResourcesPresenter and
 * delivers the results on the main thread to an optional view. Subscriber updates go through post.
 * A failed update is appended to a JSON array stored in the shared prefs. syncPendingUpdates takes
 * that array out and posts each entry again, and an entry that fails again is stored again. Every
 * read or write of the pending list locks on prefs, so a failure callback and a sync don't lose
 * each other's entries.
 */
package app.shared.core.ui.common.player

import android.content.Context
import app.core.main.data.DataManager
import app.core.main.di.module.AppModule
import app.shared.core.ui.base.BatchResourcesPresenter
import co.valmera.app.data.model.jwplayer.JWVideoData
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.model.jwplayer.UpdatedResponseData
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import okhttp3.HttpUrl
import timber.log.Timber

/**
 * The JW player's server calls: the video by its key, video stats, subscriber updates (kept and
 * sent again by syncPendingUpdates when they fail) and the player settings.
 */
class PlayerPresenter<V : PlayerView> @Inject constructor(
    dataManager: DataManager,
    context: Context,
    private val appModule: AppModule
) : BatchResourcesPresenter(dataManager, context) {
    private var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    /** The calls in flight run on (the reports the player sends as it closes among them); their answers go nowhere. */
    fun detachView() {
        view = null
    }

    /** The video whose key is videoKey; its url is resolved against the server's address. */
    fun fetchVideoDetails(videoKey: String) {
        disposables.add(
            dataManager.api.fetchVideos(videoKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ reply ->
                    val video = reply.getAsJsonArray("data")?.firstOrNull()?.asJsonObject
                    if (video == null) {
                        // A missing or empty data array is reported as an error that names the
                        // key.
                        view?.onVideoDetailsError("No video $videoKey")
                    } else {
                        val url = video.get("url")?.asString
                        // A relative url is resolved against baseUrl, so a path such as v/1.mp4
                        // against a base ending in /api/ lands under /api/. An absolute url stays
                        // as it is. A missing url, or one that can't be resolved, gives details
                        // with a null url.
                        view?.onVideoDetailsFetched(JWVideoData.JWVideoDetails(url?.let { HttpUrl.get(appModule.baseUrl).resolve(it)?.toString() }))
                    }
                }, { view?.onVideoDetailsError(it.message) })
        )
    }

    /**
     * The data is first made a JSON object, so that this same object can be stored and resent if
     * it fails.
     */
    fun updateSubscriber(data: SubscriberData) = post(Gson().toJsonTree(data).asJsonObject)

    private fun post(update: JsonObject) {
        disposables.add(
            dataManager.api.sendVideoUpdate(update)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ reply ->
                    val answer = reply.asJsonObject
                    view?.onSubscriberDataUpdated(
                        UpdatedResponseData(
                            answer.get("activityType")?.asString,
                            answer.get("durationAvailable")?.takeIf { !it.isJsonNull }?.asLong
                        )
                    )
                }, {
                    Timber.e(it, "Subscriber update failed; kept for later")
                    // Read, append and write happen under one lock, so two failures at the same
                    // moment don't overwrite each other's list.
                    synchronized(prefs) {
                        val pending = pending()
                        pending.add(update)
                        // apply() writes to disk later, but the in-memory prefs already hold the
                        // new list for the next read.
                        prefs.edit().putString(PENDING, pending.toString()).apply()
                    }
                })
        )
    }

    /** Sends again the updates that failed. */
    fun syncPendingUpdates() {
        // The list is removed under the same lock it is read in, so an update that fails meanwhile
        // goes into a fresh list and is not deleted.
        val pending = synchronized(prefs) {
            pending().also { prefs.edit().remove(PENDING).apply() }
        }
        // Each entry is posted outside the lock. One that fails again is stored again and waits
        // for the next sync.
        pending.forEach { post(it.asJsonObject) }
    }

    fun fetchBlockedPackages() = fetchPlayerSettings { view?.onBlockedPackagesFetched(it) }

    /**
     * When nothing is stored, this gives an empty array.
     */
    private fun pending(): JsonArray =
        prefs.getString(PENDING, null)?.let { JsonParser.parseString(it).asJsonArray } ?: JsonArray()

    companion object {
        private const val PENDING = "pending_video_updates"
    }
}
