// kotlinx.android.synthetic for activity_online_batch_detail.xml: each view by its id.
package kotlinx.android.synthetic.main.activity_online_batch_detail

import android.app.Activity
import co.valmera.kic.R

/**
 * Each getter below runs findViewById on every read, with no cache, and its `!!` turns a missing
 * id into a NullPointerException, so read them only after setContentView has inflated this layout.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
val Activity.iv_share: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_share)!!
val Activity.iv_info: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_info)!!
val Activity.tab_layout: com.google.android.material.tabs.TabLayout get() = findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)!!
/**
 * Typed as SwipeRefreshLayout: if the view under this id is of another class, the cast fails when
 * the property is read.
 */
val Activity.swipe_refresh_layout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout get() = findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
val Activity.view_pager: androidx.viewpager.widget.ViewPager get() = findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)!!
