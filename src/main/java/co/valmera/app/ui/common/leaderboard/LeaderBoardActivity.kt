/*
 * Loads a batch test's leaderboard once in onCreate and shows it as plain text, one student per
 * line. Injection must run before dataManager is used. The request is disposed of in onDestroy.
 */
package co.valmera.app.ui.common.leaderboard

import android.os.Bundle
import android.widget.TextView
import app.core.main.data.DataManager
import co.valmera.app.ui.base.BaseActivity
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/** A test's leaderboard (PARAM_BATCH_TEST_ID): rank, name and marks of its top PARAM_LIMIT students. */
class LeaderBoardActivity : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        title = "Leaderboard"
        val text = TextView(this)
        setContentView(text)
        val limit = intent.getIntExtra("PARAM_LIMIT", 10)
        // With PARAM_BATCH_TEST_ID 7 and the default limit, this requests
        // batch_tests/7/leaderboard with limit "10". A missing test id becomes 0.
        disposables.add(dataManager.api.listItems("batch_tests/${intent.getIntExtra("PARAM_BATCH_TEST_ID", 0)}/leaderboard", mapOf("limit" to "$limit"))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply ->
                text.text = reply.getAsJsonArray("data").map { it.asJsonObject }.joinToString("\n") {
                    "${it.get("rank").asString}. ${it.get("name").asString}: ${it.get("scoredMarks").asString} / ${it.get("maxMarks")?.asString ?: "-"}"
                }
            }, { showMessage(AttendancePresenter.message(it)) }))
    }

    override fun onDestroy() {
        // Clearing drops a reply that arrives after the screen is gone, so it never writes to a
        // destroyed view.
        disposables.clear()
        super.onDestroy()
    }
}
