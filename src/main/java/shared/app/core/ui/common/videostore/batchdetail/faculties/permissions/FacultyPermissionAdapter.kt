/*
 * A read-only adapter: the list is fixed at construction, and every row is a SimpleRowHolder whose
 * text is a mark followed by the item's own text.
 */
package shared.app.core.ui.common.videostore.batchdetail.faculties.permissions

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionTextModel
import co.valmera.app.ui.common.videostore.base.SimpleRowHolder

/** The faculty rules, each marked as allowed (✓) or not allowed (✗). */
class FacultyPermissionAdapter(private val context: Context, private val items: List<FacultyPermissionTextModel>) :
    RecyclerView.Adapter<SimpleRowHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SimpleRowHolder.create(context)

    override fun onBindViewHolder(holder: SimpleRowHolder, position: Int) {
        val item = items[position]
        // The mark depends only on allowed; allowed = false with text "Share notes" gives the
        // cross mark, a space, then "Share notes".
        holder.text.text = (if (item.allowed) "\u2713 " else "\u2717 ") + item.text
    }

    override fun getItemCount() = items.size
}
