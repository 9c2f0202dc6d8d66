/*
 * Shows a course's announcements as a list. load fetches the course_announcements list for the
 * courseId argument, parses each raw entry with Gson and reverses the server's order. A tap hands
 * the row to the host activity. The update methods merge announcements changed elsewhere into the
 * loaded items by id, and each ends with changed().
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.history

import android.os.Bundle
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.common.videostore.base.StoreListFragment
import com.google.gson.Gson

/** The announcements sent to a batch or an online course, newest first; a tap opens one. */
class AnnouncementHistoryFragment : StoreListFragment<NoticeHistoryItem>() {
    interface Listener {
        fun onAnnouncementClicked(item: NoticeHistoryItem?)
    }

    companion object {
        const val TAG = "AnnouncementHistoryFragment"

        @JvmStatic
        fun newInstance(isOnlineCourse: Boolean, courseId: Int) = AnnouncementHistoryFragment().apply {
            arguments = Bundle().apply {
                putBoolean("isOnlineCourse", isOnlineCourse)
                putInt("courseId", courseId)
            }
        }
    }

    override fun load() = dataManager.api.getCourseList("course_announcements", requireArguments().getInt("courseId"))
        .map { page -> page.data.map { Gson().fromJson(it, NoticeHistoryItem::class.java) }.reversed() }

    override fun label(item: NoticeHistoryItem) = item.description

    /**
     * The host activity must implement Listener, or this cast throws.
     */
    override fun onRowClick(item: NoticeHistoryItem) = (activity as Listener).onAnnouncementClicked(item)

    /** A new announcement goes on top. */
    fun updateAnnouncement(item: NoticeHistoryItem?) {
        item ?: return
        items.add(0, item)
        changed()
    }

    fun onAnnouncementEdited(item: NoticeHistoryItem?) {
        // at is -1 when no id matches; the list then stays unchanged, though changed() still runs.
        val at = items.indexOfFirst { it.id == item?.id }
        if (item != null && at >= 0) items[at] = item
        changed()
    }

    /** A resent announcement moves to the top. */
    fun onAnnouncementResent(item: NoticeHistoryItem?) {
        // Dropping every entry with that id first keeps the resent announcement from showing
        // twice.
        items.removeAll { it.id == item?.id }
        updateAnnouncement(item)
    }
}
