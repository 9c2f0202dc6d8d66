/*
 * Shows each course's name and whole-rupee price in item_coupon_student rows. Each row has a check
 * box that is shown only when selectable is set and enabled only for prices at or above the
 * minimum cart value. Checked course ids live in the adapter's own set and are reported to the
 * listener as strings. After selectAll, courses that later arrive through addCourses are also
 * checked if eligible; setCourses or clearSelections turns that mode off.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.kic.R

/**
 * The courses to choose from: name and price, a check box each when selectable (courses cheaper
 * than the minimum order value can't be chosen); a tap opens the course.
 */
class CourseListAdapter(
    private val context: Context,
    private val courses: ArrayList<CourseBaseModel>,
    private val listener: CourseListAdapterListener
) : RecyclerView.Adapter<CourseListAdapter.Holder>() {
    interface CourseListAdapterListener {
        fun onCourseClicked(courseBaseModel: CourseBaseModel)
        fun onCourseChecked(id: String)
        fun onCourseUnchecked(id: String)
    }

    /**
     * Ids of checked courses; binding reads this set so recycled rows show the right state.
     */
    private val checked = HashSet<Int>()
    private var selectable = false
    /**
     * Stays 0 until set, and a null value resets it to 0, so every course with a non-negative
     * price is eligible.
     */
    private var minimumCartValue = 0f
    /**
     * While true, eligible courses added by addCourses are checked as they arrive.
     */
    private var allSelected = false
    private var selectedCount = 0

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }

    fun setMinimumCartValue(value: Float?) {
        minimumCartValue = value ?: 0f
    }

    /**
     * Clears courses, checks and select-all mode before adding the new list.
     */
    fun setCourses(list: List<CourseBaseModel>) {
        courses.clear()
        checked.clear()
        allSelected = false
        addCourses(list)
    }

    fun addCourses(list: List<CourseBaseModel>?) {
        list?.let { courses.addAll(it) }
        // selectedCount rises only for ids that were not already in the set. If 3 eligible courses
        // arrive and 1 of them is already checked, the count rises by 2.
        if (allSelected) list?.filter { it.price >= minimumCartValue }?.forEach { if (checked.add(it.id)) selectedCount++ }
        notifyDataSetChanged()
    }

    fun selectAll() {
        allSelected = true
        selectEligible()
        notifyDataSetChanged()
    }

    private fun selectEligible() {
        // Eligibility is price >= minimum: with a minimum of 500, a 500 course is checked and a
        // 499 one is not.
        courses.filter { it.price >= minimumCartValue }.forEach { checked.add(it.id) }
        // The count becomes the size of the set, which includes courses checked by hand before
        // selectAll.
        selectedCount = checked.size
    }

    /**
     * Overwrites the adapter's count with the caller's value.
     */
    fun setSelectedCount(count: Int) {
        selectedCount = count
    }

    fun clearSelections() {
        allSelected = false
        checked.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = courses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_coupon_student, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = courses[position]
        holder.name.text = course.name
        // toInt drops the fraction, so a price of 499.9 shows as 499.
        holder.detail.text = context.getString(R.string.rupee_symbol) + " " + course.price.toInt()
        holder.check.visibility = if (selectable) View.VISIBLE else View.GONE
        // A disabled box can't be ticked by tapping, but it still shows a check that selectAll or
        // an earlier tick put there.
        holder.check.isEnabled = course.price >= minimumCartValue
        // The old listener must come off first. Otherwise setting isChecked on a recycled row
        // would fire the previous course's listener and change that course's selection.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = checked.contains(course.id)
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checked.add(course.id)
                selectedCount++
                listener.onCourseChecked(course.id.toString())
            } else {
                checked.remove(course.id)
                selectedCount--
                listener.onCourseUnchecked(course.id.toString())
            }
        }
        // A tap on the row itself, rather than on the box, goes to onCourseClicked with the whole
        // course.
        holder.itemView.setOnClickListener { listener.onCourseClicked(course) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * With !!, a layout missing any of these ids fails when the holder is created.
         */
        val name: TextView = view.findViewById(R.id.tv_student_name)!!
        val detail: TextView = view.findViewById(R.id.tv_student_detail)!!
        val check: CheckBox = view.findViewById(R.id.cb_student)!!
    }
}
