// kotlinx.android.synthetic for activity_online_batch_settings.xml: each view by its id.
package kotlinx.android.synthetic.main.activity_online_batch_settings

import android.app.Activity
import co.valmera.kic.R

/**
 * Each getter runs findViewById at every read and throws on a missing id; toolbar has the same
 * name in other synthetic packages, so a file should import only one of them.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
val Activity.ll_reorder_tabs: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_reorder_tabs)!!
val Activity.ll_delete: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.ll_delete)!!
