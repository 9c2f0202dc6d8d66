/*
 * Callbacks that BatchesPresenter drives: loading shown and hidden around each request, then
 * either the loaded page with whether it starts the list, or an error message.
 */
package shared.app.core.ui.tutor.home.batcheslist

import co.valmera.app.data.model.batchV2.BatchesListingModel

interface BatchesView {
    fun isRefreshIdle(): Boolean
    fun onBatchesLoaded(totalBatches: BatchesListingModel.TotalBatchesNew, isFirstPage: Boolean)
    fun showLoading()
    fun hideLoading()
    fun showError(message: String)
}
