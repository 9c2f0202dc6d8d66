/*
 * Renders recipient names as chips over a list that the caller hands in and that setItems and
 * clearItems change in place. Removal is left to the listener: the adapter only reports the tapped
 * chip's position, so the listener must change the list and refresh the adapter.
 */
package base.app.shared.ui.common.recipients.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.kic.R

/** A row of recipient chips; while editable, a tap on a chip asks the listener to remove it. */
class RecipientsAdapter(
    private val context: Context,
    private val items: ArrayList<String>,
    private var editable: Boolean,
    private val listener: Listener
) : RecyclerView.Adapter<RecipientsAdapter.Holder>() {

    interface Listener {
        fun onRecipientRemoved(position: Int)
    }

    class Holder(val chip: TextView) : RecyclerView.ViewHolder(chip)

    /**
     * The copy is taken before clearing because list may be the very list getItems returned, and
     * clear() would empty it before addAll reads it.
     */
    fun setItems(list: List<String>) {
        val copy = ArrayList(list)
        items.clear()
        items.addAll(copy)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so changes made through it are not redrawn until the
     * adapter is notified.
     */
    fun getItems(): List<String> = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_recipient_chip, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.chip.text = if (editable) "${items[position]}  ✕" else items[position]
        holder.chip.setOnClickListener {
            // The position is read at tap time, so a tap after earlier rows were removed reports
            // the chip's current index.
            if (editable) listener.onRecipientRemoved(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount() = items.size
}
