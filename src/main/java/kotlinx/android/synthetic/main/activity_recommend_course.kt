// kotlinx.android.synthetic for activity_recommend_course.xml: each view by its id.
package kotlinx.android.synthetic.main.activity_recommend_course

import android.app.Activity
import co.valmera.kic.R

/**
 * Each getter looks the view up anew with findViewById and asserts it with `!!`, so it works only
 * while this layout is the activity's content view.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
val Activity.et_recommend_title: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.et_recommend_title)!!
val Activity.et_recommend_text: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.et_recommend_text)!!
/**
 * DonutProgress comes from the circleprogress library; the view under donut_progress must be that
 * class or the read fails its cast.
 */
val Activity.donut_progress: com.github.lzyzsd.circleprogress.DonutProgress get() = findViewById<com.github.lzyzsd.circleprogress.DonutProgress>(R.id.donut_progress)!!
val Activity.rv_recipients: androidx.recyclerview.widget.RecyclerView get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_recipients)!!
val Activity.iv_add_recipient: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_add_recipient)!!
val Activity.cb_send_sms: android.widget.CheckBox get() = findViewById<android.widget.CheckBox>(R.id.cb_send_sms)!!
/**
 * b_done has the same name in the activity_recipient_details package, so importing both packages
 * in one file makes the name ambiguous.
 */
val Activity.b_done: android.widget.Button get() = findViewById<android.widget.Button>(R.id.b_done)!!
