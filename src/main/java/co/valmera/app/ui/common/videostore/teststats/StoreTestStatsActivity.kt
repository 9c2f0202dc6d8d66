/*
 * Shows a student's report for one test. onCreate checks four required intent extras and closes
 * with a toast if any is missing; otherwise it injects the presenter, attaches this activity as
 * its view, sets up the toolbar and asks the presenter for stats by course, batch test and content
 * id. The presenter answers through showTestStats, which fills the header and attempt controls
 * from the intent, then hands each attempt block to showFirstAttempt or showLatestAttempt. When
 * both attempts exist, it also shows the rank change between them.
 */
package co.valmera.app.ui.common.videostore.teststats

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import co.valmera.app.data.model.tests.student.StudentTestStats
import co.valmera.app.data.model.tests.student.StudentTestStatsv2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.kic.R
import common.app.core.ui.screens.stats.store.MvpPresenter
import common.app.core.ui.screens.stats.store.MvpView
import common.app.core.ui.tests.sections.SectionsAdapter
import common.app.core.utils.AnalyticsUtil
import co.valmera.app.utils.DateUtils2
import kotlinx.android.synthetic.main.activity_store_test_stats.*
import java.util.Locale
import javax.inject.Inject

class StoreTestStatsActivity : BaseActivity(), MvpView, SectionsAdapter.SectionClickListener {

    @Inject
    lateinit var presenter: MvpPresenter<MvpView>

    companion object {
        
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_test_stats)

