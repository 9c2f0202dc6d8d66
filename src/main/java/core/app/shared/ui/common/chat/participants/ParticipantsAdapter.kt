/*
 * Binds chat group participants to rows showing a name and a role label, and routes taps to the
 * listener: the row to onParticipantSelected, the picture to onParticipantUpdated.
 * updateParticipants edits the caller's own participants list in place and redraws every row.
 */
package core.app.shared.ui.common.chat.participants

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.kic.R

/**
 * A group's participants: a tap on a row selects the participant (for the options sheet), a tap
 * on the picture opens their profile.
 */
class ParticipantsAdapter(
    private val context: Context,
    private val participants: ArrayList<ChatUser>,
    private val listener: ParticipantClickListener,
    private val uiType: Int,
    private val isAdmin: Boolean
) : RecyclerView.Adapter<ParticipantsAdapter.Holder>() {

    interface ParticipantClickListener {
        fun onParticipantSelected(user: ChatUser)
        fun onParticipantUpdated(chatUser: ChatUser)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout lacking these views fail when the holder is built, not later at
         * bind.
         */
        val name = view.findViewById<TextView>(R.id.tv_participant_name)!!
        val role = view.findViewById<TextView>(R.id.tv_participant_role)!!
        val image = view.findViewById<View>(R.id.iv_participant_image)!!
    }

    fun updateParticipants(list: List<ChatUser>, reset: Boolean) {
        // With reset false the new participants are appended to those shown; true replaces them.
        if (reset) participants.clear()
        participants.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_participant, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = participants[position]
        holder.name.text = user.name
        holder.role.text = when {
            // Admin wins over a reply ban; with null permissions neither test passes and the label
            // is empty.
            user.permissions?.isAdmin() == 1 -> "Admin"
            user.permissions?.canReply == 0 -> "Replies off"
            else -> ""
        }
        holder.itemView.setOnClickListener { listener.onParticipantSelected(user) }
        holder.image.setOnClickListener { listener.onParticipantUpdated(user) }
    }

    override fun getItemCount() = participants.size
}
