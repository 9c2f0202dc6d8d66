/*
 * Fetches a test's details and instructions for the id in PARAM_TEST_ID and shows them above a
 * Start button. The button stays disabled until that fetch succeeds, so its handler always has the
 * loaded test. A click adds PARAM_CMS_ACT as the act query parameter of the test's url, opens
 * CMSWebviewActivity with the result and closes this screen. A failed fetch shows a message and
 * leaves Start disabled.
 */
package co.valmera.app.ui.student.cms.instructions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.core.main.data.DataManager
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The instructions before a native test (PARAM_TEST_ID): its name, duration, marks and
 * instructions; Start opens its page with its access token (PARAM_CMS_ACT).
 */
class InstructionsActivity : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    /**
     * Holds the fetch so that onDestroy can clear it, and a late reply then no longer updates this
     * screen's views.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        title = "Instructions"
        val details = TextView(this)
        val start = Button(this).apply { text = "Start"; isEnabled = false }
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(details); addView(start) })
        // Without PARAM_TEST_ID the path uses 0. An absent name or instructions line is dropped,
        // and an absent duration or marks shows "-": a test with name Algebra, duration 60 and
        // nothing else gives "Algebra", "Duration: 60 minutes", "Marks: -".
        disposables.add(dataManager.api.listItems("batch_tests/${intent.getIntExtra("PARAM_TEST_ID", 0)}/instructions", mapOf())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ test ->
                details.text = listOf(test.get("testName")?.asString, "Duration: ${test.get("duration")?.asString ?: "-"} minutes",
                    "Marks: ${test.get("totalMarks")?.asString ?: "-"}", test.get("instructions")?.asString).filterNotNull().joinToString("\n")
                start.isEnabled = true
                start.setOnClickListener {
                    val page = Uri.parse(test.get("url").asString).buildUpon().appendQueryParameter("act", intent.getStringExtra("PARAM_CMS_ACT")).build()
                    startActivity(Intent(this, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", page.toString()))
                    // finish() keeps this screen off the back stack behind the test page.
                    finish()
                }
            }, { showMessage(AttendancePresenter.message(it)) }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
