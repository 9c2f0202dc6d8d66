// The views of layout activity_message, as kotlin-android-extensions named them.
package kotlinx.android.synthetic.main.activity_message

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.valmera.kic.R
import com.google.android.material.tabs.TabLayout

/**
 * Each read runs a fresh findViewById with !!, throwing NullPointerException if the id is absent
 * from the activity's current layout.
 */
val Activity.ll_message_main: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_message_main)!!
val Activity.tab_layout_message: TabLayout get() = findViewById<TabLayout>(R.id.tab_layout_message)!!
val Activity.view_pager_message: ViewPager get() = findViewById<ViewPager>(R.id.view_pager_message)!!
val Activity.tv_internet_banner: TextView get() = findViewById<TextView>(R.id.tv_internet_banner)!!
/**
 * message_cancel is typed as plain View, so only View members are available without a further
 * cast.
 */
val Activity.message_cancel: View get() = findViewById<View>(R.id.message_cancel)!!
