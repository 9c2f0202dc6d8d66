// kotlinx.android.synthetic for activity_store_faculty_permission.xml: each view by its id.
package kotlinx.android.synthetic.main.activity_store_faculty_permission

import android.app.Activity
import co.valmera.kic.R

/**
 * The id here is toolbar_faculty_permission, not toolbar, so this getter does not clash with the
 * toolbar properties of other synthetic packages; like the rest it throws on a missing id.
 */
val Activity.toolbar_faculty_permission: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_faculty_permission)!!
val Activity.tv_faculty_permission_text: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_faculty_permission_text)!!
val Activity.rv_faculty_permission: androidx.recyclerview.widget.RecyclerView get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_faculty_permission)!!
