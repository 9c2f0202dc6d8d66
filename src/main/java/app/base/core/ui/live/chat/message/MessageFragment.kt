/*
 * Shows the live class chat as a list of sent and received messages, and posts typed text through
 * ChatSingleton. The adapter keeps no copy of the messages: each count, view type and bind reads
 * ChatSingleton's current list, so refresh only has to notify and scroll to the newest message.
 * Refresh runs after a send, on each chat or peer message event from the singleton's bus, and once
 * when the view is created. The bus subscription and the binding live only from onCreateView to
 * onDestroyView.
 */
package app.base.core.ui.live.chat.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.core.main.databinding.ChatFragmentBinding
import app.core.main.databinding.ItemMessageReceivedBinding
import app.core.main.databinding.ItemMessageSentBinding
import co.valmera.app.ui.liveclass.ChatSingleton
import co.valmera.app.ui.liveclass.events.ChatMessageEvent
import co.valmera.app.ui.liveclass.events.PeerMessageEvent
import co.valmera.kic.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The live class's chat: the channel's messages, and a panel to send one to everyone. */
class MessageFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so a refresh between views touches no
     * layout.
     */
    private var binding: ChatFragmentBinding? = null
    private var subscription: Disposable? = null
    /**
     * Kept across view recreation; it holds no data of its own, so reusing it shows the current
     * messages.
     */
    private val adapter = MessagesAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b: ChatFragmentBinding = DataBindingUtil.inflate(inflater, R.layout.chat_fragment, container, false)
        binding = b
        b.rvChat.adapter = adapter
        b.ivSend.setOnClickListener {
            // Text is trimmed first, so a message of only spaces sends nothing and leaves the
            // field unchanged.
            val text = b.etMessage.text.toString().trim()
            if (text.isNotEmpty()) {
                ChatSingleton.getInstance().sendChatMessage(text)
                b.etMessage.setText("")
                // Redraws at once instead of waiting for the bus to report the message.
                refresh()
            }
        }
        // observeOn moves handling to the main thread, where RecyclerView updates must run; event
        // types other than the two checked are ignored.
        subscription = ChatSingleton.getInstance().getEventBus().toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> if (event is ChatMessageEvent || event is PeerMessageEvent) refresh() }
        // Shows messages the singleton already held before this view existed.
        refresh()
        return b.root
    }

    private fun refresh() {
        adapter.notifyDataSetChanged()
        // Jumps to the newest message: with 5 messages it scrolls to position 4.
        binding?.rvChat?.scrollToPosition(adapter.itemCount - 1)
    }

    override fun onDestroyView() {
        // Disposing stops bus events from calling refresh after the view is gone.
        subscription?.dispose()
        binding = null
        super.onDestroyView()
    }

    private class MessagesAdapter : RecyclerView.Adapter<MessagesAdapter.Holder>() {
        class Holder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Read anew on every call, so count and binds follow the singleton's list without a local
         * copy.
         */
        private fun messages() = ChatSingleton.getInstance().getMessages()

        /**
         * 1 marks the user's own message and picks the sent layout in onCreateViewHolder; 0 picks
         * the received one.
         */
        override fun getItemViewType(position: Int) = if (messages()[position].mine) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
            DataBindingUtil.inflate(LayoutInflater.from(parent.context),
                if (viewType == 1) R.layout.item_message_sent else R.layout.item_message_received, parent, false)
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val message = messages()[position]
            // The binding's class shows which layout the holder was inflated from, and so which
            // fields to fill.
            when (val b = holder.binding) {
                is ItemMessageSentBinding -> {
                    b.tvSender.text = "You"
                    b.tvMessage.text = message.text
                }
                is ItemMessageReceivedBinding -> {
                    // Falls back to the sender id when the message carries no name.
                    b.tvSender.text = message.senderName ?: message.senderId
                    b.tvMessage.text = message.text
                }
            }
        }

        override fun getItemCount() = messages().size
    }

    companion object {
        fun getInstance(arguments: Bundle): MessageFragment = MessageFragment().also { it.arguments = arguments }
    }
}
