/*
 * Callbacks that ParticipantsPresenter makes on the main thread once a request ends: loaded pages,
 * a new group name or group id, a refresh after a removal or permission change, and error text.
 */
package core.app.shared.ui.common.chat.participants

import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel

/** A group's participants screen as ParticipantsPresenter drives it. */
interface ParticipantsView {
    fun refreshParticipants()
    /**
     * reset true means this is page 1 and replaces what is shown; the list is never null, and is
     * empty when the reply has none.
     */
    fun onParticipantsLoaded(data: ParticipantsResponseModel, reset: Boolean, filteredParticipantsList: ArrayList<ChatUser>)
    fun onGroupNameUpdated(name: String)
    fun onConversationCreated(conversationId: Int)
    fun showToast(message: String)
}
