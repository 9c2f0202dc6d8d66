/*
 * Gives an Activity typed, non-null access to the views of the activity_recipient_details layout,
 * each found by its id through findViewById whenever the property is read.
 */
package kotlinx.android.synthetic.main.activity_recipient_details

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.kic.R

/**
 * The `!!` makes a read throw NullPointerException when the activity's current content view has no
 * view under the id.
 */
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
/**
 * search_view is the AppCompat SearchView, not android.widget.SearchView, so the view under that
 * id must be that class or the read fails its cast.
 */
val Activity.search_view: SearchView get() = findViewById<SearchView>(R.id.search_view)!!
val Activity.tv_search: TextView get() = findViewById<TextView>(R.id.tv_search)!!
val Activity.layout_search: LinearLayout get() = findViewById<LinearLayout>(R.id.layout_search)!!
val Activity.b_done: Button get() = findViewById<Button>(R.id.b_done)!!
val Activity.tv_recipient_select_all: TextView get() = findViewById<TextView>(R.id.tv_recipient_select_all)!!
val Activity.rv_all_recipients: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_all_recipients)!!
val Activity.tv_batches_label: TextView get() = findViewById<TextView>(R.id.tv_batches_label)!!
