// kotlinx.android.synthetic for activity_store_test_stats.xml: each view by its id.
package kotlinx.android.synthetic.main.activity_store_test_stats

import android.app.Activity
import co.valmera.kic.R

/**
 * Each of the many getters below is a separate findViewById with `!!`, so each read searches the
 * view tree again and any id missing from the content view throws NullPointerException.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
val Activity.tv_oc_test_name: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_oc_test_name)!!
val Activity.tv_label_result: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_label_result)!!
/**
 * llAttemptsLeft and tvReattemptsLeft use camel case ids; each property is named exactly after its
 * id.
 */
val Activity.llAttemptsLeft: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.llAttemptsLeft)!!
val Activity.tvReattemptsLeft: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvReattemptsLeft)!!
val Activity.bt_oc_attempt: android.widget.Button get() = findViewById<android.widget.Button>(R.id.bt_oc_attempt)!!
/**
 * The views without a suffix, from ll_oc_firstAttempt to tv_obtained_rank, pair by name with the
 * _latest views further down, such as tv_scored_marks with tv_scored_marks_latest; each of a pair
 * has its own id and getter.
 */
val Activity.ll_oc_firstAttempt: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_oc_firstAttempt)!!
val Activity.tv_scored_marks: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_scored_marks)!!
val Activity.tv_max_marks: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_max_marks)!!
val Activity.tv_obtained_grade: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_obtained_grade)!!
val Activity.tv_average_marks: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_average_marks)!!
val Activity.tv_average_max_marks: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_average_max_marks)!!
val Activity.tv_time_taken: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_time_taken)!!
val Activity.tv_avg_time_taken: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_avg_time_taken)!!
val Activity.btn_view_sol: android.widget.Button get() = findViewById<android.widget.Button>(R.id.btn_view_sol)!!
val Activity.ll_your_rank_first: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_your_rank_first)!!
val Activity.tv_obtained_rank: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_obtained_rank)!!
/**
 * cv_sections is an androidx CardView and rv_sections a RecyclerView; the views under those ids
 * must be exactly those classes or the read fails its cast.
 */
val Activity.cv_sections: androidx.cardview.widget.CardView get() = findViewById<androidx.cardview.widget.CardView>(R.id.cv_sections)!!
val Activity.rv_sections: androidx.recyclerview.widget.RecyclerView get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_sections)!!
/**
 * The _latest views begin at ll_oc_latestAttempt; their ids end in _latest so findViewById can
 * tell them from the first set in the same layout.
 */
val Activity.ll_oc_latestAttempt: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_oc_latestAttempt)!!
val Activity.tv_scored_marks_latest: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_scored_marks_latest)!!
val Activity.tv_max_marks_latest: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_max_marks_latest)!!
val Activity.tv_obtained_grade_latest: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_obtained_grade_latest)!!
val Activity.tv_time_taken_latest: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_time_taken_latest)!!
val Activity.btn_view_sol_latest: android.widget.Button get() = findViewById<android.widget.Button>(R.id.btn_view_sol_latest)!!
/**
 * ll_last_attempt_tv_rank_label_latest is the LinearLayout and last_attempt_tv_rank_label_latest
 * the TextView; the names differ only by the ll_ prefix, and picking the wrong one gives a view of
 * another class.
 */
val Activity.ll_last_attempt_tv_rank_label_latest: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_last_attempt_tv_rank_label_latest)!!
val Activity.last_attempt_tv_rank_label_latest: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.last_attempt_tv_rank_label_latest)!!
val Activity.tv_obtained_rank_latest: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_obtained_rank_latest)!!
/**
 * tv_obtained_rank_projected has no counterpart without a suffix; it is the one _projected view in
 * this file.
 */
val Activity.tv_obtained_rank_projected: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_obtained_rank_projected)!!
