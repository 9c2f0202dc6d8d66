/*
 * Base for student lists whose rows are JsonObjects, each labelled by its userName. When onLoaded
 * runs, the hosting activity, if it implements Listener, gets the item count and then a refresh
 * notice. Subclasses supply the data source.
 */
package co.valmera.app.ui.tutor.batchdetails.students

import co.valmera.app.ui.common.videostore.base.StoreListFragment
import com.google.gson.JsonObject

/** A batch's or course's students; the host hears the count and the list's changes. */
abstract class StudentsFragment : StoreListFragment<JsonObject>() {
    interface Listener {
        fun onCountUpdated(count: Int)
        fun setLoading(isLoading: Boolean)
        fun closeActivity()
        fun onDataChanged()
        fun onListRefreshed()
        fun onSelectionChanged(selected: Boolean)
    }

    companion object {
        const val STUDENTS_SCREEN = "STUDENTS"
    }

    /**
     * A row without a userName key gets a null label.
     */
    override fun label(item: JsonObject): String? = item.get("userName")?.asString

    /**
     * The safe cast skips both notices when the host activity doesn't implement Listener.
     */
    override fun onLoaded() {
        (activity as? Listener)?.onCountUpdated(items.size)
        (activity as? Listener)?.onListRefreshed()
    }
}
