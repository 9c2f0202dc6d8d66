// The views of the coupon_student_selection layout, as kotlinx.android.synthetic named them: each a findViewById of its id.
package kotlinx.android.synthetic.main.coupon_student_selection

import androidx.appcompat.app.AppCompatActivity
import co.valmera.kic.R

/**
 * selectdeselectStudent is lower case after select, unlike selectDeselectCourses in
 * coupon_course_details; each property spelling matches its id exactly.
 */
val AppCompatActivity.selectdeselectStudent: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.selectdeselectStudent)!!
val AppCompatActivity.selectedStudents: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.selectedStudents)!!
val AppCompatActivity.title_eligible: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.title_eligible)!!
/**
 * button_container and button repeat names from coupon_course_details, so a file importing both
 * packages needs an alias for one of them.
 */
val AppCompatActivity.button_container: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.button_container)!!
val AppCompatActivity.selectStudentsTag: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.selectStudentsTag)!!
/**
 * countSelectedLayout is read as a LinearLayout; any other class under that id fails the cast.
 */
val AppCompatActivity.countSelectedLayout: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.countSelectedLayout)!!
val AppCompatActivity.button: android.widget.Button get() = findViewById<android.widget.Button>(R.id.button)!!
