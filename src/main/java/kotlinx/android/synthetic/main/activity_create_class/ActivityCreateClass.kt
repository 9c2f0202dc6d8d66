// The views of layout activity_create_class, as kotlin-android-extensions named them.
package kotlinx.android.synthetic.main.activity_create_class

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.kic.R

val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.rv_days: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_days)!!
val Activity.tv_select_subject: TextView get() = findViewById<TextView>(R.id.tv_select_subject)!!
val Activity.tv_select_faculty: TextView get() = findViewById<TextView>(R.id.tv_select_faculty)!!
/**
 * One TextView for each weekday id, sunText through satText, each looked up anew on every read.
 */
val Activity.sunText: TextView get() = findViewById<TextView>(R.id.sunText)!!
val Activity.monText: TextView get() = findViewById<TextView>(R.id.monText)!!
val Activity.tueText: TextView get() = findViewById<TextView>(R.id.tueText)!!
val Activity.wedText: TextView get() = findViewById<TextView>(R.id.wedText)!!
val Activity.thusText: TextView get() = findViewById<TextView>(R.id.thusText)!!
val Activity.friText: TextView get() = findViewById<TextView>(R.id.friText)!!
val Activity.satText: TextView get() = findViewById<TextView>(R.id.satText)!!
/**
 * Typed as plain View, so callers get only View members such as click listeners and visibility
 * without a further cast, and any widget class at these ids passes.
 */
val Activity.ll_select_subject: View get() = findViewById<View>(R.id.ll_select_subject)!!
val Activity.ll_select_faculty: View get() = findViewById<View>(R.id.ll_select_faculty)!!
/**
 * b_done is a View here but a Button in activity_create_notifications, so the same name has a
 * different type depending on the import.
 */
val Activity.b_done: View get() = findViewById<View>(R.id.b_done)!!
