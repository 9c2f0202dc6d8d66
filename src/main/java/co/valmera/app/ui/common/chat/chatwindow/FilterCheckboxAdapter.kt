/*
 * Keeps the ticked ids in a set, seeded by setSelectedItems from a map's keys, and redraws each
 * box from it on bind. A tick updates the set and reports through the listener. In single mode it
 * first reports every other ticked id as unticked, then refreshes all rows.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.kic.R

/**
 * Checkboxes over filter items: limit > 0 shows only the first items; with multiple false a tick
 * clears the others; isEnabled says whether ticks are taken.
 */
class FilterCheckboxAdapter(
    private val context: Context,
    private val items: List<UserType>,
    private val limit: Int,
    private val multiple: Boolean,
    private val listener: Listener,
    private val isEnabled: () -> Boolean
) : RecyclerView.Adapter<FilterCheckboxAdapter.Holder>() {

    interface Listener {
        fun onItemChecked(position: Int, itemId: Int, checked: Boolean)
    }

    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    private val selectedIds = HashSet<Int>()

    fun setSelectedItems(selected: HashMap<Int, UserType>) {
        selectedIds.clear()
        selectedIds.addAll(selected.keys)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_selectable, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Removing the listener first stops the isChecked change below from firing the previous
        // row's handler on a recycled box.
        holder.box.setOnCheckedChangeListener(null)
        holder.box.text = item.name
        holder.box.isChecked = selectedIds.contains(item.id)
        holder.box.isEnabled = isEnabled()
        holder.box.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                if (!multiple) {
                    // filter copies the ids into a new list, so the set can be changed inside
                    // forEach without disturbing the iteration.
                    selectedIds.filter { it != item.id }.forEach { id ->
                        selectedIds.remove(id)
                        // An id not in items reports position -1.
                        listener.onItemChecked(items.indexOfFirst { it.id == id }, id, false)
                    }
                }
                selectedIds.add(item.id)
            } else {
                selectedIds.remove(item.id)
            }
            listener.onItemChecked(holder.bindingAdapterPosition, item.id, checked)
            if (!multiple) holder.itemView.post { notifyDataSetChanged() }
        }
    }

    /**
     * Example: limit 3 with 5 items shows 3; limit 0 or less shows all 5.
     */
    override fun getItemCount() = if (limit > 0) minOf(limit, items.size) else items.size
}
