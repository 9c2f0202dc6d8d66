/*
 * Callbacks a class-creation screen receives from its presenter.
 */
package shared.app.core.ui.tutor.createclass

interface CreateClassView {
    fun updateFacultyText()
    fun updateSubjectText()
    fun onClassCreated()
    fun onViewReset()
    fun onDataEmpty()
    fun showMessage(message: String)
}
