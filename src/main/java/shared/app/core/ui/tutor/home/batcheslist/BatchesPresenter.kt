/*
 * Pages through batches for BatchesView. fetchBatches asks the API for the page after the last one
 * loaded, with PAGE_SIZE rows, and reports each page to the view together with whether it is the
 * first. A first-page request resets the counter and the more-data flag. isLoading and hasMoreData
 * expose that state to callers deciding whether to ask again.
 */
package shared.app.core.ui.tutor.home.batcheslist

import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.ui.base.BasePresenter
import javax.inject.Inject

/** The user's batches (a parent's: the viewed child's; type 1: archived, else all), a page at a time, searched and sorted. */
open class BatchesPresenter<V : BatchesView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
        BasePresenter<V>(dataManager, schedulers) {
    private var page = 0
    private var loading = false
    private var moreData = true

    fun isLoading() = loading

    fun hasMoreData() = moreData

    fun fetchBatches(firstPage: Boolean, query: String, sortBy: String, type: Int) {
        if (firstPage) {
            page = 0
            moreData = true
        }
        loading = true
        view.showLoading()
        // page only advances on success, so after a failure the same page is asked for again.
        val next = page + 1
        call(dataManager.api.getBatches(type, query, sortBy, next, PAGE_SIZE, dataManager.viewedUserId), {
            loading = false
            page = next
            // A full page of 10 rows means more may follow, while 7 rows marks the end. A last
            // page of exactly 10 rows leaves the flag true.
            moreData = it.batchList.size == PAGE_SIZE
            view.hideLoading()
            view.onBatchesLoaded(it, firstPage)
        }, {
            loading = false
            view.hideLoading()
            view.showError(errorMessage(it))
        })
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
