/*
 * Runs each live-class server call as an RxJava Single: subscribed on the io scheduler, observed
 * on the ui scheduler, with results posted to the matching LiveData. Each subscription goes into
 * the injected CompositeDisposable, which onCleared empties. Failures map to the server's message,
 * to START_SESSION_ERROR, or to nothing, depending on the call. The factory gives every ViewModel
 * it builds the same DataManager, disposable container and schedulers.
 */
package co.valmera.app.ui.liveclass

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.main.data.DataManager
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.liveClasses.LiveSessionResponse
import co.valmera.app.data.model.liveClasses.StudentMetaData
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/** The live class's server calls: start, join (fetch), end, and the tutor's list of students. */
class GoLiveViewModel(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {
    private val studentsLiveData = MutableLiveData<List<StudentBaseModel>>()
    private val studentMetaLiveData = MutableLiveData<StudentMetaData?>()
    /**
     * Receives fetchLiveSession failures, while successes go to liveSessionLiveData.
     */
    private val sessionStatusLiveData = MutableLiveData<String>()
    private val startSessionLiveData = MutableLiveData<String>()
    private val appSharingLiveData = MutableLiveData<JsonObject?>()
    private val endSessionLiveData = MutableLiveData<Boolean>()
    private val liveSessionLiveData = MutableLiveData<LiveSessionResponse>()

    fun getStudentsLiveData(): LiveData<List<StudentBaseModel>> = studentsLiveData
    fun getStudentMetaLiveData(): LiveData<StudentMetaData?> = studentMetaLiveData
    fun getSessionStatusLiveData(): LiveData<String> = sessionStatusLiveData
    fun getStartSessionLiveData(): LiveData<String> = startSessionLiveData
    fun getAppSharingLiveData(): LiveData<JsonObject?> = appSharingLiveData
    fun getEndSessionLiveData(): LiveData<Boolean> = endSessionLiveData
    fun getLiveSessionLiveData(): LiveData<LiveSessionResponse> = liveSessionLiveData

    fun getTutorNotStartedError(): String = TUTOR_NOT_STARTED
    fun getStartSessionError(): String = START_SESSION_ERROR

    /** "success", the server's reason for refusing, or the start error when it can't be reached. */
    fun startLiveSession(sessionId: Int) {
        // On success, the reply's "message" is posted, or START_SESSION_ERROR when the reply has
        // none. On failure, the server's message is posted, or START_SESSION_ERROR.
        run(dataManager.api.startLiveSession(sessionId),
            { startSessionLiveData.value = it.get("message")?.asString ?: START_SESSION_ERROR },
            { startSessionLiveData.value = BasePresenter.serverMessage(it) ?: START_SESSION_ERROR })
    }

    fun fetchLiveSession(sessionId: Int, isTutor: Boolean, isExistingSession: String?) {
        run(dataManager.api.fetchLiveSession(sessionId, isTutor, isExistingSession),
            { liveSessionLiveData.value = it },
            { sessionStatusLiveData.value = BasePresenter.serverMessage(it) ?: START_SESSION_ERROR })
    }

    /** The class ends on this device whether or not the server could be told. */
    fun endLiveSession(sessionId: Int, reason: Int? = null) {
        // A null reason sends {}, while a reason of 2 sends {"reason":2}.
        val body = JsonObject().apply { reason?.let { addProperty("reason", it) } }
        run(dataManager.api.endLiveSession(sessionId, body),
            { reply ->
                reply.get("appSharing")?.takeIf { it.isJsonObject }?.let { appSharingLiveData.value = it.asJsonObject }
                endSessionLiveData.value = true
            },
            { endSessionLiveData.value = true })
    }

    fun fetchStudents(entityType: Int, entityId: Int, batchCode: String?) {
        run(dataManager.api.fetchLiveStudents(entityType, entityId, batchCode),
            { studentsLiveData.value = it.data.orEmpty() }, {})
    }

    fun fetchStudentMeta(userId: Int) {
        run(dataManager.api.fetchStudentMeta(userId), { studentMetaLiveData.value = it }, {})
    }

    /**
     * The result is observed on the ui scheduler, so the callbacks can set LiveData.value, which
     * must happen on the main thread.
     */
    private fun <T : Any> run(call: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        compositeDisposable.add(
            call.subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onSuccess(it) }, { onError(it) })
        )
    }

    override fun onCleared() {
        // clear, unlike dispose, leaves the container usable. This matters because the factory
        // hands the same container to each ViewModel it creates.
        compositeDisposable.clear()
    }

    companion object {
        const val TUTOR_NOT_STARTED = "TUTOR_NOT_STARTED"
        const val START_SESSION_ERROR = "START_SESSION_ERROR"
    }
}

class GoLiveViewModelFactory(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModelProvider.Factory {
    /**
     * Any requested class gets a GoLiveViewModel. Type erasure leaves the cast unchecked here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        GoLiveViewModel(dataManager, compositeDisposable, schedulerProvider) as T
}
