/*
 * Keeps the loaded students in one list and their checked state as a set of ids, so a check
 * survives scrolling and rebinding. setStudents starts a fresh list with nothing checked, and
 * addStudents appends a page. The select-all flag makes pages added later arrive checked. Only
 * taps on a row's box reach the Listener; selectAll and deselectAll change the set silently.
 */
package core.app.shared.ui.tutor.coupons.selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentModel
import co.valmera.kic.R

/**
 * The students to choose from: a check box each (unless hidden) and an info button, which makes
 * the row's student the one the selectedStudent* getters describe and calls onInfo.
 */
class CouponStudentAdapter(private val listener: Listener, private val onInfo: () -> Unit) :
    RecyclerView.Adapter<CouponStudentAdapter.Holder>() {
    interface Listener {
        fun onStudentChecked(studentId: String)
        fun onStudentUnchecked(studentId: String)
    }

    private val students = ArrayList<CouponStudentModel>()
    /**
     * Ids of checked students among those loaded; a student with a null id is stored as an empty
     * string when tapped.
     */
    private val checked = HashSet<String>()
    /**
     * Stays on across addStudents until setStudents or deselectAll; unchecking one row does not
     * clear it.
     */
    private var allSelected = false
    private var checkboxesVisible = true
    private var shownCount = 0
    private var infoStudent: CouponStudentModel? = null

    /**
     * Only rows bound after this call change; nothing is rebound here.
     */
    fun setCheckboxesVisible(visible: Boolean) {
        checkboxesVisible = visible
    }

    fun setStudents(list: List<CouponStudentModel>?) {
        students.clear()
        // A new list starts with nothing checked and select-all off.
        checked.clear()
        allSelected = false
        addStudents(list)
    }

    fun addStudents(list: List<CouponStudentModel>?) {
        list?.let { students.addAll(it) }
        // After selectAll with 20 students loaded, adding a page of 20 leaves all 40 ids checked;
        // students with a null id are skipped.
        if (allSelected) list?.forEach { s -> s.id?.let { checked.add(it) } }
        notifyDataSetChanged()
    }

    fun selectAll() {
        allSelected = true
        // Checks every loaded student without calling the listener for each one.
        students.forEach { s -> s.id?.let { checked.add(it) } }
        notifyDataSetChanged()
    }

    fun deselectAll() {
        allSelected = false
        checked.clear()
        notifyDataSetChanged()
    }

    /** The students checked among those loaded. */
    fun selectedCount(): Int = checked.size

    /** The count of chosen students as the screen works it out (all pages). */
    fun updateSelectedCount(count: Int) {
        shownCount = count
    }

    fun selectedStudentName(): String? = infoStudent?.name
    fun selectedStudentCourses(): ArrayList<String>? = infoStudent?.courses
    fun selectedStudentBatches(): ArrayList<String>? = infoStudent?.batches

    override fun getItemCount() = students.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_student, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val student = students[position]
        // A null id becomes an empty string, so all such rows share one entry in the set.
        val id = student.id ?: ""
        holder.name.text = student.name
        holder.detail.text = student.mobile
        holder.check.visibility = if (checkboxesVisible) View.VISIBLE else View.GONE
        // The old listener is dropped before the box is set; otherwise binding a recycled row
        // would fire it and change both the set and the host.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = checked.contains(id)
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checked.add(id)
                listener.onStudentChecked(id)
            } else {
                checked.remove(id)
                listener.onStudentUnchecked(id)
            }
        }
        holder.info.visibility = View.VISIBLE
        holder.info.setOnClickListener {
            // The order matters, since onInfo may read the getters at once.
            infoStudent = student
            onInfo()
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * A layout missing any of these ids makes the holder throw when it is created.
         */
        val name: TextView = view.findViewById(R.id.tv_student_name)!!
        val detail: TextView = view.findViewById(R.id.tv_student_detail)!!
        val check: CheckBox = view.findViewById(R.id.cb_student)!!
        val info: View = view.findViewById(R.id.iv_student_info)!!
    }
}
