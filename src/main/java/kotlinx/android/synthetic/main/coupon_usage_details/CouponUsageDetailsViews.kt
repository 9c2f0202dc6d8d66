// The views of the coupon_usage_details layout, as kotlinx.android.synthetic named them: each a findViewById of its id.
package kotlinx.android.synthetic.main.coupon_usage_details

import androidx.appcompat.app.AppCompatActivity
import co.valmera.kic.R

/**
 * Each read repeats findViewById, and `!!` throws when the activity's content view has no such id.
 */
val AppCompatActivity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
/**
 * emptyState and redeemList are separate LinearLayout ids with one lookup each; nothing here keeps
 * their visibility in step.
 */
val AppCompatActivity.emptyState: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.emptyState)!!
val AppCompatActivity.redeemList: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.redeemList)!!
/**
 * tv_description shares its name with the coupon_listing package.
 */
val AppCompatActivity.tv_description: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_description)!!
val AppCompatActivity.tv_title: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_title)!!
