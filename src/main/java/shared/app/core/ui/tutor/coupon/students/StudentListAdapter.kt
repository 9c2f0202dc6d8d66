/*
 * Owns its own list. setStudents replaces the contents and addStudents appends the next page; both
 * treat null as empty and redraw every row. Rows use the shared coupon-student layout and have no
 * click handling.
 */
package shared.app.core.ui.tutor.coupon.students

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentModel
import co.valmera.kic.R

/** A coupon's students: name and mobile number. */
class StudentListAdapter(private val context: Context) : RecyclerView.Adapter<StudentListAdapter.Holder>() {
    private val students = ArrayList<CouponStudentModel>()

    fun setStudents(list: List<CouponStudentModel>?) {
        students.clear()
        list?.let { students.addAll(it) }
        notifyDataSetChanged()
    }

    fun addStudents(list: List<CouponStudentModel>?) {
        list?.let { students.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = students.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_coupon_student, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = students[position].name
        holder.detail.text = students[position].mobile
        // The layout's check view is hidden on every bind, so these rows never show it.
        holder.check.visibility = View.GONE
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The layout must contain all three ids, or the !! throws while the holder is built.
         */
        val name: TextView = view.findViewById(R.id.tv_student_name)!!
        val detail: TextView = view.findViewById(R.id.tv_student_detail)!!
        val check: View = view.findViewById(R.id.cb_student)!!
    }
}
