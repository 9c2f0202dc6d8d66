/*
 * Shows each sub-course's name in a SimpleRowHolder row and passes the tapped item to
 * BatchClickListener. The adapter holds the caller's own ArrayList, so clearItems and addItems
 * change that list as well.
 */
package e.a.a.l.b.r0.o

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseDetailModel.CourseDetailBatchModel
import co.valmera.app.ui.common.videostore.base.SimpleRowHolder

/** A multi-batch course's sub-courses; a tap opens one. */
class BatchListAdapter(
    private val context: Context,
    private val items: ArrayList<CourseDetailBatchModel>,
    private val header: Any?,
    private val listener: BatchClickListener
) : RecyclerView.Adapter<SimpleRowHolder>() {

    interface BatchClickListener {
        fun onBatchClick(courseDetailBatchModel: CourseDetailBatchModel)
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItems(list: List<CourseDetailBatchModel>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SimpleRowHolder.create(context)

    override fun onBindViewHolder(holder: SimpleRowHolder, position: Int) {
        val item = items[position]
        holder.text.text = item.name
        // The click handler is set again on every bind with this position's item, so a recycled
        // row opens the item it now shows.
        holder.onClick { listener.onBatchClick(item) }
    }

    override fun getItemCount() = items.size
}
