package app.core.shared.ui.common.chatv2.recipients

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.core.main.data.DataManager
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.utils.AppConstants
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Pages the users a chat can go to (searched and filtered by batch, course, app download and
 * user type), pages the filters, and adds users to a group.
 */
class SelectRecipientPresenter<V : SelectRecipientView> @Inject constructor(
    private val dataManager: DataManager, private val context: Context) {
    private var view: V? = null
    private val disposables = CompositeDisposable()
    private var loading = false
    private var more = true
    private var page = 0

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        disposables.clear()
        view = null
    }

    fun isLoading() = loading
    fun hasMore() = more

    /** Filters are offered to tutors, who pick among their batches and courses. */
    fun isFilterEnabled() = dataManager.userType == AppConstants.UserType2.TUTOR.value

    /** A student's study group needs at least three members (the student and two more). */
    fun requiresMinimumParticipants() = dataManager.userType == AppConstants.UserType2.STUDENT.value

    /** type null: all the filters at once; "1": a page of batches, "2": of courses, searched by query. */
    fun fetchFilters(refresh: Boolean, type: String?, query: String?) {
        val next = if (refresh || type == null) 1 else page + 1
        loading = true
        run(dataManager.api.getChatFilters(type, query, next, PAGE_SIZE)) {
            page = next
            more = type != null && next * PAGE_SIZE < it.total
            view?.onFiltersLoaded(refresh, it)
        }
    }

    fun fetchUsers(conversationId: Int, refresh: Boolean, query: String?, batchIds: HashSet<Int>, courseIds: HashSet<Int>,
                   appDownloads: HashSet<Int>, userTypes: HashSet<Int>, shouldClear: Boolean = false) {
        val next = if (refresh) 1 else page + 1
        loading = true
        run(dataManager.api.getChatRecipients(if (conversationId > 0) conversationId else null, query?.trim(),
            batchIds.joinToString(","), courseIds.joinToString(","), appDownloads.joinToString(","),
            userTypes.joinToString(","), next, PAGE_SIZE)) {
            page = next
            more = next * PAGE_SIZE < it.totalCount
            view?.onUsersLoaded(!refresh, it.users, it.totalCount, it.maxParticipants, shouldClear)
        }
    }

    /** Adds the users to the group; canReply (AppConstants.YesNo) is what they may do there. */
    fun updateGroupParticipants(conversationId: Int, users: HashMap<Int, ChatUser>?, canReply: Int) {
        if (users.isNullOrEmpty()) return
        val body = JsonObject()
        body.add("userIds", JsonArray().also { a -> users.keys.forEach { a.add(it) } })
        body.addProperty("canReply", canReply)
        run(dataManager.api.addParticipants(conversationId, body)) { view?.finishWithResult() }
    }

    fun getPermissionRequests(vararg permissions: String): Array<String> =
        permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }.toTypedArray()

    private fun <T> run(call: Single<T>, onSuccess: (T) -> Unit) {
        disposables.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loading = false; onSuccess(it) },
                { loading = false; view?.showToast(it.message ?: "Something went wrong") }))
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
