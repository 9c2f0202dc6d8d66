package base.app.core.ui.tutor.batch.homework.studenthw

import co.valmera.app.data.model.homework.AssignmentStudentDetail

/** The screen where a tutor reviews one student's homework. */
interface StudentHwView {
    fun showStudentDetail(detail: AssignmentStudentDetail?)

    fun onStatusSaved()

    fun finishActivity()

    /** The files shown need storage access: the screen checks it again. */
    fun refreshPermissions()

    fun showMessage(message: String)
}
