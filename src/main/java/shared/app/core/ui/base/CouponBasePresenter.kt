package shared.app.core.ui.base

import app.core.main.data.DataManager
import app.core.main.data.source.remote.ApiService
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.ui.base.BasePresenter
import io.reactivex.Single

/** The coupon screens' presenters: a call's reply or null on failure; paging. */
open class CouponBasePresenter<V>(dataManager: DataManager, schedulers: ThreadSchedulers) :
    BasePresenter<V>(dataManager, schedulers) {

    protected val api: ApiService get() = dataManager.api

    /** Runs the call; onResult gets the reply, or null when the call failed. */
    protected fun <T : Any> call(single: Single<T>, onResult: (T?) -> Unit) {
        call(single, { onResult(it) }, { it.printStackTrace(); onResult(null) })
    }

    // Paging: the last page loaded (from 1), how many items have come, how many there are.
    private var page = 0
    private var loading = false
    private var loaded = 0
    private var total = 0

    fun isLoading(): Boolean = loading

    protected fun hasNextPage(): Boolean = loaded < total

    // Each first-page request starts a new list; replies to the lists before it are dropped.
    private var list = 0

    /**
     * Loads the first page (first) or the one after the last; counts gives (items in the reply,
     * total items) for the paging state.
     */
    protected fun <T : Any> loadPage(first: Boolean, request: (Int) -> Single<T>, counts: (T) -> Pair<Int, Int>, onResult: (T?) -> Unit) {
        val next = if (first) 1 else page + 1
        val forList = if (first) ++list else list
        loading = true
        call(request(next)) { reply ->
            if (forList != list) return@call
            loading = false
            if (reply != null) {
                val (count, all) = counts(reply)
                page = next
                loaded = if (first) count else loaded + count
                total = all
            }
            onResult(reply)
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
