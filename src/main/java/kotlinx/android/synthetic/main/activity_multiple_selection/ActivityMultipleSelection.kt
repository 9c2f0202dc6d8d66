/*
 * Typed accessors for the multiple-selection layout's views, each looked up by id on every read
 * and asserted non-null. tv_header clashes by name with the course resell permissions package, and
 * toolbar with several others, so the import decides which declaration a file gets.
 */
package kotlinx.android.synthetic.main.activity_multiple_selection

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.kic.R

val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.tv_header: TextView get() = findViewById<TextView>(R.id.tv_header)!!
val Activity.tvHeaderTitle: TextView get() = findViewById<TextView>(R.id.tvHeaderTitle)!!
val Activity.filters_layout: LinearLayout get() = findViewById<LinearLayout>(R.id.filters_layout)!!
val Activity.btn_create_batch_announcement: Button get() = findViewById<Button>(R.id.btn_create_batch_announcement)!!
val Activity.ll_btn_done: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_btn_done)!!
val Activity.ll_no_chat: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_no_chat)!!
val Activity.rv_list: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_list)!!
