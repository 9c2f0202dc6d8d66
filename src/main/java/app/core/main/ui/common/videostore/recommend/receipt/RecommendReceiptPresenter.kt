package app.core.main.ui.common.videostore.recommend.receipt

import app.core.main.data.DataManager
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.ui.common.videostore.base.StorePresenter
import javax.inject.Inject

/**
 * Students a course can be recommended to, PAGE_SIZE at a time: a refresh starts again from the
 * first page; otherwise the next page is fetched while there are more.
 */
class RecommendReceiptPresenter<V : RecommendReceiptView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    StorePresenter<V>(dataManager, schedulers) {
    companion object {
        const val PAGE_SIZE = 20
    }

    private var loading = false
    private var nextPage = 1
    private var total = Int.MAX_VALUE

    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun hasMore() = (nextPage - 1) * PAGE_SIZE < total

    fun getUsers(refresh: Boolean, courseId: Int, query: String, filters: HashMap<String, String>) {
        if (refresh) nextPage = 1
        val params = HashMap(filters)
        params["search"] = query
        params["page"] = nextPage.toString()
        params["limit"] = PAGE_SIZE.toString()
        loading = true
        view?.showRefreshing()
        call(dataManager.api.getRecommendUsers(courseId, params), {
            loading = false
            view?.hideRefreshing()
            view?.onError(it)
        }) {
            // A refresh replaces the list; later pages add to it.
            val first = nextPage == 1
            total = it.count ?: 0
            nextPage++
            view?.hideRefreshing()
            view?.onRecommendUsersLoaded(first, it)
        }
    }

    fun getFilters() = call(dataManager.api.recommendFilters, { view?.onError(it) }) { view?.onGenericFiltersLoaded(it) }
}
