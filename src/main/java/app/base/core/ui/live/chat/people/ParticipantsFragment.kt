/*
 * Lists the class's people for the tutor: raised hands first, each with accept and end buttons,
 * then the rest of the participants by name. Unlike the chat list, this adapter keeps its own
 * snapshot in items, which refresh rebuilds from ChatSingleton's raised hands and participants.
 * Refresh runs when the view is created, on every bus event of any type, and after an end click.
 * The subscription is disposed in onDestroyView.
 */
package app.base.core.ui.live.chat.people

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.core.main.databinding.ItemRaisedHandBinding
import app.core.main.databinding.RoomFragmentBinding
import app.core.main.databinding.RvRoomLayoutBinding
import co.valmera.app.ui.liveclass.ChatSingleton
import co.valmera.app.ui.liveclass.participants.ParticipantData
import co.valmera.kic.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The tutor's room: the people in the class by name, those with a raised hand first, each with
 * accept (the student goes on stage) and end.
 */
class ParticipantsFragment : Fragment() {
    private var subscription: Disposable? = null
    private val adapter = ParticipantsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: RoomFragmentBinding = DataBindingUtil.inflate(inflater, R.layout.room_fragment, container, false)
        binding.rvRoom.adapter = adapter
        // No filter on event type: any bus event rebuilds the whole list, on the main thread.
        subscription = ChatSingleton.getInstance().getEventBus().toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { adapter.refresh() }
        adapter.refresh()
        return binding.root
    }

    override fun onDestroyView() {
        subscription?.dispose()
        super.onDestroyView()
    }

    private class ParticipantsAdapter : RecyclerView.Adapter<ParticipantsAdapter.Holder>() {
        class Holder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * A snapshot that refresh replaces whole; positions index into it, not into the
         * singleton's lists.
         */
        private var items: List<ParticipantData> = emptyList()

        /**
         * Calls onRaiseHandRequested before reading the raised hands, then rebuilds the snapshot
         * and redraws every row.
         */
        fun refresh() {
            val chat = ChatSingleton.getInstance()
            chat.onRaiseHandRequested()
            // a student asking to speak is still in the audience, so not yet among the participants
            val raised = chat.getRaisedHands()
            /**
             * Raised uids come first as hand-raised entries, and a participant with one of those
             * uids is dropped so no one shows twice: raised "12" with participants "5" and "12"
             * gives "12" (hand raised), then "5".
             */
            items = raised.map { ParticipantData(it, true) } + chat.getParticipants().filter { it.getUid() !in raised }
            notifyDataSetChanged()
        }

        /**
         * Shows the name from the students map, or the bare uid when the uid has no entry there.
         */
        private fun nameOf(uid: String) = ChatSingleton.getInstance().getStudentsMap()[uid]?.getName() ?: uid

        /**
         * 1 selects the raised-hand layout with its buttons, 0 the plain name row.
         */
        override fun getItemViewType(position: Int) = if (items[position].isHandRaised()) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
            DataBindingUtil.inflate(LayoutInflater.from(parent.context),
                if (viewType == 1) R.layout.item_raised_hand else R.layout.rv_room_layout, parent, false)
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val participant = items[position]
            when (val b = holder.binding) {
                is RvRoomLayoutBinding -> b.tvParticipantName.text = nameOf(participant.getUid())
                is ItemRaisedHandBinding -> {
                    b.tvRaisedName.text = nameOf(participant.getUid())
                    // Listeners are set on every bind and replace those of the holder's earlier
                    // item; accept does not refresh here, so its row changes only on the next bus
                    // event or refresh.
                    b.bAcceptHand.setOnClickListener { ChatSingleton.getInstance().acceptRaiseHand(participant.getUid()) }
                    b.bEndHand.setOnClickListener {
                        // endRaiseHand takes an int, so a uid that isn't a number skips the call,
                        // yet the list is still refreshed.
                        participant.getUid().toIntOrNull()?.let { ChatSingleton.getInstance().endRaiseHand(it) }
                        refresh()
                    }
                }
            }
        }

        override fun getItemCount() = items.size
    }

    companion object {
        fun newInstance(arguments: Bundle): ParticipantsFragment = ParticipantsFragment().also { it.arguments = arguments }
    }
}
