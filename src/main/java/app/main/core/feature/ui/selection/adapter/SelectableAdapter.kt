/*
 * Shows Selectable items as check boxes and records the ticked ones in an insertion-ordered map
 * keyed by item id, so a tick survives both filtering and view recycling. filter narrows the shown
 * list without touching the map. Each tick or untick updates the item's own flag and the map, then
 * reports the new count. setSelectedItems replaces the whole selection and resyncs every item's
 * flag.
 */
package app.main.core.feature.ui.selection.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.Selectable
import co.valmera.kic.R

/** Ticks Selectable items, shown filtered by a search text; the selection is kept by item id. */
class SelectableAdapter(private val items: List<Selectable>) : RecyclerView.Adapter<SelectableAdapter.Holder>() {

    interface OnSelectionChangedListener {
        fun onSelectionChanged(selectedCount: Int)
    }

    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    /**
     * Keyed by id, so two objects with the same id count as one selection. LinkedHashMap keeps the
     * tick order.
     */
    private val selected = LinkedHashMap<String, Selectable>()
    /**
     * Adapter positions index this list, not items. It starts as every item.
     */
    private var shown: List<Selectable> = items
    private var listener: OnSelectionChangedListener? = null

    fun setOnSelectionChangedListener(listener: OnSelectionChangedListener) {
        this.listener = listener
    }

    fun setSelectedItems(list: List<Selectable>) {
        selected.clear()
        list.forEach { selected[it.getItemId()] = it }
        // Every item's flag is reset, so items missing from list become unticked. The listener is
        // not told of this change.
        items.forEach { it.setIsSelected(selected.containsKey(it.getItemId())) }
        notifyDataSetChanged()
    }

    /** The ticked items by id, in the order they were ticked. */
    fun getSelectedItems(): Map<String, Selectable> = selected

    /** Shows the items whose names contain the text, ignoring case. */
    fun filter(text: String) {
        // An empty text matches every name, which restores the full list.
        shown = items.filter { it.getItemName().contains(text, ignoreCase = true) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_selectable, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = shown[position]
        // The old listener is removed before isChecked is set, so rebinding a recycled box doesn't
        // fire the previous item's listener and change the selection.
        holder.box.setOnCheckedChangeListener(null)
        holder.box.text = item.getItemName()
        holder.box.isChecked = selected.containsKey(item.getItemId())
        holder.box.setOnCheckedChangeListener { _, checked ->
            item.setIsSelected(checked)
            if (checked) selected[item.getItemId()] = item else selected.remove(item.getItemId())
            listener?.onSelectionChanged(selected.size)
        }
    }

    override fun getItemCount(): Int = shown.size
}
