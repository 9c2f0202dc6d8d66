/*
 * Drives CategoryView through the category steps. load fetches the categories under the given
 * parents, and submitCategories posts the chosen ids. run subscribes each call on the io scheduler
 * and delivers the result on the main thread, hiding the progress on both outcomes after every
 * request has shown it. The view is held only between onAttach and onDetach, and onDetach also
 * clears pending subscriptions, so a result arriving after detach reaches no view.
 */
package shared.app.main.ui.common.chatv2.options

import app.core.main.data.DataManager
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.chatV2.CurrentUser
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/** A new user's interest categories: the top level, the next level of the ticked ones, the submit. */
class CategoryPresenter<V : CategoryView> @Inject constructor(private val dataManager: DataManager) {
    private var view: V? = null
    private val disposables = CompositeDisposable()

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        disposables.clear()
        view = null
    }

    fun fetchCategories() = load(emptySet())

    fun loadNextCategories(selected: Set<Category>) = load(selected)

    private fun load(parents: Set<Category>) {
        view?.showOptionsProgress()
        // The ids go to the API as one comma-separated string. No parents sends "0" for the top
        // level, and parents with ids 3 and 7 send "3,7", in the set's iteration order.
        val ids = if (parents.isEmpty()) "0" else parents.joinToString(",") { it.id.toString() }
        run(dataManager.api.getCategories(ids)) { response ->
            // Nothing to choose from at the top: the screen has no job.
            if (parents.isEmpty() && response.categories.isEmpty()) view?.closeScreen()
            else view?.onCategoriesFetched(response)
        }
    }

    fun submitCategories(selected: Set<Category>) {
        if (selected.isEmpty()) {
            view?.showToast("Select at least one category")
            return
        }
        val body = JsonObject()
        // The body is {"categoryIds": [ids]}. An empty selection never gets here, because it is
        // refused above with a toast.
        body.add("categoryIds", JsonArray().also { a -> selected.forEach { a.add(it.id) } })
        view?.showOptionsProgress()
        run(dataManager.api.submitCategories(body)) { view?.onCategoriesSubmitted(it.message, it.deeplink) }
    }

    private fun <T> run(call: Single<T>, onSuccess: (T) -> Unit) {
        // Progress is hidden before the success callback or the error toast runs. An error with no
        // message falls back to a fixed text.
        disposables.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.hideOptionsProgress(); onSuccess(it) },
                { view?.hideOptionsProgress(); view?.showToast(it.message ?: "Something went wrong") }))
    }

    /**
     * A missing or non-numeric stored user id becomes 0.
     */
    fun getCurrentUser() = CurrentUser(dataManager.userId?.toIntOrNull() ?: 0, dataManager.userName, dataManager.userType)
}
