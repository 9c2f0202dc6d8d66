// kotlinx.android.synthetic for activity_course_detail.xml: each view by its id.
package kotlinx.android.synthetic.main.activity_course_detail

import android.app.Activity
import co.valmera.kic.R

/**
 * Each property here runs findViewById on every read, so keep the result in a local when it is
 * used repeatedly. The !! throws NullPointerException when the id is not in the current content
 * view, for example before setContentView.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
/**
 * Types are written fully qualified because the file imports only Activity and R; every id
 * resolves through co.valmera.kic.R.
 */
val Activity.nested_scroll_view: androidx.core.widget.NestedScrollView get() = findViewById<androidx.core.widget.NestedScrollView>(R.id.nested_scroll_view)!!
val Activity.layout_iv_cover: android.widget.FrameLayout get() = findViewById<android.widget.FrameLayout>(R.id.layout_iv_cover)!!
val Activity.iv_course_cover: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_course_cover)!!
val Activity.tv_cover_course_name: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_cover_course_name)!!
val Activity.tv_course_name: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_course_name)!!
/**
 * Typed as the app's ReadMoreTextView, so any other view class at this id fails with
 * ClassCastException on read.
 */
val Activity.tv_course_desc: co.valmera.app.ui.common.videostore.base.ReadMoreTextView get() = findViewById<co.valmera.app.ui.common.videostore.base.ReadMoreTextView>(R.id.tv_course_desc)!!
val Activity.tv_read_more: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_read_more)!!
val Activity.tv_timings: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_timings)!!
val Activity.tv_sub_courses_label: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_sub_courses_label)!!
val Activity.rv_batches: androidx.recyclerview.widget.RecyclerView get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_batches)!!
val Activity.ll_payment_summary: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_payment_summary)!!
val Activity.tv_amount_paid: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_amount_paid)!!
val Activity.tv_date_purchased: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_date_purchased)!!
val Activity.ll_download_receipt: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_download_receipt)!!
val Activity.ll_un_purchased: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_un_purchased)!!
val Activity.tv_price: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_price)!!
val Activity.tv_discount: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_discount)!!
val Activity.tv_final_price: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_final_price)!!
val Activity.tv_t_c: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_t_c)!!
val Activity.ll_share_course: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_share_course)!!
val Activity.ll_no_connection: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_no_connection)!!
val Activity.tv_no_connection_msg: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_no_connection_msg)!!
val Activity.ll_purchase: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_purchase)!!
/**
 * Repeated reads return the same View object while the content view stays the same, so a listener
 * set through one read stays attached for later ones.
 */
val Activity.btn_purchase: android.widget.Button get() = findViewById<android.widget.Button>(R.id.btn_purchase)!!
