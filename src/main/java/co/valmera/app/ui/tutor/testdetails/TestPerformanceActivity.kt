package co.valmera.app.ui.tutor.testdetails

import android.os.Bundle
import android.widget.TextView
import app.core.main.data.DataManager
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.base.BaseActivity
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * How a batch's test went, for its tutor (param_test, param_batch_details, param_is_ongoing).
 * Shortest form: the test's attempts (test_attempts) with their marks.
 */
class TestPerformanceActivity : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        val test = intent.getParcelableExtra<TestBaseModel>("param_test")
        title = test?.testName
        val text = TextView(this)
        setContentView(text)
        val ongoing = if (intent.getBooleanExtra("param_is_ongoing", false)) " (ongoing)" else ""
        disposables.add(dataManager.api.listItems("test_attempts", mapOf("batchTestId" to test?.batchTestId.toString()))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply ->
                val attempts = reply.getAsJsonArray("data").map { it.asJsonObject }
                text.text = (listOf("${test?.testName}$ongoing: ${attempts.size} attempts") + attempts.map {
                    "Student ${it.get("userId").asString}: ${it.get("scoredMarks")?.asString ?: "-"} / ${it.get("maxMarks")?.asString ?: "-"}"
                }).joinToString("\n")
            }, { showMessage(AttendancePresenter.message(it)) }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
