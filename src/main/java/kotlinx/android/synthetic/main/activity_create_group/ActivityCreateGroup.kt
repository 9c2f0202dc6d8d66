/*
 * Extension properties give an Activity typed access to the views of its create-group layout by
 * id. Each one runs findViewById on every read, and its !! throws NullPointerException when the id
 * is absent from the content view.
 */
package kotlinx.android.synthetic.main.activity_create_group

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.kic.R

/**
 * Every toolbar property across these layout packages reads R.id.toolbar as an androidx Toolbar,
 * so the declarations differ only in package.
 */
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.rv_participants: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_participants)!!
val Activity.ll_name: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_name)!!
val Activity.et_grp_name: EditText get() = findViewById<EditText>(R.id.et_grp_name)!!
val Activity.tv_edit: TextView get() = findViewById<TextView>(R.id.tv_edit)!!
val Activity.ll_participants_group: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_participants_group)!!
val Activity.tv_participants_group: TextView get() = findViewById<TextView>(R.id.tv_participants_group)!!
val Activity.ll_search: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_search)!!
val Activity.llAddParticipants: LinearLayout get() = findViewById<LinearLayout>(R.id.llAddParticipants)!!
val Activity.tv_description: TextView get() = findViewById<TextView>(R.id.tv_description)!!
val Activity.tv_title_name: TextView get() = findViewById<TextView>(R.id.tv_title_name)!!
val Activity.iv_user_image: ImageView get() = findViewById<ImageView>(R.id.iv_user_image)!!
val Activity.ll_btn_done: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_btn_done)!!
/**
 * Both this btn_done and the one in activity_course_resell_permissions read R.id.btn_done as a
 * Button.
 */
val Activity.btn_done: Button get() = findViewById<Button>(R.id.btn_done)!!
val Activity.ll_data: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_data)!!
val Activity.ll_no_data: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_no_data)!!
