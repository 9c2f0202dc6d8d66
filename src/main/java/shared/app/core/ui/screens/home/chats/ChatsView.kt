/*
 * Callbacks that the chats presenter makes on the main thread: each list's pages with a first-page
 * flag, a refetched conversation, the swipe loader around the main list's first-page loads, the
 * header and new-chat options, and error toasts.
 */
package shared.app.core.ui.screens.home.chats

import co.valmera.app.data.model.chatV2.BottomSheetOption
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.ConversationModelV2

/** The chats list as its presenter drives it. */
interface ChatsView {
    /**
     * The presenter passes the response's title as pageToken.
     */
    fun onConversationsLoaded(isFromFirstPage: Boolean, data: ConversationModelV2.ConversationResponse, pageToken: String?)
    fun onUnRepliedLoaded(isFromFirstPage: Boolean, unRepliedItems: ArrayList<Conversation>, title: String?)
    fun onDisappearingLoaded(isFromFirstPage: Boolean, items: ArrayList<Conversation>, title: String?)
    fun onConversationUpdated(conversation: Conversation?)
    fun showSwipeLoader()
    fun hideSwipeLoader()
    fun setHeaderTitle(headerTitle: String?)
    fun setBottomSheetOptions(bottomSheetOptions: ArrayList<BottomSheetOption>?)
    fun showToast(message: String)
}
