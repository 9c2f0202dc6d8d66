/*
 * Links a player view to server calls. After onAttach, fetchBlockedPackages passes the
 * player-settings reply to the view, and sendSubscriberData sends a subscriber record as a JSON
 * object. onDetach ends pending subscriptions and drops the view.
 */
package main.app.core.ui.common.player.menu

import android.content.Context
import app.core.main.data.DataManager
import app.shared.core.ui.base.BatchResourcesPresenter
import co.valmera.app.data.model.jwplayer.SubscriberData
import com.google.gson.Gson
import javax.inject.Inject
import main.app.core.ui.base.CouponShareView

/** The online player's server calls: player settings, video stats and subscriber updates. */
class SubscriberPresenter<V : CouponShareView> @Inject constructor(dataManager: DataManager, context: Context) :
    BatchResourcesPresenter(dataManager, context) {
    /**
     * Null before onAttach and after onDetach, so a reply that arrives then reaches no view.
     */
    private var view: V? = null

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        disposables.clear()
        view = null
    }

    fun fetchBlockedPackages() = fetchPlayerSettings { view?.onBlockedPackagesFetched(it) }

    fun sendSubscriberData(data: SubscriberData) {
        // Gson turns the data into a JSON object tree, which becomes the body of the video update
        // call.
        send(dataManager.api.sendVideoUpdate(Gson().toJsonTree(data).asJsonObject))
    }
}
