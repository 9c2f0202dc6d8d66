/*
 * Requests go through run, which subscribes on io, returns on the main thread and reports errors
 * through showError. onDetach clears them so that no reply reaches a detached view. Creating and
 * editing a notification both end in sent, which shows a toast and navigates back.
 */
package base.app.shared.ui.common.notifications.create

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.core.main.data.DataManager
import co.valmera.app.data.model.UserBaseModel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import javax.inject.Inject

/** Sends or edits a custom notification, and counts the SMS units its text takes. */
class CreateNotificationsPresenter<V : CreateNotificationsView> @Inject constructor(
    private val dataManager: DataManager, private val context: Context) {
    private var view: V? = null
    private val disposables = CompositeDisposable()

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        disposables.clear()
        view = null
    }

    fun fetchSmsCount(text: String, type: String) {
        val body = JsonObject()
        body.addProperty("text", text)
        body.addProperty("type", type)
        run(dataManager.api.getSmsCount(body)) { view?.onSmsCountLoaded(it) }
    }

    /**
     * Keeps only the permissions not yet granted. Asked for CAMERA and RECORD_AUDIO with the
     * camera already allowed, it returns just RECORD_AUDIO, and an empty array means there is
     * nothing left to ask for.
     */
    fun getPermissionRequests(vararg permissions: String): Array<String> =
        permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }.toTypedArray()

    fun getLoggedInUser(): UserBaseModel = dataManager.loggedInUser

    /** Whether the chosen time has already passed. */
    fun isBeforeCurrentTime(calendar: Calendar) = calendar.before(Calendar.getInstance())

    fun createNotification(json: String) {
        // The json must parse to an object: malformed text or an array throws here, before any
        // request is made or showError is called.
        run(dataManager.api.createCustomNotification(JsonParser.parseString(json).asJsonObject)) { sent() }
    }

    fun editNotification(json: String, notificationId: Int) {
        run(dataManager.api.editCustomNotification(notificationId, JsonParser.parseString(json).asJsonObject)) { sent() }
    }

    private fun sent() {
        view?.showToast("Notification sent")
        view?.onNavigateBack()
    }

    /**
     * An error with no message shows the fixed fallback text.
     */
    private fun <T> run(call: Single<T>, onSuccess: (T) -> Unit) {
        disposables.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { view?.showError(it.message ?: "Something went wrong") }))
    }
}
