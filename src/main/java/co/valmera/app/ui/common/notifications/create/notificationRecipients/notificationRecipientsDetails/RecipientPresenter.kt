package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import app.core.main.data.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/** Loads the batches or courses a notification can go to, and a video template's form for one. */
class RecipientPresenter<V : RecipientView> @Inject constructor(private val dataManager: DataManager) {
    private var view: V? = null
    private val disposables = CompositeDisposable()

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        disposables.clear()
        view = null
    }

    /** type: "batch" or "course". */
    fun fetchRecipients(type: String) {
        disposables.add(dataManager.api.getNotificationRecipients(type)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.onRecipientsLoaded(it, type) }, { view?.showError(it.message ?: "Something went wrong") }))
    }

    /** The template's form for the course or the batch (one of them given). */
    fun fetchTemplateForm(templateId: String, courseId: String?, batchId: String?) {
        disposables.add(dataManager.api.getTemplateForm(templateId, courseId, batchId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.openVideoEditForm(it) }, { view?.openVideoEditForm(null) }))
    }
}
