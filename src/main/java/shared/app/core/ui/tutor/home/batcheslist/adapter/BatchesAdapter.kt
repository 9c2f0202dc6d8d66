/*
 * Binds each row of a list, which updateList changes in place, to a name, a code and a click that
 * passes that row's batch to OnItemClickListener. Every update redraws the whole list.
 */
package shared.app.core.ui.tutor.home.batcheslist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batchV2.BatchesListingModel
import co.valmera.kic.R

/** The batches list: name and code per row; a tap opens the batch. */
class BatchesAdapter(private val items: ArrayList<BatchesListingModel.BatchNew>, private val listener: OnItemClickListener) :
        RecyclerView.Adapter<BatchesAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(batch: BatchesListingModel.BatchNew)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_batch_name)!!
        val code: TextView = view.findViewById(R.id.tv_batch_code)!!
    }

    /** The first page replaces the rows; later pages are appended. */
    fun updateList(list: List<BatchesListingModel.BatchNew>, firstPage: Boolean) {
        if (firstPage) items.clear()
        items.addAll(list)
        // notifyDataSetChanged rebinds every row, since one update may be a clear followed by an
        // append.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_batch, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val batch = items[position]
        holder.name.text = batch.name
        holder.code.text = batch.batchCode
        // Set at each bind because holders are reused. The lambda captures this row's batch, not
        // the position.
        holder.itemView.setOnClickListener { listener.onItemClick(batch) }
    }
}
