/*
 * Renders a conversation list that it shares with the caller: the ArrayList passed in is the one
 * it edits and the one getItems returns. Paging calls fill or empty the whole list. Targeted calls
 * find a row by conversationId and then notify only what changed. The message, typing and presence
 * events edit the matching Conversation objects in place. Each row is inflated as a full row or as
 * a card, depending on the adapter type, and a tap hands that row's conversation to the Listener.
 */
package shared.app.core.ui.common.conversations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent
import co.valmera.kic.R

/** The conversations of a chats list, kept current from the socket's events. */
class ConversationListAdapter(
    private val context: Context,
    private val items: ArrayList<Conversation>,
    private val listener: Listener,
    private val type: ConversationAdapterType
) : RecyclerView.Adapter<ConversationListAdapter.Holder>() {

    interface Listener {
        fun onConversationClicked(conversation: Conversation)
    }

    /**
     * Both layouts this adapter inflates must contain all three ids, or the !! throws while the
     * holder is built.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.tv_conversation_name)!!
        val lastMessage = view.findViewById<TextView>(R.id.tv_last_message)!!
        val unread = view.findViewById<TextView>(R.id.tv_unread_count)!!
    }

    /**
     * This is the live backing list, not a copy, so changes made through it skip RecyclerView
     * notifications.
     */
    fun getItems(): List<Conversation> = items

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends and never replaces, with no duplicate check, so call clearItems first to start over;
     * a null list leaves everything as it is.
     */
    fun setItems(list: List<Conversation>?) {
        if (list == null) return
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A linear scan that gives the first row with this id, or -1 when there is none.
     */
    private fun indexOf(conversationId: Int) = items.indexOfFirst { it.conversationId == conversationId }

    /**
     * Only an existing row is replaced, and it keeps its position; an unknown id is silently
     * dropped.
     */
    fun updateConversation(conversation: Conversation) {
        val i = indexOf(conversation.conversationId)
        if (i >= 0) {
            items[i] = conversation
            notifyItemChanged(i)
        }
    }

    /** Puts the conversation on top (replacing its old row); the open one has nothing unread. */
    fun addConversation(conversation: Conversation, selectedConversationId: Int) {
        // Removing the old row first keeps one row per id; a conversation at index 3 is taken out
        // and put back at 0.
        val i = indexOf(conversation.conversationId)
        if (i >= 0) items.removeAt(i)
        // This mutates the caller's object.
        if (conversation.conversationId == selectedConversationId) conversation.unreadMessageCount = 0
        items.add(0, conversation)
        // A full refresh, because two positions may have moved.
        notifyDataSetChanged()
    }

    fun removeConversation(conversationId: Int) {
        val i = indexOf(conversationId)
        if (i >= 0) {
            items.removeAt(i)
            notifyItemRemoved(i)
        }
    }

    /**
     * Every row is checked, since several conversations can share one peer user, and each match is
     * redrawn on its own.
     */
    fun onOnlineOfflineEvent(event: OnlineOfflineSocketEvent) {
        items.forEachIndexed { i, c ->
            if (c.peerUserId == event.userId) {
                c.isOnline = event.isOnline
                notifyItemChanged(i)
            }
        }
    }

    /** A new message becomes the conversation's last one, counts as unread, and moves it on top. */
    fun onMessageEvent(event: MessageSocketEvent) {
        // Events without a message are ignored, and so are conversations not in the list; they are
        // not added.
        val message = event.message ?: return
        val i = indexOf(message.conversationId)
        if (i < 0) return
        val c = items.removeAt(i)
        // Missing details are created; the id, text and creator are overwritten.
        c.lastMessageDetails = (c.lastMessageDetails ?: Conversation.LastMessageDetails()).also {
            it.lastMessageId = message.id
            it.lastMessage = message.message
            it.lastMessageCreatedBy = message.createdBy
        }
        // Each event adds one, so a count of 2 becomes 3.
        c.unreadMessageCount++
        items.add(0, c)
        notifyDataSetChanged()
    }

    fun setTyping(event: TypingSocketEvent?, typing: Boolean) {
        // A null event returns here, through the elvis return, before any lookup.
        val i = indexOf(event?.conversationId ?: return)
        if (i >= 0) {
            items[i].typing = typing
            notifyItemChanged(i)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The layout depends only on the adapter type; viewType is ignored, so all rows share one
        // layout.
        val layout = if (type is ConversationAdapterType.Disappearing) R.layout.item_conversation_card else R.layout.item_conversation
        return Holder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val c = items[position]
        holder.name.text = c.conversationName
        // The typing flag hides the last message; with no details the text is null and shows
        // empty.
        holder.lastMessage.text = if (c.typing) "typing..." else c.lastMessageDetails?.lastMessage
        holder.unread.text = c.unreadMessageCount.toString()
        // A count of zero hides the badge, although its text is still set.
        holder.unread.visibility = if (c.unreadMessageCount > 0) View.VISIBLE else View.GONE
        // The click captures the conversation bound now; rebinding replaces the listener.
        holder.itemView.setOnClickListener { listener.onConversationClicked(c) }
    }

    override fun getItemCount(): Int = items.size
}
