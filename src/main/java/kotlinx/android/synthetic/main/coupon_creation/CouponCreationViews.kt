// The views of the coupon_creation layout, as kotlinx.android.synthetic named them: each a findViewById of its id.
package kotlinx.android.synthetic.main.coupon_creation

import androidx.appcompat.app.AppCompatActivity
import co.valmera.kic.R

/**
 * Each getter runs findViewById on every read, and `!!` throws NullPointerException if the
 * activity's content view lacks the id, so use them only after this layout is set.
 */
val AppCompatActivity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
val AppCompatActivity.button: android.widget.Button get() = findViewById<android.widget.Button>(R.id.button)!!
/**
 * couponName, couponCode, editCodeMaximum and editStudentMaximum each have a TextView of the same
 * name plus Error below; the pairing is by name only, and nothing here links the two.
 */
val AppCompatActivity.couponName: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.couponName)!!
val AppCompatActivity.couponCode: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.couponCode)!!
val AppCompatActivity.editCodeMaximum: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.editCodeMaximum)!!
val AppCompatActivity.editStudentMaximum: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.editStudentMaximum)!!
val AppCompatActivity.couponNameError: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.couponNameError)!!
val AppCompatActivity.couponCodeError: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.couponCodeError)!!
val AppCompatActivity.editCodeMaximumError: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.editCodeMaximumError)!!
val AppCompatActivity.editStudentMaximumError: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.editStudentMaximumError)!!
val AppCompatActivity.greenTick: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.greenTick)!!
/**
 * chk_coupon_unlimited and chk_per_student are the CheckBox views, while tv_chk_coupon_unlimited
 * and tv_chk_per_student are separate TextView ids, so reading the check state needs the chk_
 * getter, not the tv_chk_ one.
 */
val AppCompatActivity.chk_coupon_unlimited: android.widget.CheckBox get() = findViewById<android.widget.CheckBox>(R.id.chk_coupon_unlimited)!!
val AppCompatActivity.chk_per_student: android.widget.CheckBox get() = findViewById<android.widget.CheckBox>(R.id.chk_per_student)!!
val AppCompatActivity.tv_chk_coupon_unlimited: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_chk_coupon_unlimited)!!
val AppCompatActivity.tv_chk_per_student: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_chk_per_student)!!
/**
 * rl_usage_per_student_checkbox is typed LinearLayout despite its rl_ prefix; the cast follows the
 * declared type, so the view under it must be a LinearLayout.
 */
val AppCompatActivity.rl_usage_per_student_checkbox: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.rl_usage_per_student_checkbox)!!
/**
 * publicCoupon, privateCoupon, assignAll and assignSpecific are four RadioButton ids, each read on
 * its own; no grouping between them is expressed here.
 */
val AppCompatActivity.publicCoupon: android.widget.RadioButton get() = findViewById<android.widget.RadioButton>(R.id.publicCoupon)!!
val AppCompatActivity.privateCoupon: android.widget.RadioButton get() = findViewById<android.widget.RadioButton>(R.id.privateCoupon)!!
val AppCompatActivity.assignAll: android.widget.RadioButton get() = findViewById<android.widget.RadioButton>(R.id.assignAll)!!
val AppCompatActivity.assignSpecific: android.widget.RadioButton get() = findViewById<android.widget.RadioButton>(R.id.assignSpecific)!!
/**
 * toggle is an androidx SwitchCompat, so its view must be that class, not the platform Switch.
 */
val AppCompatActivity.toggle: androidx.appcompat.widget.SwitchCompat get() = findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.toggle)!!
val AppCompatActivity.ivCouponType: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivCouponType)!!
val AppCompatActivity.ivCourseSelectionInfo: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivCourseSelectionInfo)!!
