/*
 * Shows a test's attempts as plain text and opens its edit screen from a single menu option.
 * onCreate reads the test from the intent and loads test_attempts for its batchTestId on the io
 * scheduler, then writes one line per attempt on the main thread. Editing passes the test, its
 * batch and its student ids; a practice test first fetches its paper, so the editor also gets
 * marking, question count and attachments. A 5022 result from the editor is passed back and this
 * screen finishes, and onDestroy clears the pending requests.
 */
package co.valmera.app.ui.tutor.testdetails

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import app.core.main.data.DataManager
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity
import co.valmera.app.utils.AppConstants
import co.valmera.kic.R
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * How a batch's test went, for its tutor (param_test, param_batch_details, param_is_ongoing).
 * Shortest form: the test's attempts (test_attempts) with their marks, and an edit action
 * (UpdateTestActivity; its result 5022 goes back to the tests tab).
 */
class TestPerformanceActivity : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    /**
     * Holds the attempts request and any paper request so onDestroy can cancel both.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        // The extra may be missing; then the title is null and batchTestId.toString() sends the
        // text "null" as the filter.
        val test = intent.getParcelableExtra<TestBaseModel>("param_test")
        title = test?.testName
        val text = TextView(this)
        setContentView(text)
        // Only the summary line uses this suffix.
        val ongoing = if (intent.getBooleanExtra("param_is_ongoing", false)) " (ongoing)" else ""
        disposables.add(dataManager.api.listItems("test_attempts", mapOf("batchTestId" to test?.batchTestId.toString()))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply ->
                val attempts = reply.getAsJsonArray("data").map { it.asJsonObject }
                // The summary comes first, then one line per attempt, with missing marks shown as
                // "-". For example, two attempts give "Unit 1: 2 attempts", then "Student 7: 18 /
                // 25" and "Student 9: - / 25".
                text.text = (listOf("${test?.testName}$ongoing: ${attempts.size} attempts") + attempts.map {
                    "Student ${it.get("userId").asString}: ${it.get("scoredMarks")?.asString ?: "-"} / ${it.get("maxMarks")?.asString ?: "-"}"
                }).joinToString("\n")
            }, { showMessage(AttendancePresenter.message(it)) }))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = "Edit"
        return true
    }

    /** Edits the test; a practice test's paper (practice_tests) first gives its marking and files. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.option_1) return super.onOptionsItemSelected(item)
        // Here the test extra must be present, since !! throws without it.
        val test = intent.getParcelableExtra<TestBaseModel>("param_test")!!
        // The intent is built before the type check, so both paths start the same base extras; -1
        // students means no selected ids came with the test.
        val edit = Intent(this, UpdateTestActivity::class.java).putExtra("param_test", test)
            .putExtra("param_batch_details", intent.getParcelableExtra<BatchBaseModel>("param_batch_details"))
            .putIntegerArrayListExtra("param_selected_student_ids", test.selectedIds ?: arrayListOf())
            .putIntegerArrayListExtra("param_unselected_student_ids", test.unselectedIds ?: arrayListOf())
            .putExtra("param_students_in_test", test.selectedIds?.size ?: -1)
        // Tests other than practice ones open the editor at once.
        if (test.testType != AppConstants.TestType.Practice.value) {
            startActivityForResult(edit, 5022)
            return true
        }
        // Only the first paper is used; with none, the editor still opens, just without the
        // practice extras.
        disposables.add(dataManager.api.listItems("practice_tests", mapOf("batchTestId" to test.batchTestId.toString()))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply ->
                reply.getAsJsonArray("data").firstOrNull()?.asJsonObject?.let { paper ->
                    edit.putExtra(UpdateTestActivity.PARAM_PRACTICE_TEST_ID, paper.get("id").asInt)
                        .putExtra(UpdateTestActivity.PARAM_PRACTICE_TEST_BATCH_ID, test.batchId)
                        .putExtra("PARAM_PRACTICE_TEST_COORECT_MARKS", paper.get("correctMarks")?.asFloat ?: -1f)
                        .putExtra("PARAM_PRACTICE_TEST_INCOORECT_MARKS", paper.get("incorrectMarks")?.asFloat ?: -1f)
                        .putExtra("PARAM_PRACTICE_TEST_TOTAL_QUES", paper.get("totalQuestions")?.asInt ?: 0)
                        .putParcelableArrayListExtra(UpdateTestActivity.PARAM_PRACTICE_TEST_ATTACHMENT_URLS,
                            ArrayList(paper.getAsJsonArray("attachments")?.map { Attachment().apply { url = it.asString } } ?: listOf()))
                }
                // This runs after the reply, on the main thread; on failure only a message shows
                // and the editor does not open.
                startActivityForResult(edit, 5022)
            }, { showMessage(AttendancePresenter.message(it)) }))
        // The item counts as handled at once, even while the editor waits for the paper reply.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code, so 5022 from any started screen
        // passes its data up and closes this one.
        if (resultCode == 5022) {
            setResult(5022, data)
            finish()
        }
    }

    override fun onDestroy() {
        // Clearing disposes pending requests so their callbacks never touch the finished activity.
        disposables.clear()
        super.onDestroy()
    }
}
