// The views of layout activity_sms_recharge, as kotlin-android-extensions named them.
package kotlinx.android.synthetic.main.activity_sms_recharge

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.kic.R

/**
 * Every getter here searches the view tree again on each read and throws through `!!` if the id is
 * absent, so none may be read before setContentView.
 */
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.tv_min_sms: TextView get() = findViewById<TextView>(R.id.tv_min_sms)!!
val Activity.tv_min_sms_2x: TextView get() = findViewById<TextView>(R.id.tv_min_sms_2x)!!
val Activity.tv_min_sms_5x: TextView get() = findViewById<TextView>(R.id.tv_min_sms_5x)!!
val Activity.tv_clear: TextView get() = findViewById<TextView>(R.id.tv_clear)!!
val Activity.tv_sms_units: TextView get() = findViewById<TextView>(R.id.tv_sms_units)!!
val Activity.tv_total_sms: TextView get() = findViewById<TextView>(R.id.tv_total_sms)!!
val Activity.tv_subtotal_sms: TextView get() = findViewById<TextView>(R.id.tv_subtotal_sms)!!
val Activity.tv_gst_sms: TextView get() = findViewById<TextView>(R.id.tv_gst_sms)!!
/**
 * tv_price and the other TextView getters expose only TextView members; the text shown is whatever
 * the caller sets.
 */
val Activity.tv_price: TextView get() = findViewById<TextView>(R.id.tv_price)!!
val Activity.tv_sms_left: TextView get() = findViewById<TextView>(R.id.tv_sms_left)!!
val Activity.tv_sms_left_text: TextView get() = findViewById<TextView>(R.id.tv_sms_left_text)!!
val Activity.tv_note: TextView get() = findViewById<TextView>(R.id.tv_note)!!
/**
 * totalText and gstText are camel case ids beside underscored ones; each property name matches its
 * id exactly.
 */
val Activity.totalText: TextView get() = findViewById<TextView>(R.id.totalText)!!
val Activity.gstText: TextView get() = findViewById<TextView>(R.id.gstText)!!
/**
 * llGst is typed View, so callers get visibility and click handling but no layout-specific members
 * without a cast.
 */
val Activity.llGst: View get() = findViewById<View>(R.id.llGst)!!
/**
 * btn_pay is read as a TextView, so the view under that id may be any TextView subclass, a Button
 * included.
 */
val Activity.btn_pay: TextView get() = findViewById<TextView>(R.id.btn_pay)!!
