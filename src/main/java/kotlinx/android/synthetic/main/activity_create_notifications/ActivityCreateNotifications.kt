/*
 * Typed accessors for the views of the create-notification layout; each runs findViewById on every
 * read, and its !! turns a missing id into NullPointerException. The types mix platform widgets,
 * appcompat's SwitchCompat and Toolbar, and DonutProgress from the circleprogress library. A
 * layout holding a different class at any of these ids fails with ClassCastException on the first
 * read.
 */
package kotlinx.android.synthetic.main.activity_create_notifications

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.github.lzyzsd.circleprogress.DonutProgress
import co.valmera.kic.R

val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.et_notification_title: EditText get() = findViewById<EditText>(R.id.et_notification_title)!!
val Activity.et_notification_text: EditText get() = findViewById<EditText>(R.id.et_notification_text)!!
val Activity.cb_send_sms_homework_old: CheckBox get() = findViewById<CheckBox>(R.id.cb_send_sms_homework_old)!!
/**
 * This is appcompat's SwitchCompat, not the platform Switch, so code handling this view must refer
 * to the appcompat class.
 */
val Activity.sw_later_schedule: SwitchCompat get() = findViewById<SwitchCompat>(R.id.sw_later_schedule)!!
val Activity.rv_recipients: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_recipients)!!
val Activity.sms_unit_info_tv: TextView get() = findViewById<TextView>(R.id.sms_unit_info_tv)!!
/**
 * The layout must declare com.github.lzyzsd.circleprogress.DonutProgress at this id for the read
 * to succeed.
 */
val Activity.donut_progress: DonutProgress get() = findViewById<DonutProgress>(R.id.donut_progress)!!
val Activity.tv_data_time_schedule: TextView get() = findViewById<TextView>(R.id.tv_data_time_schedule)!!
val Activity.layout_image_atttach: LinearLayout get() = findViewById<LinearLayout>(R.id.layout_image_atttach)!!
val Activity.ll_image_resolution_correct: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_image_resolution_correct)!!
val Activity.ll_image_resolution_incorrect: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_image_resolution_incorrect)!!
val Activity.scroll_layout: ScrollView get() = findViewById<ScrollView>(R.id.scroll_layout)!!
val Activity.tvLanding: TextView get() = findViewById<TextView>(R.id.tvLanding)!!
val Activity.tvChangeLanding: TextView get() = findViewById<TextView>(R.id.tvChangeLanding)!!
val Activity.llLandingContainer: LinearLayout get() = findViewById<LinearLayout>(R.id.llLandingContainer)!!
/**
 * b_done is a Button here but a plain View in activity_create_class.
 */
val Activity.b_done: Button get() = findViewById<Button>(R.id.b_done)!!
val Activity.ll_schedule_later: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_schedule_later)!!
val Activity.ll_btn_schedule_later: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_btn_schedule_later)!!
val Activity.iv_add_attachment: ImageView get() = findViewById<ImageView>(R.id.iv_add_attachment)!!
val Activity.tv_add_attachment: TextView get() = findViewById<TextView>(R.id.tv_add_attachment)!!
val Activity.ll_select_recipients: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_select_recipients)!!
val Activity.iv_add_recipient: ImageView get() = findViewById<ImageView>(R.id.iv_add_recipient)!!
