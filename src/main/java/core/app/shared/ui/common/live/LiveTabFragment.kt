/*
 * Lists a course's live classes through StoreListFragment. newInstance puts the course id and type
 * into the arguments, load fetches the "store_live_classes" list for that course id, and label
 * renders each JSON row as its title followed by its start time in brackets.
 */
package core.app.shared.ui.common.live

import android.os.Bundle
import co.valmera.app.ui.common.videostore.base.StoreListFragment
import com.google.gson.JsonObject

/** The live classes of a course (courseType: AppConstants.CourseType). */
class LiveTabFragment : StoreListFragment<JsonObject>() {
    companion object {
        @JvmStatic
        fun newInstance(courseId: Int, courseType: Int) = LiveTabFragment().apply {
            arguments = Bundle().apply {
                putInt("courseId", courseId)
                putInt("courseType", courseType)
            }
        }
    }

    override fun load() = dataManager.api.getCourseList("store_live_classes", requireArguments().getInt("courseId")).map { it.data }

    override fun label(item: JsonObject) = "${item.get("title")?.asString} (${item.get("startsAt")?.asString})"
}
