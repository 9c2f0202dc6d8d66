package co.valmera.app.ui.common.videostore.base

import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/** What the store's presenters share: the view they serve, the user's type, and running one server call. */
open class StorePresenter<V>(val dataManager: DataManager, val schedulers: ThreadSchedulers) {
    var view: V? = null
    protected val disposables = CompositeDisposable()

    open fun onAttach(view: V) {
        this.view = view
    }

    fun attachView(view: V) = onAttach(view)

    open fun onDetach() {
        disposables.clear()
        view = null
    }

    fun detachView() = onDetach()

    fun isStudent() = dataManager.userType == AppConstants.UserType2.STUDENT.value

    fun isTutor() = dataManager.userType == AppConstants.UserType2.TUTOR.value

    /** Runs the call off the main thread and hands its reply, or the server's error message, to the view. */
    protected fun <T : Any> call(single: Single<T>, onError: (String) -> Unit = {}, onSuccess: (T) -> Unit) {
        disposables.add(single.subscribeOn(schedulers.io()).observeOn(schedulers.ui()).subscribe(
            { if (view != null) onSuccess(it) },
            { if (view != null) onError(errorMessage(it)) }))
    }

    companion object {
        /** The server's {"message": ...}, else the exception's text. */
        fun errorMessage(t: Throwable): String = BasePresenter.serverMessage(t) ?: t.message ?: "Something went wrong"
    }
}
