// The views of the coupon_course_details layout, as kotlinx.android.synthetic named them: each a findViewById of its id.
package kotlinx.android.synthetic.main.coupon_course_details

import androidx.appcompat.app.AppCompatActivity
import co.valmera.kic.R

/**
 * These getters extend AppCompatActivity rather than Activity, so a plain Activity cannot use
 * them; each read repeats findViewById, and `!!` throws if the id is absent.
 */
val AppCompatActivity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
/**
 * button and button_container also exist in the coupon_student_selection package, so importing
 * both packages in one file makes those names ambiguous.
 */
val AppCompatActivity.button: android.widget.Button get() = findViewById<android.widget.Button>(R.id.button)!!
val AppCompatActivity.button_container: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.button_container)!!
val AppCompatActivity.ll_courseSelection: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_courseSelection)!!
/**
 * tag is a TextView id; its receiver is the activity, not a view, so it has no tie to View.getTag.
 */
val AppCompatActivity.tag: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tag)!!
val AppCompatActivity.selectedCourses: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.selectedCourses)!!
val AppCompatActivity.ll_course_details: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_course_details)!!
val AppCompatActivity.selectDeselectCourses: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.selectDeselectCourses)!!
val AppCompatActivity.iv_filter: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_filter)!!
/**
 * dot_view is a plain View; only View members are reachable without a cast.
 */
val AppCompatActivity.dot_view: android.view.View get() = findViewById<android.view.View>(R.id.dot_view)!!
val AppCompatActivity.et_search: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.et_search)!!
val AppCompatActivity.rvCourses: androidx.recyclerview.widget.RecyclerView get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvCourses)!!
val AppCompatActivity.ll_no_content: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_no_content)!!
/**
 * tvFilter has the same name in the activity_recommend_receipt package, where it extends Activity;
 * which one applies depends on the import.
 */
val AppCompatActivity.tvFilter: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvFilter)!!
