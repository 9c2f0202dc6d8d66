/*
 * Lists a course's updates through StoreListFragment. load fetches the "course_updates" list for
 * the course id in the arguments, and label shows each row's title, or null when the row has none.
 */
package core.app.shared.ui.common.videostore.batchdetail.updates

import android.os.Bundle
import co.valmera.app.ui.common.videostore.base.StoreListFragment
import com.google.gson.JsonObject

/** What's new in an online course. */
class UpdatesTabFragment : StoreListFragment<JsonObject>() {
    interface Listener

    companion object {
        @JvmStatic
        fun newInstance(courseId: Int, courseName: String) = UpdatesTabFragment().apply {
            arguments = Bundle().apply {
                putInt("courseId", courseId)
                putString("courseName", courseName)
            }
        }
    }

    override fun load() = dataManager.api.getCourseList("course_updates", requireArguments().getInt("courseId")).map { it.data }

    override fun label(item: JsonObject): String? = item.get("title")?.asString
}
