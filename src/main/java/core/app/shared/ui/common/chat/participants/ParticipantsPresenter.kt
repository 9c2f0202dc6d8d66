/*
 * Runs a group chat's participant list and its group edits. Each action builds a request on the
 * API from DataManager, and the private run helper subscribes it on an io thread, delivers it on
 * the main thread and reports success or failure to the attached view. Paging keeps three fields:
 * page, more and loading. fetchParticipants and run update them, and the screen reads them through
 * the getters. onAttach must come before any call for results to be shown, and onDetach drops the
 * calls still pending.
 */
package core.app.shared.ui.common.chat.participants

import app.core.main.data.DataManager
import co.valmera.app.data.model.chatV2.CurrentUser
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/** A group's participants: paged and searched, the group's name, removal and reply rights; new groups. */
class ParticipantsPresenter<V : ParticipantsView> @Inject constructor(private val dataManager: DataManager) {
    /**
     * Null between onDetach and the next onAttach; every callback goes through view?., so a result
     * arriving then is dropped.
     */
    private var view: V? = null
    /**
     * Holds every request made through run; clear in onDetach disposes them but, unlike dispose,
     * leaves the container usable after a later onAttach.
     */
    private val disposables = CompositeDisposable()
    /**
     * True from the start of fetchParticipants until any request through run ends, on success or
     * error, so the other calls reset it too.
     */
    private var loading = false
    private var more = true
    /**
     * The last page loaded, counted from 1; it advances only on success, so after a failure the
     * next non-reset fetch asks for the same page again.
     */
    private var page = 0

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        disposables.clear()
        view = null
    }

    fun isLoading() = loading
    fun setLoading(value: Boolean) { loading = value }
    fun hasMoreItems() = more

    fun fetchParticipants(reset: Boolean, conversationId: Int, query: String?) {
        // reset restarts at page 1; otherwise it asks for the page after the last one loaded.
        val next = if (reset) 1 else page + 1
        loading = true
        run(dataManager.api.getParticipants(conversationId, query?.trim(), next, PAGE_SIZE)) { data ->
            page = next
            // A reply without a list yields an empty list, so the view never gets null.
            val list = data.participantsResponse?.participantList ?: ArrayList()
            // More pages exist while the rows fetched so far fall short of the total. On page 2
            // with totalCount 45, 40 < 45 keeps more true; page 3 gives 60 < 45, which is false. A
            // missing total counts as 0 and stops paging.
            more = next * PAGE_SIZE < (data.participantsResponse?.totalCount ?: 0)
            view?.onParticipantsLoaded(data, reset, list)
        }
    }

    fun updateGroupName(conversationId: Int, name: String) {
        // A blank name stops here with a toast and sends nothing; otherwise the name is sent
        // trimmed.
        if (name.isBlank()) {
            view?.showToast("Group name required")
            return
        }
        val body = JsonObject()
        body.addProperty("name", name.trim())
        // If the reply has no conversationName, the view gets the name as it was passed in.
        run(dataManager.api.updateConversation(conversationId, body)) { view?.onGroupNameUpdated(it.conversationName ?: name) }
    }

    fun createGroup(type: Int, name: String, participantIds: ArrayList<Int>) {
        val body = JsonObject()
        body.addProperty("type", type)
        body.addProperty("name", name.trim())
        // The ids go into the JSON array in the given order, duplicates included.
        body.add("participantIds", JsonArray().also { a -> participantIds.forEach { a.add(it) } })
        run(dataManager.api.createGroup(body)) { view?.onConversationCreated(it.conversationId) }
    }

    fun removeParticipant(conversationId: Int, userId: Int) {
        // Nothing is changed locally; the view is asked to reload the list from the server.
        run(dataManager.api.removeParticipant(conversationId, userId)) { view?.refreshParticipants() }
    }

    fun updateReplyPermission(conversationId: Int, userId: Int, canReply: Int) {
        val body = JsonObject()
        body.addProperty("canReply", canReply)
        // As with a removal, the view reloads rather than patching the row.
        run(dataManager.api.updateParticipant(conversationId, userId, body)) { view?.refreshParticipants() }
    }

    fun canViewOwnProfile() = true

    fun canViewParticipantProfile() = true

    /**
     * A missing or non-numeric user id becomes 0.
     */
    fun getCurrentUser() = CurrentUser(dataManager.userId?.toIntOrNull() ?: 0, dataManager.userName, dataManager.userType)

    private fun <T> run(call: Single<T>, onSuccess: (T) -> Unit) {
        // On error the toast shows BasePresenter.serverMessage's text for the error, else the
        // exception's message, else a generic text.
        disposables.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loading = false; onSuccess(it) },
                { loading = false; view?.showToast(BasePresenter.serverMessage(it) ?: it.message ?: "Something went wrong") }))
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
