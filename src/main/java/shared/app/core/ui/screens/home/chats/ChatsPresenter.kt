/*
 * Pages three lists by index: 0 is the main conversations, 1 the unreplied ones and 2 the
 * disappearing groups. The arrays pages, loading and more hold each list's state at that index.
 * attachView must come first so results have a view to reach; detachView disposes pending requests
 * and drops the view. Help videos are fetched once and cached as JSON in DataManager.
 */
package shared.app.core.ui.screens.home.chats

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.core.main.data.DataManager
import co.valmera.app.data.model.chatV2.CurrentUser
import co.valmera.app.data.model.chatV2.ConversationModelV2
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.utils.AppConstants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Loads the chats list's three lists a page at a time (the conversations of one type, the
 * unreplied ones and the disappearing groups), one conversation again, and the help videos.
 */
class ChatsPresenter<V : ChatsView> @Inject constructor(private val dataManager: DataManager, private val context: Context) {
    /**
     * Callbacks use ?., so results that arrive after detachView are dropped.
     */
    private var view: V? = null
    private val disposables = CompositeDisposable()
    /**
     * Sent with every load, including unreplied and disappearing, so set it before loading.
     */
    private var conversationType = 1
    /**
     * The last page loaded for each list, 0 before any load.
     */
    private val pages = IntArray(3)
    private val loading = BooleanArray(3)
    /**
     * Starts true so that the first paging request is allowed.
     */
    private val more = BooleanArray(3) { true }

    fun attachView(view: V) {
        this.view = view
        // Fetches only when nothing is stored. With no observeOn, the save runs on an io thread;
        // the response's "data" element is saved as JSON, and errors are only printed.
        if (getHelpVideos() == null) {
            disposables.add(dataManager.api.getHelpVideos(AppConstants.HelpVideoType.CHAT.value)
                .subscribeOn(Schedulers.io())
                .subscribe({ dataManager.saveHelpVideos(Gson().toJson(it.get("data"))) }, { it.printStackTrace() }))
        }
    }

    fun detachView() {
        // clear() disposes the running calls but keeps the container usable, so attaching again
        // works.
        disposables.clear()
        view = null
    }

    fun setConversationType(type: Int) {
        conversationType = type
    }

    fun loadConversations(firstPage: Boolean, query: String?) {
        // The main list also carries the header title and the new-chat options in its response.
        load(0, firstPage, null, query) { first, data ->
            view?.setHeaderTitle(data.header)
            view?.setBottomSheetOptions(data.options)
            // The response title goes into the pageToken parameter.
            view?.onConversationsLoaded(first, data, data.title)
        }
    }

    fun loadUnRepliedConversations(firstPage: Boolean) {
        load(1, firstPage, "unreplied", null) { first, data ->
            view?.onUnRepliedLoaded(first, data.conversationList ?: ArrayList(), data.title)
        }
    }

    fun loadDisappearingGroups(firstPage: Boolean) {
        load(2, firstPage, "disappearing", null) { first, data ->
            view?.onDisappearingLoaded(first, data.conversationList ?: ArrayList(), data.title)
        }
    }

    private fun load(list: Int, firstPage: Boolean, filter: String?, query: String?,
                     deliver: (Boolean, ConversationModelV2.ConversationResponse) -> Unit) {
        // Guests get nothing: no loader, no callback, and the loading flag stays unchanged.
        if (isGuestUser()) return
        // With pages[1] = 3, the next page asked for is 4. pages changes only on success, so a
        // failed request is retried at the same page.
        val page = if (firstPage) 1 else pages[list] + 1
        // load sets this flag but never checks it; callers must.
        loading[list] = true
        if (list == 0 && firstPage) view?.showSwipeLoader()
        disposables.add(dataManager.api.getConversations(conversationType, filter, query, page, PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                pages[list] = page
                // With total 45, page 2 gives 40 < 45, so there is more; page 3 gives 60 < 45, so
                // there is not.
                more[list] = page * PAGE_SIZE < data.total
                if (list == 0) view?.hideSwipeLoader()
                deliver(firstPage, data)
                // Cleared only after delivery, so a view callback still sees the list as loading.
                loading[list] = false
            }, { error ->
                loading[list] = false
                if (list == 0) view?.hideSwipeLoader()
                // The fallback text is used when the throwable has no message.
                view?.showToast(error.message ?: "Something went wrong")
            }))
    }

    fun updateConversation(conversationId: Int) {
        // Fetches a single conversation again; failures are only printed.
        disposables.add(dataManager.api.getConversation(conversationId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.onConversationUpdated(it) }, { it.printStackTrace() }))
    }

    fun isConversationsLoading() = loading[0]
    /**
     * These setters write the same flags load uses, so the next request start or end overwrites
     * them.
     */
    fun setConversationsLoading(value: Boolean) { loading[0] = value }
    fun isUnRepliedLoading() = loading[1]
    fun setUnRepliedLoading(value: Boolean) { loading[1] = value }
    fun isDisappearingLoading() = loading[2]
    fun setDisappearingLoading(value: Boolean) { loading[2] = value }
    fun hasMoreConversations() = more[0]
    fun hasMoreUnReplied() = more[1]
    fun hasMoreDisappearing() = more[2]

    fun isStudentUser() = dataManager.userType == AppConstants.UserType2.STUDENT.value
    fun isGuestUser() = dataManager.userType == AppConstants.UserType2.GUEST.value

    /** The help videos stored from the server, null before the first fetch. */
    fun getHelpVideos(): List<HelpVideoData>? {
        val json = dataManager.helpVideos ?: return null
        // The TypeToken keeps the element type, so Gson builds HelpVideoData objects.
        return Gson().fromJson(json, object : TypeToken<List<HelpVideoData>>() {}.type)
    }

    /**
     * Returns the permissions not yet granted; the array is empty when all are granted.
     */
    fun getMissingPermissions(vararg permissions: String): Array<String> =
        permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }.toTypedArray()

    /**
     * A missing or non-numeric id gives 0.
     */
    fun getUserId(): Int = dataManager.userId?.toIntOrNull() ?: 0
    fun getUserType(): Int = dataManager.userType

    fun getCurrentUser() = CurrentUser(getUserId(), dataManager.userName, dataManager.userType)

    companion object {
        // Used both as the request size and in the has-more check.
        const val PAGE_SIZE = 20
    }
}
