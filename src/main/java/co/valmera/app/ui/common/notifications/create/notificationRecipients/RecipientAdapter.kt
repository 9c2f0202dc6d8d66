/*
 * Shows the items matching the search text as checkboxes and writes each tick straight into the
 * shared RecipientModel objects. getFilteredList decides both the row count and which item a
 * position binds to. Radio unticking and setAllSelected act on the whole list, hidden rows
 * included.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.kic.R

/**
 * Batches or courses to tick, filtered by a search text. Rows of type "radio" hold one choice:
 * ticking one unticks the others. Every change is told to the listener, with whether select-all
 * made it.
 */
class RecipientAdapter(
    private val context: Context,
    private val items: ArrayList<RecipientModel>,
    private val listener: OnRecipientSelectedListener
) : RecyclerView.Adapter<RecipientAdapter.Holder>() {

    interface OnRecipientSelectedListener {
        fun onRecipientSelected(recipient: RecipientModel, fromSelectAll: Boolean)
    }

    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    private var query: String? = null
    private var fromSelectAll = false

    fun setFromSelectAll(value: Boolean) {
        fromSelectAll = value
    }

    fun getFilteredList(): List<RecipientModel> =
        if (query.isNullOrEmpty()) items else items.filter { it.name?.contains(query!!, ignoreCase = true) == true }

    fun setSearchQuery(text: String?) {
        query = text
        notifyDataSetChanged()
    }

    /**
     * Returns false for an empty list, so an empty adapter never counts as all selected.
     */
    fun isAllSelected() = items.isNotEmpty() && items.all { it.isSelected }

    /** 1 ticks every item, 0 unticks them; each change is told as made by select-all. */
    fun setAllSelected(state: Int) {
        fromSelectAll = true
        items.forEach {
            // Only items whose state changes are reported: with state 1 and two of three items
            // ticked, the listener hears once. Any state other than 1 unticks.
            if (it.isSelected != (state == 1)) {
                it.isSelected = state == 1
                listener.onRecipientSelected(it, true)
            }
        }
        fromSelectAll = false
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_selectable, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getFilteredList()[position]
        // The listener is cleared before isChecked is set, so rebinding a recycled row does not
        // fire the listener of the item it showed before.
        holder.box.setOnCheckedChangeListener(null)
        holder.box.text = item.name
        holder.box.isChecked = item.isSelected
        holder.box.setOnCheckedChangeListener { _, checked ->
            if (checked && item.type == "radio") {
                // Unticks across the full list, not only the filtered rows, so a radio choice
                // stays single even while a search hides the others.
                items.filter { it !== item && it.isSelected }.forEach {
                    it.isSelected = false
                    listener.onRecipientSelected(it, fromSelectAll)
                }
                // Posted so the other rows rebind after this callback returns rather than inside
                // it.
                holder.itemView.post { notifyDataSetChanged() }
            }
            item.isSelected = checked
            listener.onRecipientSelected(item, fromSelectAll)
        }
    }

    override fun getItemCount() = getFilteredList().size
}
