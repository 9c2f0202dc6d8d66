// kotlinx.android.synthetic for activity_course_resell_permissions.xml: each view by its id.
package kotlinx.android.synthetic.main.activity_course_resell_permissions

import android.app.Activity
import co.valmera.kic.R

/**
 * Named apart from the toolbar property declared in several other layout packages, so both can be
 * imported in one file without a clash.
 */
val Activity.toolbar_permission_resell: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_permission_resell)!!
/**
 * tv_header is also declared in the activity_multiple_selection package, so a file importing both
 * must alias one of them.
 */
val Activity.tv_header: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_header)!!
val Activity.rv_course_permissions: androidx.recyclerview.widget.RecyclerView get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_course_permissions)!!
val Activity.btn_done: android.widget.Button get() = findViewById<android.widget.Button>(R.id.btn_done)!!
