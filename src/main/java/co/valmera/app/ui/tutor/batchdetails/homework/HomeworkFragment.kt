/*
 * Lists a batch's homework submissions in a plain ListView, one line each giving title, student
 * and status. load pages through homework_submissions 100 at a time into submissions, which row
 * positions index. A tap opens StudentHwActivity for a result, and RESULT_OK reloads from page 1.
 * newInstance must supply the batch id, and pending requests end with the view.
 */
package co.valmera.app.ui.tutor.batchdetails.homework

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity
import com.google.gson.JsonObject
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * A batch's homework tab: each student's work on the batch's homework, with its status; a tutor
 * opens one to review it (StudentHwActivity), and the list loads again after a review.
 */
class HomeworkFragment : BaseFragment() {
    interface Listener {
        fun isShareEnabled(): Boolean
        fun isOnlineCourse(): Boolean
    }

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var schedulers: ThreadSchedulers

    private val disposables = CompositeDisposable()
    private val submissions = ArrayList<JsonObject>()
    private var listView: ListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Injection must come first, because load below uses dataManager and schedulers.
        activityComponent.inject(this)
        listView = ListView(requireContext()).apply {
            // position indexes submissions directly, because the adapter is built from that list
            // in the same order.
            setOnItemClickListener { _, _, position, _ -> openReview(submissions[position]) }
        }
        load()
        return listView!!
    }

    /** Page by page, until the list holds the server's total. */
    private fun load(page: Int = 1) {
        val query = mapOf("batchId" to requireArguments().getInt(ARG_BATCH_ID).toString(), "limit" to "100", "page" to page.toString())
        disposables.add(dataManager.api.listItems("homework_submissions", query)
            .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
            .subscribe({ reply ->
                if (page == 1) submissions.clear()
                // Page 1 has just cleared the list, so a reload replaces it while later pages
                // append.
                reply.getAsJsonArray("data").forEach { submissions.add(it.asJsonObject) }
                listView?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, submissions.map {
                    "${it["homeworkTitle"].asString} · ${it["studentName"].asString} · ${it["status"].asString}"
                })
                // Keeps fetching while fewer than total are held. With a total of 250, pages 1, 2
                // and 3 load, holding 100, 200 and 250, and then it stops.
                if (submissions.size < reply["total"].asInt) load(page + 1)
            }, { e -> showMessage(AttendancePresenter.message(e)) }))
    }

    private fun openReview(submission: JsonObject) {
        startActivityForResult(Intent(requireContext(), StudentHwActivity::class.java)
            .putExtra("PARAM_STUDENT_HW_ID", submission["id"].asInt)
            .putExtra("PARAM_HW_ID", submission["homeworkId"].asInt)
            .putExtra("PARAM_BATCH_ID", requireArguments().getInt(ARG_BATCH_ID)), REQUEST_REVIEW)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from a review reloads; a cancelled review leaves the list as it was.
        if (requestCode == REQUEST_REVIEW && resultCode == Activity.RESULT_OK) {
            load()
        }
    }

    override fun onDestroyView() {
        // clear() disposes in-flight requests so a late reply does not touch the destroyed view.
        // It leaves the container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val TAG = "HomeworkFragment"
        private const val ARG_BATCH_ID = "param_batch_id"
        private const val REQUEST_REVIEW = 5301

        @JvmStatic
        fun newInstance(batchId: Int) = HomeworkFragment().apply { arguments = Bundle().apply { putInt(ARG_BATCH_ID, batchId) } }
    }
}
