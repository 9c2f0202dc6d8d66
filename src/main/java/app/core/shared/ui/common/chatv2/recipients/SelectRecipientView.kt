package app.core.shared.ui.common.chatv2.recipients

import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.FiltersData

/** A screen that picks chat recipients or filters, as SelectRecipientPresenter drives it. */
interface SelectRecipientView {
    fun onUsersLoaded(append: Boolean, users: ArrayList<ChatUser>, totalCount: Int, maxParticipants: Int, shouldClear: Boolean)
    fun onFiltersLoaded(fetchSuccess: Boolean, response: FiltersData)
    fun finishWithResult() {}
    fun onRecipientsReset() {}
    fun showToast(message: String)
}
