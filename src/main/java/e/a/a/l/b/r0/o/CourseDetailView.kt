/*
 * Callbacks MvpPresenter uses to show the course detail (which may be null), errors and messages,
 * and to report a finished purchase.
 */
package e.a.a.l.b.r0.o

import co.valmera.app.data.model.videostore.course.CourseDetailModel

interface CourseDetailView {
    fun showCourseDetail(model: CourseDetailModel?)
    fun showError(message: String)
    fun onCoursePurchased()
    fun showMessage(message: String)
}
