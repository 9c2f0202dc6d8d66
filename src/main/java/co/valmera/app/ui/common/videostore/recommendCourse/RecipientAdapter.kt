/*
 * Binds recipients to short rows, each only as wide as its name. When removable is set, a tap
 * removes that user from the list and reports the new count to the listener.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.common.videostore.base.SimpleRowHolder

/** The chosen recipients as a row of names; removable ones drop out on a tap. */
class RecipientAdapter(
    private val context: Context,
    recipients: ArrayList<RecommendUser>,
    private val removable: Boolean,
    private val listener: RecipientListener
) : RecyclerView.Adapter<SimpleRowHolder>() {
    /**
     * Holds the caller's list itself rather than a copy, so a removal here also changes the
     * caller's list.
     */
    var selectedRecipients: ArrayList<RecommendUser> = recipients
        private set

    interface RecipientListener {
        /**
         * Has an empty default body, so a listener does not have to handle changes.
         */
        fun onRecipientsChanged(count: Int) {}
    }

    fun setSelectedRecipients(recipients: ArrayList<RecommendUser>) {
        selectedRecipients = recipients
        notifyDataSetChanged()
        // This also reports, so the listener sees the count after both a replacement and a
        // removal.
        listener.onRecipientsChanged(recipients.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SimpleRowHolder.create(context).also {
        // create sets the width to MATCH_PARENT; this narrows each row to fit its text.
        it.itemView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onBindViewHolder(holder: SimpleRowHolder, position: Int) {
        val user = selectedRecipients[position]
        holder.text.text = if (removable) "${user.name} \u2715" else user.name
        if (removable) holder.onClick {
            // Removes the captured user rather than a position, so the tapped user goes even if
            // positions have shifted since binding.
            selectedRecipients.remove(user)
            notifyDataSetChanged()
            listener.onRecipientsChanged(selectedRecipients.size)
        }
    }

    override fun getItemCount() = selectedRecipients.size
}
