/*
 * Gives any Activity typed, non-null accessors for the views of the activity_show_all_filters
 * layout, each a findViewById of its id at read time.
 */
package kotlinx.android.synthetic.main.activity_show_all_filters

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.kic.R

/**
 * A missing id throws NullPointerException from the `!!`, and an id bound to another view class
 * fails the cast.
 */
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.search_view: SearchView get() = findViewById<SearchView>(R.id.search_view)!!
val Activity.tv_search: TextView get() = findViewById<TextView>(R.id.tv_search)!!
val Activity.recipients_recyclerview: RecyclerView get() = findViewById<RecyclerView>(R.id.recipients_recyclerview)!!
val Activity.tv_batches_label: TextView get() = findViewById<TextView>(R.id.tv_batches_label)!!
val Activity.done_button: Button get() = findViewById<Button>(R.id.done_button)!!
