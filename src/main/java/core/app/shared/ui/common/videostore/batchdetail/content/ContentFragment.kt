/*
 * Works in two modes chosen by its arguments. newInstance stores a folder id and lists that folder
 * from the store API, while newInstanceWithModel stores one serialized item and shows only it.
 * StoreListFragment calls load and label to fill the list, and calls onRowClick on a tap. A tap
 * either asks the host activity through Listener or, in single-item mode, opens the payment flow,
 * the test report or the player itself. The price passed to the host is read from whichever host
 * interface the activity implements.
 */
package core.app.shared.ui.common.videostore.batchdetail.content

import android.content.Intent
import android.os.Bundle
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import app.core.shared.ui.common.store.detail.ContentView
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.valmera.app.ui.common.videostore.base.StoreListFragment
import co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity
import core.app.shared.ui.common.videostore.batchdetail.overview.OverviewTabFragment
import io.reactivex.Single

/**
 * A course's content: the items of one folder (the root is -1), or one item. A folder opens
 * deeper; an item opens in detail; there a locked item (not bought, not free) offers to pay, a test
 * shows its report and a video plays.
 * Its host answers the calls it knows (a course's tab, or the content screen); the rest do nothing.
 */
class ContentFragment : StoreListFragment<ContentBaseModel>() {
    /**
     * Every method has an empty default body, so a host overrides only the ones it uses;
     * onRowClick calls both members of each pair so that either kind of host reacts.
     */
    interface Listener {
        fun openFolderContent(id: Int, amount: Long, courseId: Int, title: String) {}
        fun openContentDetail(id: Int, contentModel: ContentBaseModel?, amount: Long, title: String) {}
        fun openCourseContent(folderId: Int, amount: Long, courseId: Int, folderName: String) {}
        fun openContent(courseId: Int, contentModel: ContentBaseModel?, amount: Long, folderName: String) {}
        fun onPayClicked() {}
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(folderId: Int, courseId: Int, isFreeContent: Int = -1) = ContentFragment().apply {
            arguments = Bundle().apply {
                putInt("folderId", folderId)
                putInt("courseId", courseId)
                putInt("isFreeContent", isFreeContent)
            }
        }

        @JvmStatic
        fun newInstanceWithModel(courseId: Int, model: ContentBaseModel) = ContentFragment().apply {
            arguments = Bundle().apply {
                putInt("courseId", courseId)
                putSerializable("model", model)
            }
        }
    }

    /**
     * Read on each use; the cast throws if the host activity does not implement Listener.
     */
    private val listener get() = activity as Listener
    private val courseId get() = requireArguments().getInt("courseId")

    override fun load(): Single<out List<ContentBaseModel>> {
        // No "model" argument means folder mode; a folder id that was never stored reads as -1.
        val model = requireArguments().getSerializable("model") as ContentBaseModel?
        return if (model != null) Single.just(listOf(model))
        else dataManager.api.getStoreContent(courseId, requireArguments().getInt("folderId", -1)).map { it.data }
    }

    /**
     * The folder check comes first, so a locked folder is labelled as a folder.
     */
    override fun label(item: ContentBaseModel) = when {
        item.isFolder == 1 -> "\uD83D\uDCC1 ${item.name}"
        item.isLocked == 1 -> "\uD83D\uDD12 ${item.name} (buy to unlock)"
        else -> item.name
    }

    override fun onRowClick(item: ContentBaseModel) {
        // The course's price (paise), as the host holds it.
        val amount = (activity as? OverviewTabFragment.Listener)?.getAmountValue() ?: (activity as? ContentView)?.getCourseAmount() ?: 0
        val name = item.name ?: ""
        when {
            item.isFolder == 1 -> {
                // A missing id is sent as -1.
                listener.openFolderContent(item.id ?: -1, amount, courseId, name)
                listener.openCourseContent(item.id ?: -1, amount, courseId, name)
            }
            // Only the single-item screen acts on the item itself, and a locked item goes to
            // payment before any test or video check.
            requireArguments().containsKey("model") -> when {
                item.isLocked == 1 -> listener.onPayClicked()
                // A test opens its report with the course, test and content ids, the attempt count
                // and the name; a missing content id or attempt count is sent as -1.
                item.batchTestId != null -> startActivity(Intent(requireContext(), StoreTestStatsActivity::class.java)
                    .putExtra("PARAM_COURSE_ID", courseId).putExtra("PARAM_BATCH_TEST_ID", item.batchTestId)
                    .putExtra("PARAM_CONTENT_ID", item.id ?: -1).putExtra("PARAM_NO_OF_ATTEMPTS", item.numberOfAttempts ?: -1)
                    .putExtra("PARAM_TEST_NAME", name))
                else -> startActivityForResult(OnlineExoPlayerActivity.createIntent(requireContext(), item), 6010)
            }
            else -> {
                // In folder mode a row that is not a folder is handed to the host to open in
                // detail.
                listener.openContentDetail(courseId, item, amount, name)
                listener.openContent(courseId, item, amount, name)
            }
        }
    }

    /**
     * Public entry so that a host can force a reload.
     */
    fun reloadContent() = refreshContent()

    fun onTabSelected() {
        // Loads only on the first selection; later selections keep the loaded list until
        // reloadContent is called.
        if (!isLoaded) refreshContent()
    }
}
