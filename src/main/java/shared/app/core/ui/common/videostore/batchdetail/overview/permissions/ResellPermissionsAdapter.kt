/*
 * Holds a mutable list of resell permissions. addItems fills it and getItems reads it back, so the
 * caller can collect the selections after taps. Each row is a check box bound to isSelected.
 */
package shared.app.core.ui.common.videostore.batchdetail.overview.permissions

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.common.videostore.base.SimpleRowHolder

/**
 * A course's resell permissions as check boxes. Type 1 (edit) toggles a permission on a tap;
 * type 0 (view) keeps it as it is. Every tap is reported to the listener.
 */
class ResellPermissionsAdapter(
    private val context: Context,
    private val items: ArrayList<ResellPermissionModel>,
    private val listener: Listener,
    private val type: Int
) : RecyclerView.Adapter<SimpleRowHolder>() {

    interface Listener {
        fun onPermissionSelected(permissionModel: ResellPermissionModel)
    }

    /**
     * Appends with no duplicate check.
     */
    fun addItems(list: List<ResellPermissionModel>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The live list, including any flags flipped by taps.
     */
    fun getItems(): ArrayList<ResellPermissionModel> = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SimpleRowHolder.create(context, true)

    override fun onBindViewHolder(holder: SimpleRowHolder, position: Int) {
        val item = items[position]
        holder.check.text = item.label
        // Only 1 shows as checked; any other value shows unchecked.
        holder.check.isChecked = item.isSelected == 1
        holder.check.setOnClickListener {
            // 1 - x flips 0 to 1 and 1 to 0.
            if (type == 1) item.isSelected = 1 - item.isSelected
            // Rebinding redraws the box from the model, so in view mode the box returns to its
            // stored state.
            notifyItemChanged(holder.adapterPosition)
            listener.onPermissionSelected(item)
        }
    }

    override fun getItemCount() = items.size
}