        // hasExtra checks only that each key is present. Returning right after finish() skips
        // injection and the fetch, which is why onDestroy checks whether the presenter was
        // initialized.
        if (!intent.hasExtra("PARAM_COURSE_ID") ||
            !intent.hasExtra("PARAM_BATCH_TEST_ID") ||
            !intent.hasExtra("PARAM_CONTENT_ID") ||
            !intent.hasExtra("PARAM_NO_OF_ATTEMPTS")
        ) {
            showToast("Error loading, try again!!")
            finish()
            return
        }
        AnalyticsUtil.logEvent(this, "View report click OB")
        // Injection must come before the fetch because presenter is lateinit, and
        // injectDependencies attaches this view so the presenter has a target for showTestStats.
        injectDependencies()
        initViews()
        // The -1 defaults are reached only if the sender stored no int under a key that the check
        // above found present.
        presenter.fetchStudentTestStats(
            intent.getIntExtra("PARAM_COURSE_ID", -1),
            intent.getStringExtra("PARAM_BATCH_TEST_ID")!!,
            intent.getIntExtra("PARAM_CONTENT_ID", -1)
        )
    }

    /**
     * The view is detached before the activity is torn down (a screen closed for missing extras has none).
     */
    override fun onDestroy() {
        if (::presenter.isInitialized) presenter.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // This is the toolbar up arrow enabled in setupToolbar, handled the same as back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.attachView(this)
    }

    /**
     * Fills the first-attempt card; a null argument leaves the screen unchanged. A null
     * scoredMarks is shown as absent, with max marks hidden and the grade set to "-". For example,
     * scoredMarks 7.5 and maxMarks 10 become "7.50" and " /10.00", and Locale.US keeps the decimal
     * separator a dot.
     */
    fun showFirstAttempt(stats: StudentTestStats?) {
        if (stats == null)
            return
        ll_oc_firstAttempt.visibility = View.VISIBLE
        when (stats.scoredMarks) {
            null -> {
                tv_scored_marks.text = "Absent"
                tv_max_marks.visibility = View.GONE
                tv_obtained_grade.setText("-")
            }
            else -> {
                tv_scored_marks.text = String.format(Locale.US, "%.2f", stats.scoredMarks)
                tv_max_marks.text = String.format(Locale.US, " /%.2f", stats.maxMarks)
                // A null grade leaves whatever text the grade view already has.
                stats.studentObtainedGrade?.let {
                    tv_obtained_grade.text = it.uppercase()
                }
            }
        }

        // The class average is shown out of the same maxMarks as the student's score.
        if (stats.avgMarks != null) {
            tv_average_marks.text = String.format(Locale.US, "%.2f", stats.avgMarks)
            tv_average_max_marks.text = String.format(Locale.US, " /%.2f", stats.maxMarks)
        } else {
            tv_average_marks.text = "-"
            tv_average_max_marks.visibility = View.GONE
        }
        // When either time value is null, its view keeps its existing text.
        if (stats.studentTimeTaken != null) {
            tv_time_taken.text = stats.studentTimeTaken
        }
        if (stats.avgTimeTaken != null) {
            tv_avg_time_taken.text = stats.avgTimeTaken
        }

        // The button is hidden for a null or empty URL. The listener is attached either way but
        // can only be clicked while visible, and it opens this attempt's solutionUrl.
        if (TextUtils.isEmpty(stats.solutionUrl)) {
            btn_view_sol.visibility = View.GONE
        } else {
            btn_view_sol.visibility = View.VISIBLE
        }
        btn_view_sol.setOnClickListener {
            startActivity(
                Intent(this, CMSWebviewActivity::class.java)
                    .putExtra("PARAM_CMS_URL", stats.solutionUrl)
            )
        }

        // The sections card appears only for a non-empty list, and this activity is passed as the
        // adapter's click listener.
        if (stats.sectionsList != null && stats.sectionsList!!.size > 0) {
            findViewById<CardView>(R.id.cv_sections).visibility = View.VISIBLE
            val sectionsAdapter = SectionsAdapter(this, stats.sectionsList!!, false, true, this)
            rv_sections.adapter = sectionsAdapter
        } else {
            findViewById<CardView>(R.id.cv_sections).visibility = View.GONE
        }
        // A rank of 0 is treated as no rank, so the rank row is hidden.
        if (stats.rank != 0) {
            ll_your_rank_first.visibility = View.VISIBLE
            tv_obtained_rank.text = stats.rank.toString()
        } else {
            ll_your_rank_first.visibility = View.GONE
            tv_obtained_rank.text = "-"
        }
    }

    /**
     * Fills the latest-attempt card in the same way as showFirstAttempt, but without average
     * marks, average time or the sections list.
     */
    fun showLatestAttempt(stats: StudentTestStats?) {
        if (stats == null)
            return
        ll_oc_latestAttempt.visibility = View.VISIBLE
        when (stats.scoredMarks) {
            null -> {
                tv_scored_marks_latest.text = "Absent"
                tv_max_marks_latest.visibility = View.GONE
                tv_obtained_grade_latest.text = "-"
            }
            else -> {
                tv_scored_marks_latest.text = String.format(Locale.US, "%.2f", stats.scoredMarks)
                tv_max_marks_latest.text = String.format(Locale.US, " /%.2f", stats.maxMarks)
                stats.studentObtainedGrade?.let {
                    tv_obtained_grade_latest.text = it.uppercase()
                }
            }
        }
        if (stats.studentTimeTaken != null) {
            tv_time_taken_latest.text = stats.studentTimeTaken
        }
        if (TextUtils.isEmpty(stats.solutionUrl)) {
            btn_view_sol_latest.visibility = View.GONE
        } else {
            btn_view_sol_latest.visibility = View.VISIBLE
        }
        btn_view_sol_latest.setOnClickListener {
            startActivity(
                Intent(this, CMSWebviewActivity::class.java)
                    .putExtra("PARAM_CMS_URL", stats.solutionUrl)
            )
        }

        if (stats.rank != 0) {
            ll_last_attempt_tv_rank_label_latest.visibility = View.VISIBLE
            tv_obtained_rank_latest.text = stats.rank.toString()
        } else {
            ll_last_attempt_tv_rank_label_latest.visibility = View.GONE
            tv_obtained_rank_latest.text = "-"
        }
    }

    fun setupToolbar() {
        // The toolbar must be installed as the action bar before supportActionBar is read below,
        // since that getter is force-unwrapped.
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = intent.getStringExtra("PARAM_TEST_NAME")
    }

    fun initViews() {
        setupToolbar()
    }

    /**
     * Called by the presenter with both attempts. The title, attempt count and rank comparison all
     * come from here.
     */
    override fun showTestStats(studentTestStats: StudentTestStatsv2) {
        tv_oc_test_name.text = intent.getStringExtra("PARAM_TEST_NAME")
        if (DateUtils2.isTextNotEmpty(studentTestStats.resultLabel)) {
            findViewById<TextView>(R.id.tv_label_result).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_label_result).text = studentTestStats.resultLabel
        } else {
            findViewById<TextView>(R.id.tv_label_result).visibility = View.GONE
        }
        // -1 shows the reattempt button with no count, 0 hides both the button and the count row,
        // and a positive count shows both. For example, 2 gives "You have 2 more attempts left."
        val attempts = intent.getIntExtra("PARAM_NO_OF_ATTEMPTS", -1)

        if (attempts == -1) {
            findViewById<LinearLayout>(R.id.llAttemptsLeft).visibility = View.GONE
            findViewById<Button>(R.id.bt_oc_attempt).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_oc_attempt).setText(R.string.label_reattempt_test)
        } else {
            if (attempts == 0) {
                findViewById<Button>(R.id.bt_oc_attempt).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llAttemptsLeft).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llAttemptsLeft).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvReattemptsLeft).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tvReattemptsLeft).text =
                    String.format(Locale.getDefault(), "You have %d more attempts left.", attempts)

                findViewById<Button>(R.id.bt_oc_attempt).visibility = View.VISIBLE
                findViewById<Button>(R.id.bt_oc_attempt).setText(R.string.label_reattempt_test)

            }
        }


        // Each attempt card is shown or hidden here based on whether its attempt is present.
        // showFirstAttempt and showLatestAttempt also set VISIBLE, so an absent attempt ends up
        // hidden.
        if (studentTestStats.firstAttempt != null) {
            showFirstAttempt(studentTestStats.firstAttempt)
            ll_oc_firstAttempt.visibility = View.VISIBLE
        } else {
            ll_oc_firstAttempt.visibility = View.GONE
        }
        if (studentTestStats.lastAttempt != null) {
            showLatestAttempt(studentTestStats.lastAttempt)
            ll_oc_latestAttempt.visibility = View.VISIBLE
        } else {
            ll_oc_latestAttempt.visibility = View.GONE
        }
        try {
            // With both attempts, the latest card's rank label becomes "Projected Rank". The
            // change is shown only when neither rank is 0.
            if (studentTestStats.firstAttempt != null && studentTestStats.lastAttempt != null) {
                last_attempt_tv_rank_label_latest.text = "Projected Rank"
                if (!(studentTestStats.firstAttempt?.rank == 0
                            || studentTestStats.lastAttempt?.rank == 0)
                ) {
                    tv_obtained_rank_projected.visibility = View.VISIBLE
                    // A positive change means the latest rank is better than the first one
                    val rankChange = studentTestStats.firstAttempt!!.rank -
                            studentTestStats.lastAttempt!!.rank

                    if (rankChange > 0) {
                        tv_obtained_rank_projected.text = rankChange.toString()
                        tv_obtained_rank_projected.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_arrow_up,
                            0
                        )
                    } else if (rankChange != 0) {
                        tv_obtained_rank_projected.text = (rankChange * -1).toString()
                        tv_obtained_rank_projected.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_arrow_down,
                            0
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while filling the rank comparison hides the projected rank view
            // instead of crashing the screen.
            tv_obtained_rank_projected.visibility = View.GONE
            e.printStackTrace()
        }


    }

    /**
     * Required by SectionsAdapter.SectionClickListener; dismissing a section does nothing on this
     * screen.
     */
    override fun onSectionsDismissed() {

    }


}
