/*
 * Fetches the course_purchases list for the courseId argument and hands the reply's data to the
 * StudentsFragment list. newInstance stores its three values in the fragment's arguments Bundle.
 */
package co.valmera.app.ui.tutor.batchdetails.students

import android.os.Bundle

/** The students of an online course: those who bought it. */
class BatchStudentFragment : StudentsFragment() {
    companion object {
        @JvmStatic
        fun newInstance(isOnlineCourse: Boolean, courseId: Int, batchCode: String?) = BatchStudentFragment().apply {
            arguments = Bundle().apply {
                putBoolean("isOnlineCourse", isOnlineCourse)
                putInt("courseId", courseId)
                putString("batchCode", batchCode)
            }
        }
    }

    /**
     * requireArguments throws when the fragment was created without a Bundle, as newInstance
     * supplies.
     */
    override fun load() = dataManager.api.getCourseList("course_purchases", requireArguments().getInt("courseId")).map { it.data }
}
