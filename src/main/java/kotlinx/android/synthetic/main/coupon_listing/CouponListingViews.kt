// The views of the coupon_listing layout, as kotlinx.android.synthetic named them: each a findViewById of its id.
package kotlinx.android.synthetic.main.coupon_listing

import androidx.appcompat.app.AppCompatActivity
import co.valmera.kic.R

/**
 * The toolbar id here is listingToolbar, so this package declares no toolbar property, and imports
 * alongside other synthetic packages do not clash on that name.
 */
val AppCompatActivity.listingToolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.listingToolbar)!!
/**
 * Like every getter here, this looks the view up afresh on each read, with no caching between
 * reads.
 */
val AppCompatActivity.swipe_refresh_layout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout get() = findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
/**
 * fabIcon is the material FloatingActionButton, and the view under its id must be that class or
 * the read fails its cast.
 */
val AppCompatActivity.fabIcon: com.google.android.material.floatingactionbutton.FloatingActionButton get() = findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabIcon)!!
val AppCompatActivity.empty_button: android.widget.Button get() = findViewById<android.widget.Button>(R.id.empty_button)!!
val AppCompatActivity.tv_search: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_search)!!
val AppCompatActivity.search_view: androidx.appcompat.widget.SearchView get() = findViewById<androidx.appcompat.widget.SearchView>(R.id.search_view)!!
val AppCompatActivity.layout_search: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.layout_search)!!
/**
 * couponContent, recyclerViewContent, ll_empty_state and ll_no_content are four LinearLayout ids
 * looked up independently; showing one and hiding another is up to the caller.
 */
val AppCompatActivity.couponContent: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.couponContent)!!
val AppCompatActivity.recyclerViewContent: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.recyclerViewContent)!!
val AppCompatActivity.ll_empty_state: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_empty_state)!!
val AppCompatActivity.ll_no_content: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_no_content)!!
/**
 * tv_description has the same name in the coupon_usage_details package, so a file importing both
 * needs an alias.
 */
val AppCompatActivity.tv_description: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_description)!!
