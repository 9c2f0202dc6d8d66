/*
 * Wraps the delete-online-batch API call for a settings view.
 */
package shared.app.core.ui.common.videostore.batchdetail.settings

import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.ui.common.videostore.base.StorePresenter
import javax.inject.Inject

/** An online batch's settings: deleting the batch. */
class Presenter<V : OnlineBatchSettingsView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    StorePresenter<V>(dataManager, schedulers) {

    /**
     * Either handler ends in showError: one passes the value it receives, the other passes null,
     * which the view contract reads as the batch being gone.
     */
    fun deleteBatch(batchCode: String) = call(dataManager.api.deleteOnlineBatch(batchCode), { view?.showError(it) }) { view?.showError(null) }
}
