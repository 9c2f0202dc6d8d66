// kotlinx.android.synthetic for activity_recommend_receipt.xml: each view by its id.
package kotlinx.android.synthetic.main.activity_recommend_receipt

import android.app.Activity
import co.valmera.kic.R

/**
 * Each getter repeats findViewById on every read, so a caller using a view many times can keep it
 * in a local; a missing id throws through `!!`.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
val Activity.et_search: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.et_search)!!
val Activity.tv_count: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_count)!!
/**
 * tvFilter and ivFilter use camel case while their neighbours use underscores; each property is
 * named exactly as its id is written.
 */
val Activity.tvFilter: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvFilter)!!
val Activity.ivFilter: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivFilter)!!
/**
 * dotView is typed as plain View, so only View members such as visibility are reachable without a
 * cast.
 */
val Activity.dotView: android.view.View get() = findViewById<android.view.View>(R.id.dotView)!!
val Activity.swipe_refresh_layout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout get() = findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
val Activity.rv_data: androidx.recyclerview.widget.RecyclerView get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_data)!!
val Activity.btn_done: android.widget.Button get() = findViewById<android.widget.Button>(R.id.btn_done)!!
